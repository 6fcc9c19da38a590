/*
 * Runs the side menu of personal entries. onCreateView inflates the mine layout, findViews binds
 * every row and makes this fragment their click listener, and a stored flag in
 * WarmApplication.imMsgSpf decides whether the consulting-record badge is shown. onResume calls
 * init on every resume, which reloads the avatar and shows or hides the login-only and
 * consultant-only rows from values in WarmApplication.spf1. onClick dispatches on the clicked view
 * id. Most entries first check registName and then nickName, and open LoginActivity,
 * NickNameActivity or the target screen in that order. findViews must run before init, which the
 * fragment lifecycle ensures because onCreateView comes before onResume.
 */
package com.renritor.warmapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.AttentionListActivity;
import com.renritor.warmapp.activity.BindPhoneNumberActivity;
import com.renritor.warmapp.activity.ChangePasswordActivity;
import com.renritor.warmapp.activity.CollectListActivity;
import com.renritor.warmapp.activity.ConsultingRecordListActivity;
import com.renritor.warmapp.activity.DreamRecordActivity;
import com.renritor.warmapp.activity.LiveHistoryActivity;
import com.renritor.warmapp.activity.LoginActivity;
import com.renritor.warmapp.activity.MyCouponActivity;
import com.renritor.warmapp.activity.MyForumActivity;
import com.renritor.warmapp.activity.MyHomeActivity;
import com.renritor.warmapp.activity.NickNameActivity;
import com.renritor.warmapp.activity.RechargeActivity;
import com.renritor.warmapp.activity.RecomendActivity;
import com.renritor.warmapp.activity.SetTimeActivity;
import com.renritor.warmapp.activity.TestHistoryActivity;
import com.renritor.warmapp.activity.WebviewActivity;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.FeedBackDialog;
import com.renritor.warmapp.dialog.OutLoginDialog;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.wight.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 左菜单
 */
