/*
 * Lets the user rate a dream or consulting service from one to five stars, add an optional text
 * review and submit it. onCreate reads the service type and either a DreamRecord ("dr") or a
 * ConsultingRecord ("cr") from the intent, then initView binds the views and initData fills in the
 * provider's details. A commit click copies the record's ids and names into serviceComment and
 * sends it on a worker thread through commitRunnable, and handler handles the reply on the main
 * thread. After a successful submit, commitSuccess either runs a chain of dialogs about opening
 * the dream (dream rated 4 or 5) or opens the coupon page and finishes with RESULT_OK.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.AlertMessageDialog;
import com.renritor.warmapp.dialog.ConfirmMessageDialog;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.EvaluateDreamDialog;
import com.renritor.warmapp.entity.DreamRecord;
import com.renritor.warmapp.entity.ServiceComment;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.entity.consultant.ConsultingRecord;
import com.umeng.analytics.MobclickAgent;

/**
 * The handler field is an anonymous inner Handler subclass that holds a reference to the activity,
 * so lint's HandlerLeak warning is silenced here.
 */
@SuppressLint("HandlerLeak")
public class EvaluateActivity extends Activity implements View.OnClickListener {

    private LinearLayout backLL; // 返回键
    private TextView centerTitle; // 中间标题
    private Button rightButton; // 右边按钮

    /**
     * Tapping row n sets level to n, fills stars 1 to n and shows only rankTextn; each row is
     * wired to onClick in initView.
     */
    private LinearLayout rankLL1; // 评星LinerLayout1
    private LinearLayout rankLL2; // 评星LinerLayout2
    private LinearLayout rankLL3; // 评星LinerLayout3
    private LinearLayout rankLL4; // 评星LinerLayout4
    private LinearLayout rankLL5; // 评星LinerLayout5

    /**
     * For the chosen level, images 1 to level use star_pressed_icon and the rest use star_icon.
     */
    private ImageView rankImage1; // 评星图标1
    private ImageView rankImage2; // 评星图标2
    private ImageView rankImage3; // 评星图标3
    private ImageView rankImage4; // 评星图标4
    private ImageView rankImage5; // 评星图标5

    /**
     * Only the hint text that matches the current level is VISIBLE; the others are GONE.
     */
    private TextView rankText1; // 评星文字提示1
    private TextView rankText2; // 评星文字提示2
    private TextView rankText3; // 评星文字提示3
    private TextView rankText4; // 评星文字提示4
    private TextView rankText5; // 评星文字提示5

    private ImageView providerPhotoImage; // 助理头像
    private TextView providerNameTV; // 助理名字
    private TextView providerDescTV; // 助理简介

    private EditText contentET; // 评价内容
    private TextView countTV; // 文本数量提示


    private Context context;
    private Intent intent;

    private CustomProgressDialog progressDialog; // ProgressDialog

    private int count = 200; // 可编辑文本数量

    // 评星
    private int level = 5;// （1,2,3,4,5）
    /**
     * The trimmed review text, captured on each commit click and copied into serviceComment.
     */
    private String contentStr; // 评价内容
    /**
     * Compared literally with "dream" and "consulting"; any other value skips the refresh flag in
     * the handler and the dream-opening dialogs in commitSuccess.
     */
    private String serviceType; // "dream" or "consulting"
    private int size;

    // 梦想列表数据
    private DreamRecord dreamRecord;
    // 咨询列表数据
    private ConsultingRecord consultingRecord;

    /**
     * One request object reused across commit clicks; each click overwrites its fields. If neither
     * record is present, it is sent with whatever values it already holds.
     */
    private ServiceComment serviceComment = new ServiceComment();
    /**
     * The server's reply, written on the worker thread and read by the handler and
     * goToBonusActivity; it stays null until a reply arrives.
     */
    private ServiceComment comment;

    /**
     * The success code that commitRunnable posts and the handler matches.
     */
    private final int commitSuccess = 1;

    public EvaluateActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity itself is kept as context for dialogs, toasts, resources, the network check
        // and analytics calls.
        context = this;

        // Shown just before the worker thread starts; each handler branch that handles a result
        // dismisses it.
        progressDialog = AppUtils.createDialog(context); // 初始化dialog

        setContentView(R.layout.evaluate);


