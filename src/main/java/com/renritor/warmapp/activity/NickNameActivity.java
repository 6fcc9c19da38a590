/*
 * Collects a nickname, a sex and an age bracket, then submits them to the server on a worker
 * thread. onCreate binds the views and fills the nickname field from the "nickName" intent extra.
 * onClick stores the taps in sexStr and ageStr and highlights the chosen view; the next-step
 * button checks all three values, shows the progress dialog and starts runnable. runnable calls
 * WarmApplication.webInterface.finishUserInfo and posts the reply to handler. On a "true" reply,
 * handler may open UserModelActivity, then closes this screen. The three string fields are written
 * on the UI thread and read by the worker thread.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 完善用户信息：昵称，性别，年龄
 */
@SuppressLint("HandlerLeak")
public class NickNameActivity extends Activity implements View.OnClickListener {

    /**
     * Holds this activity; runnable and handler use it for the network check, toasts and the
     * follow-up Intent.
     */
    private Context context;
    private LinearLayout backLL;//返回按钮
    private LinearLayout shareLL;//分享按钮
    private TextView centerTitle;//页面标题
    private EditText nickNameET;//昵称输入框
    /**
     * Starts as the "nickName" extra and is overwritten with the trimmed field text when next step
     * is pressed, so the value sent is what the user left in the field.
     */
    private String nickNameStr;//昵称
    /**
     * "M" or "F" once a sex image is tapped, null before; the value is also passed on to
     * UserModelActivity as the "sex" extra.
     */
    private String sexStr;//性别
    /**
     * Holds the localized display text of the chosen bracket, taken from a string resource, not a
     * number; null until an age view is tapped.
     */
    private String ageStr;//年龄
    private ImageView manImage;//选择性别按钮
    private ImageView womenImage;//选择性别按钮
    /**
     * The seven age views behave as one single-choice group: each click case highlights its own
     * view and resets the other six.
     */
    private TextView TV00;//选择年龄
    private TextView TV95;//选择年龄
    private TextView TV90;//选择年龄
    private TextView TV80;//选择年龄
    private TextView TV70;//选择年龄
    private TextView TV60;//选择年龄
    private TextView TV50;//选择年龄
    private Button nextStapButton;//下一步按钮

    /**
     * Used to close the soft keyboard opened by the nickname field when a sex image is tapped.
     */
    private InputMethodManager imm;//软键盘管理器
    private CustomProgressDialog progressDialog;//进度条Dialog
    /**
     * Message code for a finished request; the no-network case uses the literal 200, and handler
     * tells the two apart by msg.what.
     */
    private final int success = 1;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        //初始化软键盘管理器
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The dialog is created once here, shown only when a request starts, and dismissed in both
        // handler branches.
        progressDialog = AppUtils.createDialog(context);

        setContentView(R.layout.nick_name);

        // The extra may be absent, leaving nickNameStr null; the check below then leaves the field
        // empty.
        nickNameStr = getIntent().getStringExtra("nickName");

        backLL = (LinearLayout) findViewById(R.id.back_ll);
        shareLL = (LinearLayout) findViewById(R.id.share_LL);
        centerTitle = (TextView) findViewById(R.id.center_title);
        nickNameET = (EditText) findViewById(R.id.nick_name_ET);
        manImage = (ImageView) findViewById(R.id.man_img);
        womenImage = (ImageView) findViewById(R.id.women_img);
        TV00 = (TextView) findViewById(R.id.TV00);
        TV95 = (TextView) findViewById(R.id.TV95);
        TV90 = (TextView) findViewById(R.id.TV90);
        TV80 = (TextView) findViewById(R.id.TV80);
        TV70 = (TextView) findViewById(R.id.TV70);
        TV60 = (TextView) findViewById(R.id.TV60);
        TV50 = (TextView) findViewById(R.id.TV50);
        nextStapButton = (Button) findViewById(R.id.next_step_button);

        // This page has no share action, so the shared title bar's share button is hidden.
        shareLL.setVisibility(View.GONE);

        // One listener, this activity, serves every clickable view; onClick tells them apart by
        // view id.
        backLL.setOnClickListener(this);
        manImage.setOnClickListener(this);
        womenImage.setOnClickListener(this);
        TV00.setOnClickListener(this);
        TV95.setOnClickListener(this);
        TV90.setOnClickListener(this);
        TV80.setOnClickListener(this);
        TV70.setOnClickListener(this);
        TV60.setOnClickListener(this);
        TV50.setOnClickListener(this);
        nextStapButton.setOnClickListener(this);