public class LeftFragment extends Fragment implements View.OnClickListener {
    /**
     * Set from getActivity in onCreateView and used for every Intent, dialog and resource lookup,
     * so it is only valid once the view has been created.
     */
    private Context context;
    private ImageView userIV;
    private TextView userTV;
    private TextView userHomeTV;
    private RelativeLayout userInfoRL;  //个人信息
    private RelativeLayout myConsultRL; //咨询记录
    private RelativeLayout myDreamRL; //我的解梦
    private RelativeLayout myForumRL; //我的论坛
    private RelativeLayout myCollectRL; //我的收藏
    private RelativeLayout myCouponRL; //我的优惠卷
    private RelativeLayout myAttentionRL; //我的关注
    private RelativeLayout myTestRL; //我的测试
    private RelativeLayout recommendRL; //推荐给好朋友
    private RelativeLayout feedBackRL; //意见反馈
    private RelativeLayout bindPhoneNumberRL; //绑定手机
    private RelativeLayout outLoginRL; // 安全退出
    private LinearLayout outLoginLL; // 安全退出布局
    private RelativeLayout changePasswordRL; //修改密码
    private LinearLayout changePasswordLL; //修改密码布局
    private LinearLayout setTimeLL;// 设置时间布局
    private RelativeLayout setTimeRL;//设置时间
    private RelativeLayout rlLeftMyBi;// 我的币
    private RelativeLayout rlLeftMyLive; // 我的直播记录
    private RelativeLayout rlLeftMyFeeLive; //直播记录(收费)
    private RelativeLayout myCourseWebPage; //我的课程
    /**
     * Static, so it is held by the class rather than the instance; each onCreateView overwrites it
     * with the badge from the newly inflated layout.
     */
    public static LinearLayout consult_record_badge;//咨询记录小红点
    public ImageView consult_record_iv;
    /**
     * Divider that init shows or hides together with rlLeftMyLive, so the line never appears
     * without the live-record row.
     */
    private View viewLiveLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Runs before onResume, so all view fields are bound by the time init touches them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Inflating with a null parent means the root element's layout_* attributes in the mine
        // layout are not applied against any container.
        View view = inflater.inflate(R.layout.mine, null);
        findViews(view);
        // The flag is "1" while a consulting message is pending; the my_consult_rl click writes
        // "0" back. Any other stored value leaves the badge untouched here.
        String msg = FileUtils.getMessage(WarmApplication.imMsgSpf, Constant.consultingServiceMsgPoint);
        if (msg.equals("1")) {
            if (null != consult_record_badge) {
                // Shows the badge with empty text and both numeric arguments at 0.
                AppUtils.addViewBadge(context, consult_record_badge, "", 0, 0);
            }
        }
        return view;
    }

    /**
     * Called from onResume, so any change to login state or profile made in another activity is
     * reflected each time the menu comes back to the front.
     */
    private void init() {
        // Emptying both ImageLoader caches first means the following displayImage cannot be served
        // a cached copy. An avatar replaced under the same stored path is therefore fetched again.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();
        // The avatar URL is WebImplement.BASE_URL followed by the photo path stored in spf1.
        ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + FileUtils.getMessage(WarmApplication.spf1, Constant.photo), userIV);
        // A registName that passes StringUtils.isNotNull is what this method treats as signed in.
        // The logout and password rows are only given listeners inside this branch.
        if (StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))) {
            outLoginLL.setVisibility(View.VISIBLE);
            changePasswordLL.setVisibility(View.VISIBLE);
            outLoginRL.setOnClickListener(this);
            userTV.setText(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName));
            userHomeTV.setVisibility(View.VISIBLE);

            // An account with a thirdId stored never sees the change-password row. Only accounts
            // without one get the row and its click listener.
            if (StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.thirdId))) {
                changePasswordLL.setVisibility(View.GONE);
            } else {
                changePasswordLL.setVisibility(View.VISIBLE);
                changePasswordRL.setOnClickListener(this);
            }


            // The stored string must equal "true" exactly. A missing value or "TRUE" takes the
            // else branch, and comparing from the literal side keeps a null result from throwing.
            if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant))) {
                setTimeLL.setVisibility(View.VISIBLE);
                rlLeftMyLive.setVisibility(View.VISIBLE);
                viewLiveLine.setVisibility(View.VISIBLE);
                // setTimeRL gets its listener only for consultants, and only after its container
                // has been made visible.
                setTimeRL.setOnClickListener(this);
            } else {
                setTimeLL.setVisibility(View.GONE);
                rlLeftMyLive.setVisibility(View.GONE);
                viewLiveLine.setVisibility(View.GONE);
            }
        } else {

            // Signed-out state shows the no_login string and the bundled default photo, replacing
            // whatever the displayImage call above started loading.
            userTV.setText(context.getResources().getString(R.string.no_login));
            userIV.setImageResource(R.drawable.user_photo_img);
            // These containers are hidden rather than having their listeners removed, so hiding
            // them is what keeps the logout and password rows out of reach.
            outLoginLL.setVisibility(View.GONE);
            changePasswordLL.setVisibility(View.GONE);
            userHomeTV.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view id from the inflated layout. The user_iv view is cast to CircularImage but
     * stored in an ImageView field.
     */
    public void findViews(View view) {
        userIV = (CircularImage) view.findViewById(R.id.user_iv);
        userHomeTV = (TextView) view.findViewById(R.id.user_home_tv);
        userTV = (TextView) view.findViewById(R.id.user_tv);
        userInfoRL = (RelativeLayout) view.findViewById(R.id.user_info_RL);
        myConsultRL = (RelativeLayout) view.findViewById(R.id.my_consult_rl);
        myDreamRL = (RelativeLayout) view.findViewById(R.id.my_dream_rl);
        myForumRL = (RelativeLayout) view.findViewById(R.id.my_forum_rl);
        myCollectRL = (RelativeLayout) view.findViewById(R.id.my_collect_rl);
        myCouponRL = (RelativeLayout) view.findViewById(R.id.my_coupon_rl);
        myAttentionRL = (RelativeLayout) view.findViewById(R.id.my_attention_rl);
        myTestRL = (RelativeLayout) view.findViewById(R.id.my_test_rl);
        recommendRL = (RelativeLayout) view.findViewById(R.id.recommend_rl);
        changePasswordRL = (RelativeLayout) view.findViewById(R.id.change_password_rl);
        changePasswordLL = (LinearLayout) view.findViewById(R.id.change_password_ll);
        feedBackRL = (RelativeLayout) view.findViewById(R.id.feed_back_rl);
        bindPhoneNumberRL = (RelativeLayout) view.findViewById(R.id.bind_phone_number_rl);
        outLoginRL = (RelativeLayout) view.findViewById(R.id.out_login_RL);
        outLoginLL = (LinearLayout) view.findViewById(R.id.out_login_LL);
        setTimeLL = (LinearLayout) view.findViewById(R.id.set_time_ll);
        setTimeRL = (RelativeLayout) view.findViewById(R.id.set_time_rl);
        rlLeftMyBi = (RelativeLayout) view.findViewById(R.id.rlLeftMyBi);
        rlLeftMyLive = (RelativeLayout) view.findViewById(R.id.rlLeftMyLive);
        rlLeftMyFeeLive = (RelativeLayout) view.findViewById(R.id.rlLeftMyFeeLive);
        myCourseWebPage = (RelativeLayout) view.findViewById(R.id.my_course_web_page);
        viewLiveLine = view.findViewById(R.id.viewLiveLine);
        consult_record_iv = (ImageView) view.findViewById(R.id.consult_record_iv);
        consult_record_badge = (LinearLayout) view.findViewById(R.id.consult_record_badge);
        // Every row gets this fragment as listener except outLoginRL, changePasswordRL and
        // setTimeRL, which init wires conditionally.
        userInfoRL.setOnClickListener(this);
        myConsultRL.setOnClickListener(this);
        myDreamRL.setOnClickListener(this);
        myForumRL.setOnClickListener(this);
        myCollectRL.setOnClickListener(this);
        myCouponRL.setOnClickListener(this);
        myAttentionRL.setOnClickListener(this);
        myTestRL.setOnClickListener(this);
        recommendRL.setOnClickListener(this);
        feedBackRL.setOnClickListener(this);
        bindPhoneNumberRL.setOnClickListener(this);
        rlLeftMyBi.setOnClickListener(this);
        rlLeftMyLive.setOnClickListener(this);
        rlLeftMyFeeLive.setOnClickListener(this);
        myCourseWebPage.setOnClickListener(this);
    }

    /**
     * Calling init here rather than in onCreateView refreshes the menu on each return, not only
     * when the view is first built.
     */
    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each case picks an Intent or a dialog for one row id; ids with no case fall to default and
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Example of the shared gate: with registName empty the click opens LoginActivity;
            // with registName set but nickName empty it opens NickNameActivity; only with both set
            // does it reach MyHomeActivity.
            case R.id.user_info_RL://个人信息
                if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))) {
                    intent = new Intent(context, LoginActivity.class);
                } else if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName))) {
                    intent = new Intent(context, NickNameActivity.class);
                } else {
                    intent = new Intent(context, MyHomeActivity.class);
                    // MyHomeActivity receives the stored mUsername as the "userName" extra.
                    intent.putExtra("userName", FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
                }
                // The event name goes to AppUtils.zhugeCount with an empty JSONObject after the
                // target is chosen, so it is recorded whichever of the three screens opens.
                AppUtils.zhugeCount("leftPhotoClick", new JSONObject());
                context.startActivity(intent);
                break;
            case R.id.my_consult_rl://咨询记录
                if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))) {
                    intent = new Intent(context, LoginActivity.class);
                } else if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName))) {
                    intent = new Intent(context, NickNameActivity.class);
                } else {
                    intent = new Intent(context, ConsultingRecordListActivity.class);
                }
                AppUtils.zhugeCount("leftConsultRecord", new JSONObject());
                startActivity(intent);
                // The pending flag is reset to "0" and the badge hidden right after the launch.
                // This happens even when the gate sent the user to LoginActivity or
                // NickNameActivity, so the next onCreateView will not show the badge again.
                FileUtils.addMessage(WarmApplication.imMsgSpf, Constant.consultingServiceMsgPoint, "0");
                // 清除小点
                AppUtils.hideBadge(context, consult_record_badge);

                break;
            // Same registName and then nickName gate as the entries above, ending at
            // DreamRecordActivity.
            case R.id.my_dream_rl://解梦记录
                if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))) {
                    intent = new Intent(context, LoginActivity.class);
                } else if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName))) {
                    intent = new Intent(context, NickNameActivity.class);
                } else {
                    intent = new Intent(context, DreamRecordActivity.class);
                }
                AppUtils.zhugeCount("leftDreamRecord", new JSONObject());
                startActivity(intent);
                break;
            // Same gate, ending at MyForumActivity.
            case R.id.my_forum_rl://我的论坛
                if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))) {
                    intent = new Intent(context, LoginActivity.class);
                } else if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName))) {
                    intent = new Intent(context, NickNameActivity.class);
                } else {
                    intent = new Intent(context, MyForumActivity.class);
                }
                AppUtils.zhugeCount("leftBbsRecord", new JSONObject());
                startActivity(intent);
                break;
            // Same gate, ending at CollectListActivity.
            case R.id.my_collect_rl://我的收藏
                if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))) {
                    intent = new Intent(context, LoginActivity.class);
                } else if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName))) {
                    intent = new Intent(context, NickNameActivity.class);
                } else {
                    intent = new Intent(context, CollectListActivity.class);
                }
                AppUtils.zhugeCount("leftCollectRecord", new JSONObject());
                startActivity(intent);
                break;
            // Same gate, ending at MyCouponActivity.
            case R.id.my_coupon_rl://我的优惠卷
                if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))) {
                    intent = new Intent(context, LoginActivity.class);
                } else if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName))) {
                    intent = new Intent(context, NickNameActivity.class);
                } else {
                    intent = new Intent(context, MyCouponActivity.class);
                }
                AppUtils.zhugeCount("leftCouponsRecord", new JSONObject());
                startActivity(intent);
                break;
            // Same gate, ending at AttentionListActivity.
            case R.id.my_attention_rl://我的关注
                if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))) {
                    intent = new Intent(context, LoginActivity.class);
                } else if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName))) {
                    intent = new Intent(context, NickNameActivity.class);
                } else {
                    intent = new Intent(context, AttentionListActivity.class);
                }
                AppUtils.zhugeCount("leftFocusOrFansRecord", new JSONObject());
                startActivity(intent);
                break;
            // Same gate, ending at TestHistoryActivity.
            case R.id.my_test_rl://我的测试
                if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))) {
                    intent = new Intent(context, LoginActivity.class);
                } else if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName))) {
                    intent = new Intent(context, NickNameActivity.class);
                } else {
                    intent = new Intent(context, TestHistoryActivity.class);
                }
                AppUtils.zhugeCount("leftTestRecord", new JSONObject());
                startActivity(intent);
                break;
            // No login check: RecomendActivity opens for anyone, with shareFlag set to 1.
            case R.id.recommend_rl://推荐给好朋友
                AppUtils.zhugeCount("leftShareFriend", new JSONObject());
                intent = new Intent(context, RecomendActivity.class);
                intent.putExtra("shareFlag", 1);
                context.startActivity(intent);
                break;
            // Only reachable after init has attached the listener in its signed-in branch; the
            // dialog itself performs the exit.
            case R.id.out_login_RL://安全退出
                AppUtils.zhugeCount("leftExit", new JSONObject());
                OutLoginDialog outDialog = new OutLoginDialog(context, R.style.shareDialog);
                outDialog.show();
                break;
            // No login check; the feedback dialog uses the same shareDialog style as the logout
            // dialog.
            case R.id.feed_back_rl://意见反馈
                AppUtils.zhugeCount("leftFeedback", new JSONObject());
                FeedBackDialog dialog = new FeedBackDialog(context, R.style.shareDialog);
                dialog.show();
                break;
            // Records no event and checks no login here, relying on init showing this row only to
            // signed-in accounts without a thirdId.
            case R.id.change_password_rl: //修改密码
                intent = new Intent(context, ChangePasswordActivity.class);
                startActivity(intent);
                break;
            // Unlike the other gated rows, the event is recorded before the registName and
            // nickName checks rather than after.
            case R.id.set_time_rl://设置时间
                AppUtils.zhugeCount("leftTimeSet", new JSONObject());
                if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))) {
                    intent = new Intent(context, LoginActivity.class);
                } else if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName))) {
                    intent = new Intent(context, NickNameActivity.class);
                } else {
                    intent = new Intent(context, SetTimeActivity.class);
                }
                startActivity(intent);
                break;
            // This row checks login through the isLogin helper, which uses AppUtils.isLogin
            // instead of reading registName. When it returns false, LoginActivity has already been
            // started, so the branch has nothing more to do.
            case R.id.rlLeftMyBi: //我的币
                AppUtils.zhugeCount("leftWarmBiRecord", new JSONObject());
                if (isLogin()) {
                    intent = new Intent(context, RechargeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlLeftMyLive: //直播记录
                AppUtils.zhugeCount("leftLiveRecord", new JSONObject());
                // Because && short-circuits, a signed-out user is sent to login. A signed-in user
                // with an empty mUsername gets no screen at all.
                if (isLogin() && StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername))) {
                    intent = new Intent(context, LiveHistoryActivity.class);
                    intent.putExtra("userName", FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
                    startActivity(intent);
                }
                break;
            case R.id.rlLeftMyFeeLive:
                AppUtils.zhugeCount("leftPayOfLiveRecord", new JSONObject());
                // Same checks as the free live record, but opens LiveHistoryActivity with "state"
                // set to 2 in addition to the userName extra.
                if (isLogin() && StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername))) {
                    intent = new Intent(context, LiveHistoryActivity.class);
                    intent.putExtra("userName", FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
                    intent.putExtra("state", 2);
                    startActivity(intent);
                }
                break;
            case R.id.my_course_web_page: //我的课程
                AppUtils.zhugeCount("leftMyCourseWeb", new JSONObject());
                // Same two checks; when they pass, WebviewActivity opens with a fixed title extra
                // and Constant.COURSE_LIST as the URL.
                if (isLogin() && StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername))) {
                    intent = new Intent(context, WebviewActivity.class);
                    intent.putExtra("title", "\u6696\u00b7\u8bfe\u7a0b");
                    intent.putExtra("url", Constant.COURSE_LIST);
                    context.startActivity(intent);
                }
                break;
            // Three outcomes: signed out goes to AppUtils.goToLogin, signed in without an alias
            // goes to AppUtils.goToSetAlias, and only signed in with an alias opens
            // BindPhoneNumberActivity.
            case R.id.bind_phone_number_rl://手机号绑定
                AppUtils.zhugeCount("leftBindingPhoneNumber", new JSONObject());
                if (AppUtils.isLogin()) {
                    if (AppUtils.isHaveAlias()) {
                        startActivity(new Intent(context, BindPhoneNumberActivity.class));
                    } else {
                        AppUtils.goToSetAlias(context);
                    }
                } else {
                    AppUtils.goToLogin(context);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 是否登录，未登录时跳转到登录页
     *
     * @return true 已登录  false 未登录
     */
    private boolean isLogin() {
        // Has a side effect: a false result means LoginActivity has already been launched, so
        // callers must not start another login screen themselves.
        boolean flag;
        if (AppUtils.isLogin()) {
            flag = true;
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            flag = false;
        }
        return flag;
    }
}