        // Kept as a field because commitSuccess hands this same intent back through setResult, and
        // the short-review dialog also receives it.
        intent = getIntent();
        serviceType = intent.getStringExtra("serviceType");
        Bundle bundle = intent.getBundleExtra("bundle");

        // With no bundle both records stay null, so initData leaves the provider views unfilled
        // and a commit sends serviceComment without service data.
        if (bundle != null) {
            // 梦想列表数据
            dreamRecord = (DreamRecord) bundle.getSerializable("dr");
            // 咨询列表数据
            consultingRecord = (ConsultingRecord) bundle
                    .getSerializable("cr");
        }

        // initView must run first because initData writes into the views it looks up.
        initView();

        initData();

    }

    /**
     * Looks up every view in the evaluate layout and routes the back button, the commit button and
     * the five rank rows to onClick.
     */
    private void initView() {
        backLL = (LinearLayout) findViewById(R.id.back_ll);
        centerTitle = (TextView) findViewById(R.id.center_title);
        rightButton = (Button) findViewById(R.id.right_button);

        backLL.setOnClickListener(this);

        centerTitle.setText(getResources().getString(R.string.evaluate));
        rightButton.setText(getResources().getString(R.string.commit));
        rightButton.setOnClickListener(this);

        rankLL1 = (LinearLayout) findViewById(R.id.rank_ll1);
        rankLL2 = (LinearLayout) findViewById(R.id.rank_ll2);
        rankLL3 = (LinearLayout) findViewById(R.id.rank_ll3);
        rankLL4 = (LinearLayout) findViewById(R.id.rank_ll4);
        rankLL5 = (LinearLayout) findViewById(R.id.rank_ll5);

        rankImage1 = (ImageView) findViewById(R.id.rank_img1);
        rankImage2 = (ImageView) findViewById(R.id.rank_img2);
        rankImage3 = (ImageView) findViewById(R.id.rank_img3);
        rankImage4 = (ImageView) findViewById(R.id.rank_img4);
        rankImage5 = (ImageView) findViewById(R.id.rank_img5);

        rankText1 = (TextView) findViewById(R.id.rank_text1);
        rankText2 = (TextView) findViewById(R.id.rank_text2);
        rankText3 = (TextView) findViewById(R.id.rank_text3);
        rankText4 = (TextView) findViewById(R.id.rank_text4);
        rankText5 = (TextView) findViewById(R.id.rank_text5);

        providerPhotoImage = (ImageView) findViewById(R.id.provider_photo_img);
        providerNameTV = (TextView) findViewById(R.id.provider_name_tv);
        providerDescTV = (TextView) findViewById(R.id.descr_tv);

        contentET = (EditText) findViewById(R.id.content);
        countTV = (TextView) findViewById(R.id.count);

        rankLL1.setOnClickListener(this);
        rankLL2.setOnClickListener(this);
        rankLL3.setOnClickListener(this);
        rankLL4.setOnClickListener(this);
        rankLL5.setOnClickListener(this);

    }

    /**
     * The dream and consulting blocks run one after the other and don't exclude each other; if
     * both records are present, the consulting values overwrite the dream ones. The review box is
     * then limited to 200 characters, with countTV as its counter.
     */
    private void initData() {

        // Requires both provider and consultant: the name comes from the provider's alias, the
        // description from the consultant's principle, and the photo URL is WebImplement.BASE_URL
        // followed by the provider's photo path.
        if (dreamRecord != null && dreamRecord.getDreamService() != null
                && dreamRecord.getDreamService().getProvider() != null && dreamRecord.getDreamService().getConsultant() != null) {
            providerDescTV.setText(dreamRecord.getDreamService().getConsultant()
                    .getPrinciple());
            providerNameTV.setText(dreamRecord.getDreamService().getProvider()
                    .getAlias());
            ImageLoader.getInstance().displayImage(
                    WebImplement.BASE_URL + dreamRecord.getDreamService().getProvider().getPhoto(),
                    providerPhotoImage);
            contentET.setHint(context.getResources().getString(
                    R.string.evaluate_text3));
        }

        if (consultingRecord != null && consultingRecord.getService() != null
                && consultingRecord.getService().getProvider() != null
                && consultingRecord.getService().getConsultant() != null) {
            providerDescTV.setText(consultingRecord.getService().getConsultant()
                    .getPrinciple());
            providerNameTV.setText(consultingRecord.getService().getProvider()
                    .getAlias());
            ImageLoader.getInstance().displayImage(
                    WebImplement.BASE_URL + consultingRecord.getService().getProvider().getPhoto(),
                    providerPhotoImage);
            // Consulting reviews get a different hint (evaluate_text2) from dream reviews
            // (evaluate_text3).
            contentET.setHint(context.getResources().getString(
                    R.string.evaluate_text2));
        }

        // 限制可编辑字数
        AppUtils.limitTextCount(contentET, countTV, 200);
    }

    @Override
    public void onClick(View view) {

        // Dispatches on the clicked view's id; this covers the back button, the commit button and
        // the five rank rows.
        switch (view.getId()) {
            case R.id.back_ll:
                finish();
                break;
            case R.id.right_button:
                // Trimming means a review of only spaces counts as length 0 in the check below.
                contentStr = contentET.getText().toString().trim();

                if (level == 0) {
                    StringUtils.makeText(context, getResources().getString(
                            R.string.give_score));
                    return;
                }

                // The dream record is checked first, so it wins when both exist. serviceType
                // always comes from the intent, never from whichever record was used.
                if (dreamRecord != null && dreamRecord.getDreamService() != null) {
                    serviceComment.setServiceId(dreamRecord.getDreamService().getId());
                    serviceComment.setCustomerName(dreamRecord.getDreamService().getCustomerName());
                    serviceComment.setProviderName(dreamRecord.getDreamService().getProviderName());
                    serviceComment.setLevel(level);
                    serviceComment.setContent(contentStr);
                    serviceComment.setServiceType(serviceType);
                } else if (consultingRecord != null && consultingRecord.getService() != null) {
                    serviceComment.setServiceId(consultingRecord.getService().getId());
                    serviceComment.setCustomerName(consultingRecord.getService().getCustomerName());
                    serviceComment.setProviderName(consultingRecord.getService().getProviderName());
                    serviceComment.setLevel(level);
                    serviceComment.setContent(contentStr);
                    serviceComment.setServiceType(serviceType);
                }

                // Example: a consulting review "good" (length 4) opens EvaluateDreamDialog instead
                // of submitting; a 12-character consulting review, or a dream review of any
                // length, goes straight to the worker thread.
                if (contentStr.length() < 12 && "consulting".equals(serviceType)) { // 提示评价字数
                    new EvaluateDreamDialog(context, serviceComment, intent, dreamRecord, R.style.shareDialog).show();

                } else {
                    // The dialog is shown on the main thread before the web call starts, so the
                    // user sees progress at once; the call itself runs off the main thread.
                    progressDialog.show();
                    new Thread(commitRunnable).start();
                }

                break;
            // Example: tapping row 3 gives level = 3, stars 1–3 pressed, stars 4–5 plain, and only
            // rankText3 shown.
            case R.id.rank_ll1:
                level = 1;
                rankImage1.setImageResource(R.drawable.star_pressed_icon);
                rankImage2.setImageResource(R.drawable.star_icon);
                rankImage3.setImageResource(R.drawable.star_icon);
                rankImage4.setImageResource(R.drawable.star_icon);
                rankImage5.setImageResource(R.drawable.star_icon);
                rankText1.setVisibility(View.VISIBLE);
                rankText2.setVisibility(View.GONE);
                rankText3.setVisibility(View.GONE);
                rankText4.setVisibility(View.GONE);
                rankText5.setVisibility(View.GONE);
                break;
            case R.id.rank_ll2:
                level = 2;
                rankImage1.setImageResource(R.drawable.star_pressed_icon);
                rankImage2.setImageResource(R.drawable.star_pressed_icon);
                rankImage3.setImageResource(R.drawable.star_icon);
                rankImage4.setImageResource(R.drawable.star_icon);
                rankImage5.setImageResource(R.drawable.star_icon);
                rankText1.setVisibility(View.GONE);
                rankText2.setVisibility(View.VISIBLE);
                rankText3.setVisibility(View.GONE);
                rankText4.setVisibility(View.GONE);
                rankText5.setVisibility(View.GONE);
                break;
            case R.id.rank_ll3:
                level = 3;
                rankImage1.setImageResource(R.drawable.star_pressed_icon);
                rankImage2.setImageResource(R.drawable.star_pressed_icon);
                rankImage3.setImageResource(R.drawable.star_pressed_icon);
                rankImage4.setImageResource(R.drawable.star_icon);
                rankImage5.setImageResource(R.drawable.star_icon);
                rankText1.setVisibility(View.GONE);
                rankText2.setVisibility(View.GONE);
                rankText3.setVisibility(View.VISIBLE);
                rankText4.setVisibility(View.GONE);
                rankText5.setVisibility(View.GONE);
                break;
            case R.id.rank_ll4:
                level = 4;
                rankImage1.setImageResource(R.drawable.star_pressed_icon);
                rankImage2.setImageResource(R.drawable.star_pressed_icon);
                rankImage3.setImageResource(R.drawable.star_pressed_icon);
                rankImage4.setImageResource(R.drawable.star_pressed_icon);
                rankImage5.setImageResource(R.drawable.star_icon);
                rankText1.setVisibility(View.GONE);
                rankText2.setVisibility(View.GONE);
                rankText3.setVisibility(View.GONE);
                rankText4.setVisibility(View.VISIBLE);
                rankText5.setVisibility(View.GONE);
                break;
            case R.id.rank_ll5:
                level = 5;
                rankImage1.setImageResource(R.drawable.star_pressed_icon);
                rankImage2.setImageResource(R.drawable.star_pressed_icon);
                rankImage3.setImageResource(R.drawable.star_pressed_icon);
                rankImage4.setImageResource(R.drawable.star_pressed_icon);
                rankImage5.setImageResource(R.drawable.star_pressed_icon);
                rankText1.setVisibility(View.GONE);
                rankText2.setVisibility(View.GONE);
                rankText3.setVisibility(View.GONE);
                rankText4.setVisibility(View.GONE);
                rankText5.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // 提交评论
    Runnable commitRunnable = new Runnable() {
        @Override
        public void run() {
            // When there is no network, code 200 is posted and the server is never called.
            if (NetUtils.checkNetworkConnection(context)) {
                // This runs on a worker thread. The field is assigned before the message is
                // posted, so the handler reads the reply only after the queue hands it over. The
                // codes are commitSuccess for a reply, 100 for a null reply and 200 for no network.
                comment = WarmApplication.webInterface
                        .dreamEvaluate(serviceComment);

                if (comment != null) {
                    handler.sendEmptyMessage(commitSuccess);
                } else {
                    handler.sendEmptyMessage(100);
                }
            } else {
                handler.sendEmptyMessage(200);
            }
        }
    };

    /**
     * Created as a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs on the main looper and can touch views and dialogs.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case commitSuccess:
                    // Dismissing is skipped when the activity is finishing, so a window that is
                    // going away is not touched.
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }

                    // 标记需要刷新列表
                    if ("dream".equals(serviceType)) {
                        // Writes "true" under a list-specific key in spf1; the flag is set even
                        // when the server then returns a message instead of success.
                        FileUtils.addMessage(WarmApplication.spf1,
                                Constant.isRefrashDreamRecordList, "true");
                    } else if ("consulting".equals(serviceType)) {
                        FileUtils.addMessage(WarmApplication.spf1,
                                Constant.isRefrashConsultantRecordList,
                                "true");
                    }

                    // Empty reply content counts as success: show commit_success and continue.
                    // Non-empty content is shown as a toast, and the activity stays open with its
                    // inputs so the user can try again.
                    if (!StringUtils.isNotNull(comment.getContent())) {
                        StringUtils.makeText(context, getResources()
                                .getString(R.string.commit_success));
                        commitSuccess();
                    } else {
                        StringUtils.makeText(context, comment.getContent());
                    }

                    break;
                // A null reply (code 100) only shows the generic error; level, text and
                // serviceComment are kept for another try.
                case 100:
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }

                    StringUtils.makeText(context, getResources().getString(
                            R.string.error));
                    break;
                case 200:
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }

                    StringUtils.makeText(context, getResources().getString(
                            R.string.no_net));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * First prompt about opening the dream. OK logs the event, opens the dream in the background
     * and shows the coupon dialog; cancel moves on to the second prompt with the same id.
     */
    private void confirmDreamOpenDialogOne(final int id) {
        final ConfirmMessageDialog confirmMessageDialog =
                new ConfirmMessageDialog(context, R.style.shareDialog,
                        context.getResources().getString(R.string.dream_open_confirm_message1),
                        context.getResources().getString(R.string.ok1),
                        context.getResources().getString(R.string.dream_open_confirm_cancel1));
        confirmMessageDialog.show();

        confirmMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (confirmMessageDialog.isOk()) {
                    // The analytics event is logged before the open request starts.
                    openDreamUMCount();

                    // 开启梦想
                    new openDreamThread(id).start();

                    // Shown right away, without waiting for openDream to finish; dismissing it
                    // ends the activity.
                    showOpenDreamCouponDialog();
                } else {
                    confirmDreamOpenDialogTwo(id);
                }
            }
        });
    }

    /**
     * Second prompt after the user declines the first. OK follows the same open path; cancel shows
     * the not-opened dialog, which then finishes the activity.
     */
    private void confirmDreamOpenDialogTwo(final int id) {
        final ConfirmMessageDialog confirmMessageDialog =
                new ConfirmMessageDialog(context, R.style.shareDialog,
                        context.getResources().getString(R.string.dream_open_confirm_message2),
                        context.getResources().getString(R.string.dream_open_confirm_ok2),
                        context.getResources().getString(R.string.dream_open_confirm_cancel2));
        confirmMessageDialog.show();

        confirmMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (confirmMessageDialog.isOk()) {
                    openDreamUMCount();

                    // 开启梦想
                    new openDreamThread(id).start();

                    showOpenDreamCouponDialog();
                } else {
                    showNotOpenDreamDialog();
                }
            }
        });
    }

    /**
     * However this dialog is dismissed, the activity finishes. On this path setResult is not
     * called.
     */
    private void showOpenDreamCouponDialog() {
        final AlertMessageDialog alertMessageDialog =
                new AlertMessageDialog(context, R.style.shareDialog,
                        context.getResources().getString(R.string.dream_open_coupon_message),
                        context.getResources().getString(R.string.dream_open_coupon_button));
        alertMessageDialog.show();
        alertMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    /**
     * Same as the coupon dialog: any dismissal finishes the activity.
     */
    private void showNotOpenDreamDialog() {
        final AlertMessageDialog alertMessageDialog =
                new AlertMessageDialog(context, R.style.shareDialog,
                        context.getResources().getString(R.string.dream_not_open_message),
                        context.getResources().getString(R.string.dream_not_open_button));
        alertMessageDialog.show();
        alertMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    /**
     * 开启梦想线程
     */
    class openDreamThread extends Thread {

        /**
         * The dream service id taken from dreamRecord in commitSuccess.
         */
        private int id;

        public openDreamThread(int id) {
            this.id = id;
        }

        /**
         * Calls openDream on the worker thread and ignores its return; no result is passed back to
         * the UI.
         */
        public void run() {
            // Thread.run with no target Runnable does nothing, so only the openDream call below
            // has an effect.
            super.run();
            // 开启梦想
            WarmApplication.webInterface.openDream(id);
        }
    }

    /**
     * Counts an "openDream" analytics event each time the user confirms in either prompt.
     */
    private void openDreamUMCount() {
        // 友盟计数
        MobclickAgent.onEvent(context, "openDream");
    }

    // 评价提交成功
    private void commitSuccess() {

        // Example: a dream rated 4 or 5 starts the confirmation dialogs, while a dream rated 3 or
        // any consulting review takes the else branch. A dream rated 4 or more with no service
        // data does nothing, and the activity stays open.
        if ("dream".equals(serviceType) && level >= 4) {
            if (dreamRecord != null && dreamRecord.getDreamService() != null) {
                confirmDreamOpenDialogOne(dreamRecord.getDreamService().getId());
            }
        } else {
            // 前往红包页
            goToBonusActivity();
            // The result is set before finish so the caller receives RESULT_OK along with the
            // original intent.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    // 前往红包页
    private void goToBonusActivity() {

        // When the reply has no coupon, nothing is started. Otherwise BonusActivity receives the
        // coupon in a bundle under "coupon", and it is started before this activity finishes.
        if (comment.getCoupon() != null) {
            Intent intent1 = new Intent(context, BonusActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("coupon", comment.getCoupon());
            intent1.putExtra("bundle", bundle);
            startActivity(intent1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics library can time this screen's session.
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

}