        centerTitle.setText(getResources().getString(R.string.finish_user_info));

        // Fills the field only when StringUtils.isNotNull accepts the extra, so an absent nickname
        // leaves the field as the layout defines it.
        if (StringUtils.isNotNull(nickNameStr)) {
            nickNameET.setText(nickNameStr);
        }

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids not listed fall through to default and do
        // nothing.
        switch (view.getId()) {
            case R.id.back_ll:
                finish();
                break;
            case R.id.man_img:
                // Hides the keyboard before changing the selection, using the nickname field's
                // window token.
                imm.hideSoftInputFromWindow(nickNameET.getWindowToken(), 0);
                // Both images are always set, so only one ever shows the checked drawable,
                // matching the last value written to sexStr.
                manImage.setBackgroundResource(R.drawable.man_checked);
                womenImage.setBackgroundResource(R.drawable.woman_no_checked);
                sexStr = "M";
                break;
            case R.id.women_img:
                imm.hideSoftInputFromWindow(nickNameET.getWindowToken(), 0);
                manImage.setBackgroundResource(R.drawable.man_no_checked);
                womenImage.setBackgroundResource(R.drawable.woman_checked);
                sexStr = "F";
                break;
            // Highlights TV00 with main_color and white text, resets the other six to
            // nick_name_et_soild and age_select_color, then stores the after00 text. For example,
            // tapping TV80 and then TV70 leaves TV70 highlighted, TV80 reset by the TV70 case, and
            // ageStr set to the after70 text.
            case R.id.TV00:
                TV00.setBackgroundResource(R.color.main_color);
                TV00.setTextColor(getResources().getColor(R.color.white));
                TV95.setBackgroundResource(R.color.nick_name_et_soild);
                TV95.setTextColor(getResources().getColor(R.color.age_select_color));
                TV90.setBackgroundResource(R.color.nick_name_et_soild);
                TV90.setTextColor(getResources().getColor(R.color.age_select_color));
                TV80.setBackgroundResource(R.color.nick_name_et_soild);
                TV80.setTextColor(getResources().getColor(R.color.age_select_color));
                TV70.setBackgroundResource(R.color.nick_name_et_soild);
                TV70.setTextColor(getResources().getColor(R.color.age_select_color));
                TV60.setBackgroundResource(R.color.nick_name_et_soild);
                TV60.setTextColor(getResources().getColor(R.color.age_select_color));
                TV50.setBackgroundResource(R.color.nick_name_et_soild);
                TV50.setTextColor(getResources().getColor(R.color.age_select_color));
                ageStr = getResources().getString(R.string.after00);
                break;
            // Same pattern as the TV00 case, with TV95 highlighted and after95 stored.
            case R.id.TV95:
                TV95.setBackgroundResource(R.color.main_color);
                TV95.setTextColor(getResources().getColor(R.color.white));
                TV00.setBackgroundResource(R.color.nick_name_et_soild);
                TV00.setTextColor(getResources().getColor(R.color.age_select_color));
                TV90.setBackgroundResource(R.color.nick_name_et_soild);
                TV90.setTextColor(getResources().getColor(R.color.age_select_color));
                TV80.setBackgroundResource(R.color.nick_name_et_soild);
                TV80.setTextColor(getResources().getColor(R.color.age_select_color));
                TV70.setBackgroundResource(R.color.nick_name_et_soild);
                TV70.setTextColor(getResources().getColor(R.color.age_select_color));
                TV60.setBackgroundResource(R.color.nick_name_et_soild);
                TV60.setTextColor(getResources().getColor(R.color.age_select_color));
                TV50.setBackgroundResource(R.color.nick_name_et_soild);
                TV50.setTextColor(getResources().getColor(R.color.age_select_color));
                ageStr = getResources().getString(R.string.after95);
                break;
            // Same pattern, with TV90 highlighted and after90 stored.
            case R.id.TV90:
                TV90.setBackgroundResource(R.color.main_color);
                TV90.setTextColor(getResources().getColor(R.color.white));
                TV95.setBackgroundResource(R.color.nick_name_et_soild);
                TV95.setTextColor(getResources().getColor(R.color.age_select_color));
                TV00.setBackgroundResource(R.color.nick_name_et_soild);
                TV00.setTextColor(getResources().getColor(R.color.age_select_color));
                TV80.setBackgroundResource(R.color.nick_name_et_soild);
                TV80.setTextColor(getResources().getColor(R.color.age_select_color));
                TV70.setBackgroundResource(R.color.nick_name_et_soild);
                TV70.setTextColor(getResources().getColor(R.color.age_select_color));
                TV60.setBackgroundResource(R.color.nick_name_et_soild);
                TV60.setTextColor(getResources().getColor(R.color.age_select_color));
                TV50.setBackgroundResource(R.color.nick_name_et_soild);
                TV50.setTextColor(getResources().getColor(R.color.age_select_color));
                ageStr = getResources().getString(R.string.after90);
                break;
            // Same pattern, with TV80 highlighted and after80 stored.
            case R.id.TV80:
                TV80.setBackgroundResource(R.color.main_color);
                TV80.setTextColor(getResources().getColor(R.color.white));
                TV95.setBackgroundResource(R.color.nick_name_et_soild);
                TV95.setTextColor(getResources().getColor(R.color.age_select_color));
                TV90.setBackgroundResource(R.color.nick_name_et_soild);
                TV90.setTextColor(getResources().getColor(R.color.age_select_color));
                TV00.setBackgroundResource(R.color.nick_name_et_soild);
                TV00.setTextColor(getResources().getColor(R.color.age_select_color));
                TV70.setBackgroundResource(R.color.nick_name_et_soild);
                TV70.setTextColor(getResources().getColor(R.color.age_select_color));
                TV60.setBackgroundResource(R.color.nick_name_et_soild);
                TV60.setTextColor(getResources().getColor(R.color.age_select_color));
                TV50.setBackgroundResource(R.color.nick_name_et_soild);
                TV50.setTextColor(getResources().getColor(R.color.age_select_color));
                ageStr = getResources().getString(R.string.after80);
                break;
            // Same pattern, with TV70 highlighted and after70 stored.
            case R.id.TV70:
                TV70.setBackgroundResource(R.color.main_color);
                TV70.setTextColor(getResources().getColor(R.color.white));
                TV95.setBackgroundResource(R.color.nick_name_et_soild);
                TV95.setTextColor(getResources().getColor(R.color.age_select_color));
                TV90.setBackgroundResource(R.color.nick_name_et_soild);
                TV90.setTextColor(getResources().getColor(R.color.age_select_color));
                TV80.setBackgroundResource(R.color.nick_name_et_soild);
                TV80.setTextColor(getResources().getColor(R.color.age_select_color));
                TV00.setBackgroundResource(R.color.nick_name_et_soild);
                TV00.setTextColor(getResources().getColor(R.color.age_select_color));
                TV60.setBackgroundResource(R.color.nick_name_et_soild);
                TV60.setTextColor(getResources().getColor(R.color.age_select_color));
                TV50.setBackgroundResource(R.color.nick_name_et_soild);
                TV50.setTextColor(getResources().getColor(R.color.age_select_color));
                ageStr = getResources().getString(R.string.after70);
                break;
            // Same pattern, with TV60 highlighted and after60 stored.
            case R.id.TV60:
                TV60.setBackgroundResource(R.color.main_color);
                TV60.setTextColor(getResources().getColor(R.color.white));
                TV95.setBackgroundResource(R.color.nick_name_et_soild);
                TV95.setTextColor(getResources().getColor(R.color.age_select_color));
                TV90.setBackgroundResource(R.color.nick_name_et_soild);
                TV90.setTextColor(getResources().getColor(R.color.age_select_color));
                TV80.setBackgroundResource(R.color.nick_name_et_soild);
                TV80.setTextColor(getResources().getColor(R.color.age_select_color));
                TV70.setBackgroundResource(R.color.nick_name_et_soild);
                TV70.setTextColor(getResources().getColor(R.color.age_select_color));
                TV00.setBackgroundResource(R.color.nick_name_et_soild);
                TV00.setTextColor(getResources().getColor(R.color.age_select_color));
                TV50.setBackgroundResource(R.color.nick_name_et_soild);
                TV50.setTextColor(getResources().getColor(R.color.age_select_color));
                ageStr = getResources().getString(R.string.after60);
                break;
            // TV50 is the only bracket stored with a "before" string, before60, rather than an
            // "after" string.
            case R.id.TV50:
                TV50.setBackgroundResource(R.color.main_color);
                TV50.setTextColor(getResources().getColor(R.color.white));
                TV95.setBackgroundResource(R.color.nick_name_et_soild);
                TV95.setTextColor(getResources().getColor(R.color.age_select_color));
                TV90.setBackgroundResource(R.color.nick_name_et_soild);
                TV90.setTextColor(getResources().getColor(R.color.age_select_color));
                TV80.setBackgroundResource(R.color.nick_name_et_soild);
                TV80.setTextColor(getResources().getColor(R.color.age_select_color));
                TV70.setBackgroundResource(R.color.nick_name_et_soild);
                TV70.setTextColor(getResources().getColor(R.color.age_select_color));
                TV60.setBackgroundResource(R.color.nick_name_et_soild);
                TV60.setTextColor(getResources().getColor(R.color.age_select_color));
                TV00.setBackgroundResource(R.color.nick_name_et_soild);
                TV00.setTextColor(getResources().getColor(R.color.age_select_color));
                ageStr = getResources().getString(R.string.before60);
                break;

            case R.id.next_step_button:
                // Trimming turns a name of only spaces into an empty string, which the check below
                // then rejects.
                nickNameStr = nickNameET.getText().toString().trim();
                // Checks run in a fixed order: nickname, then sex, then age. The first failure
                // shows its own message and returns, so no dialog is shown and no thread is
                // started.
                if (!StringUtils.isNotNull(nickNameStr)) {
                    StringUtils.makeText(context, getResources().getString(R.string.nick_name_null));
                    return;
                }
                if (!StringUtils.isNotNull(sexStr)) {
                    StringUtils.makeText(context, getResources().getString(R.string.sex_null));
                    return;
                }
                if (!StringUtils.isNotNull(ageStr)) {
                    StringUtils.makeText(context, getResources().getString(R.string.age_null));
                    return;
                }
                // The dialog is shown on the UI thread before the worker starts; whichever message
                // the worker posts, handler dismisses the dialog.
                progressDialog.show();
                new Thread(runnable).start();
                break;
            default:
                break;
        }

    }


    /**
     * Runs on the thread started by the next-step button. It reads nickNameStr, sexStr and ageStr
     * at run time, and reports back to the UI only through handler, never by touching views.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Checks for a connection first; without one it skips the request and posts message
            // 200, so the user sees the no-network text.
            if (NetUtils.checkNetworkConnection(context)) {
                // The username is read from the spf1 preferences under Constant.mUsername,
                // followed by the three collected values; the last four arguments are always
                // passed as null.
                String result = WarmApplication.webInterface.finishUserInfo(
                        FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername),
                        nickNameStr, sexStr, ageStr, null, null, null, null);

                // The reply string travels in msg.obj with what = success, so handleMessage can
                // cast it back to String.
                Message m = new Message();
                m.what = success;
                m.obj = result;
                handler.sendMessage(m);
            } else {
                handler.sendEmptyMessage(200);
            }

        }
    };

    /**
     * Created as a field initializer, so it binds to the looper of the thread that builds the
     * activity, the main thread, and handleMessage can update the UI.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case success:
                    progressDialog.dismiss();

                    // Holds the reply produced by the worker thread.
                    String result = (String) msg.obj;

                    // Only the exact reply "true" counts as success; any other reply, including
                    // null, is passed straight to StringUtils.makeText as the message text.
                    if ("true".equals(result)) {
                        // UserModelActivity opens only when no value under Constant.model passes
                        // StringUtils.isNotNull; in both cases this screen then finishes.
                        if(!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.model))){
                            Intent intent = new Intent(context, UserModelActivity.class);
                            intent.putExtra("sex", sexStr);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        StringUtils.makeText(context, result);
                    }
                    break;
                // The worker posts this code when the network check fails; the dialog is dismissed
                // before the no_net message is shown.
                case 200:
                    progressDialog.dismiss();
                    StringUtils.makeText(context, getResources().getString(R.string.no_net));
                    break;
                default:
                    break;
            }
        }


    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's resume to the Umeng MobclickAgent analytics library; it is paired
        // with the onPause call below.
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the onResume report, so the analytics session for this screen is closed when it
        // leaves the foreground.
        MobclickAgent.onPause(context);
    }


}
