/*
 * Hosts the app's main screen: a sliding left menu, five bottom tabs that swap fragments in one
 * container, and a title bar whose right-hand button acts differently on each tab. Network work
 * runs on plain threads and posts its results back through the handler, which then shows the
 * update, coupon and opened-coupon dialogs; that work is the version check, the welcome message,
 * the coupon strategy lookup and the coupon claim. The static currentTab drives changeTab.
 * changeTab calls showFragment to hide every fragment and grey every tab before showing and
 * highlighting the chosen one, and it starts that tab's reading timer while ending the others.
 * onResume and onPause pair up receiver registration, chat login and timer restarts, with flags
 * kept in shared preferences through FileUtils.
 */
package com.renritor.warmapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.dialog.AlertMessageDialog;
import com.renritor.warmapp.dialog.BonusDialog;
import com.renritor.warmapp.dialog.CheckVersionDialog;
import com.renritor.warmapp.dialog.ExitDialog;
import com.renritor.warmapp.dialog.GoToLoginDialog;
import com.renritor.warmapp.dialog.OpenBonusDialog;
import com.renritor.warmapp.dialog.PrivateMessageDialog;
import com.renritor.warmapp.dialog.ShareDialog;
import com.renritor.warmapp.dialog.UserDeletedDialog;
import com.renritor.warmapp.entity.VersionInfo;
import com.renritor.warmapp.fragment.ConsultingFragment;
import com.renritor.warmapp.fragment.DreamFragment;
import com.renritor.warmapp.fragment.ForumTypeFragment;
import com.renritor.warmapp.fragment.LeftFragment;
import com.renritor.warmapp.fragment.SlideFragment;
import com.renritor.warmapp.fragment.TestListFragment;
import com.renritor.warmapp.helper.WarmImHelper;
import com.renritor.warmapp.receiver.HomeWatcherReceiver;
import com.renritor.warmapp.service.PlayDecompressionService;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.pelleria.lib.util.entity.payment.Coupon;
import com.pelleria.tencentim.sdk.NuanImSdk;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class IndexActiviy extends SlidingFragmentActivity implements View.OnClickListener {
	/**
	 * Assigned in onCreate; the runnables, threads and handler all read it, so none of them may
	 * run before onCreate.
	 */
	private Context context;
	/**
	 * Public static views are reassigned on every initView, so other classes reach the views of
	 * the most recently created instance through them.
	 */
	public  static TextView dreamCountTV;
	/**
	 * Index of the shown tab: 0 magazine, 1 test list, 2 the DreamFragment tab, 3 consulting, 4
	 * the ForumAllListFragment tab; read by onClick, the share button and onResume's timer
	 * restart, and saved in onSaveInstanceState.
	 */
	public static int currentTab;//当前页面
	/**
	 * Set from the launching intent; when true, initData opens the go-to-login dialog.
	 */
	private boolean userNameWrong = false;
	/**
	 * When true, initData also asks the server for a coupon strategy id.
	 */
	private boolean isNewVersion = false;
	public static LinearLayout layoutMessageAndTV;
	private ImageView imgLive;
	private LinearLayout indexLL, forumLL,consultingLL,live_ll,explainDreamLL;
	public static LinearLayout shareLL;
	private LinearLayout llTitleText;//论坛首页横线
	public static ImageView backImage;
	private LinearLayout backLL;
	public static TextView slideCountTV;
	private ImageView indexImage, forumImage,shareImage,consultingImage,mineImage; //首页底部图标（杂志，测评，酒吧，我的）
	private TextView indexText, forumText,consultingText, mineText;// 首页底部文字(杂志，测评，酒吧，我的)
	private TextView backTextTV;
	private ImageView imgMessage;
	private TextView tvLive;//酒吧字样
	private RelativeLayout bonusGuideRL;//优惠券引导布局（整个白色透明遮罩层部分）
	/**
	 * Reset to 1 in initData and sent as maxPageNum with the siftRead and bbsRead timing events.
	 */
	public static int siftMaxPageNum = 1;//首页杂志界面最大加载的页数
	public static int bbsMaxPageNum = 1;//论坛专区界面最大加载的页数
	
	/**
	 * Created in the constructor, so it binds to the looper of the thread constructing the
	 * activity; worker threads post results through it and the dialogs are shown on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler;
	
	private TextView tvTitleView;
	/**
	 * Request code for the storage permission, matched again in onRequestPermissionsResult.
	 */
	private static final int WRITE_FILE = 257;// 读写
	/**
	 * Static so the static register and unregister helpers can reach it; a new receiver replaces
	 * it on each onResume and onPause unregisters it.
	 */
	private static HomeWatcherReceiver mHomeKeyReceiver;

	/**
	 * Message what codes sent by the three worker paths and dispatched in the handler.
	 */
	private final int checkVersionSuccess = 1;
	private final int getStrategyIdSuccess = 2;
	private final int getCouponSuccess = 3;
	private MyReceiver receiver;//自定义广播
	/**
	 * Id passed to ShareDialog when the share button is tapped on tab 0.
	 */
	public static String currentId;
	/**
	 * A begin timestamp of zero means that tab's timer is not running; the matching CountEnd
	 * method reports the interval and resets it.
	 */
	private long liveBegin, siftBegin, bbsBegin,consultantBegin,interestBegin,//计算计时时间
			liveEnd, siftEnd, bbsEnd,consultantEnd,interestEnd;
	private int liveDu, siftDu, bbsDu,consultantDu,interestDu;//计算计时时间
	private PrivateMessageDialog privateDialog;//隐私协议对话框
	private TextView centerTitle;//标题
	/**
	 * Fragments are created lazily by changeTab and kept for the activity's life, or recovered by
	 * tag in restoreFragments.
	 */
	private SlideFragment sliderFragment = null;//首页杂志Fragment
	/**
	 * Holds the TestListFragment for tab 1; onClick casts it back to that type to refresh it.
	 */
	private Fragment twoFragment = null;//测评Fragment
	private Fragment explainDreamFragment = null;// 发现
	private Fragment messageFragment = null;//消息Fragment
	private Fragment consultingFragment = null;//心理咨询
    private ForumAllListFragment liveFragment = null;//酒吧

	private UpdateReceiver updateReceiver;
    /**
     * haveBonus and bonusGoToLogin together tell onResume that a coupon claim was interrupted by a
     * trip to the login screen.
     */
    private boolean haveBonus;//是否收到优惠券
    private boolean bonusGoToLogin;//领取优惠券时候是否跳转到登陆界面了
    /**
     * Last strategy id from the server; 0 means no coupon, so no dialog is shown and onResume
     * won't claim.
     */
    private int bonusId;//优惠券id
    private ImageView dreamGuideImage, consultGuideImage,//优惠券引导布局各小图标
            liveGuideTextImage, consultGuideTextImage, dreamGuideTextImage, couponGuideTextImage;

	public IndexActiviy() {
		super();
		bonusId = 0;
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {//1,检测版本更新，2,获取优惠券id，3,领取优惠券
					case checkVersionSuccess:
						VersionInfo data = (VersionInfo) msg.obj;
						// The dialog appears only when the server's latest version code is greater
						// than the installed one, e.g. 42 against 41; an equal or lower code shows
						// nothing.
						if (data != null && StringUtils.isNotNull(data.getLatestVersion() + "")) {
							if (data.getLatestVersion() > SystemUtils.getAppVersionCode()) {
								new CheckVersionDialog(context, R.style.shareDialog,data).show();
							}
						} 
						break;
					case getStrategyIdSuccess :
						// The id is stored before the zero check so onResume can claim it after a
						// login; only a non-zero id opens the bonus dialog.
						int data2 = (Integer) msg.obj;
						bonusId = data2;
						if (data2 != 0) {
							showBonusDialog(data2);
						}
						break;
					case getCouponSuccess:// 获取优惠券
						// Map built by GetCouponByStrategyIdThread: a non-null coupon opens the
						// success dialog; otherwise the server's message is toasted, falling back
						// to a generic failure string when that message is empty.
						Map<String, Object> result = (Map<String, Object>) msg.obj;
						Coupon coupon = (Coupon) result.get("coupon");
						if (coupon != null) {
							showOpenBonusDialog(coupon);//打开优惠券成功对话框
						} else {
							String message = (String) result.get("message");
							if (StringUtils.isNotNull(message)) {
								StringUtils.makeText(context, message);
							} else {
								StringUtils.makeText(context, context.getResources().getString(R.string.get_bonus_failed));
							}
						}
						break;
					default:
						break;
                }
            }
        };
    }

    // 检查版本更新
    Runnable checkVersionRunnable = new Runnable() {
        // Runs on a worker thread started by checkVersion; without a connection it posts nothing,
        // so no update dialog appears.
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                VersionInfo data = WarmApplication.webInterface.checkVersion();
                Message msg = new Message();
                msg.what = checkVersionSuccess;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * 发送欢迎消息
     */
    Runnable sendGuideMessageRunnable = new Runnable() {
        @Override
        public void run() {
            // Fire-and-forget: without a connection the message is skipped, and initData has
            // already cleared the flag, so it is not retried.
            if (NetUtils.checkNetworkConnection(context)) {
                WarmApplication.webInterface.firstPostGuideMessage(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
            }
        }
    };

	Runnable getCouponStrategyIdRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// A zero result flows through the handler as "no coupon".
				int result = WarmApplication.webInterface.getCouponStrategyId();
				Message msg = new Message();
				msg.what = getStrategyIdSuccess;//发送获取优惠券id成功消息
				msg.obj = result;//msg携带优惠券id
				handler.sendMessage(msg);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede initView and initData, which pass context to dialogs and helpers.
		this.context = this;
		setSlidingActionBarEnabled(false);
		Intent intent = getIntent();
		if (intent != null) {
			// Extras set the initial tab (default 0) and the two flags consumed by initData.
			currentTab = intent.getIntExtra("currentTab", 0);
			userNameWrong = intent.getBooleanExtra("userNameWrong", false);
			isNewVersion = intent.getBooleanExtra("isNewVersion", false);
		}
		// On recreation the saved tab wins over the intent extra. Fragments the framework re-added
		// are looked up and hidden, so changeTab shows just one.
		if (savedInstanceState != null) {
			currentTab = savedInstanceState.getInt("currentTab");
			restoreFragments();
		}
		// Clearing the chat login flag makes onResume call loginEMChat again for this activity
		// instance.
		FileUtils.addMessage(WarmApplication.spf1, Constant.isLoginEMChatSuccess, "");
		setContentView(R.layout.index);
		initSlidingMenu();   //配置侧边滑动栏目
		initView();         //初始化界面
		initData();         //初始化数据
		
		// Re-shows the dot on the menu button if a main-screen message mark is still set; tapping
		// back_ll sets it to 0.
		if (FileUtils.getMessage(WarmApplication.imMsgSpf, Constant.mainMsgPoint).equals("1") && backImage != null) {
			AppUtils.addViewBadge(context, backImage, "", 0, 0);
		}
		
		//添加存储权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Requests the whole array once as soon as any entry is missing; the break stops
			// repeated requests.
			String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
			for (String str : permissions) {
				if (this.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(permissions,WRITE_FILE);
					break;
				}
			}
		}
		
		//隐私文件是否点击，如果没点击的话弹出对话框，点击后保存一个标志
		String privateT = FileUtils.getMessage(WarmApplication.spf1, "privatetext");
		WLOG.d("privateT:"+privateT);
		// The privacy dialog keeps showing until accepted: the key is written only when isOk is
		// true on dismiss, so declining shows it again at the next creation. It is not cancelable,
		// so the back key cannot dismiss it.
		if (privateT == null || privateT.equals("")) {
		    privateDialog = new PrivateMessageDialog(this, R.style.shareDialog);
			privateDialog.setCancelable(false);
			privateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {					
					if (privateDialog.isOk()) {
						FileUtils.addMessage(WarmApplication.spf1, "privatetext", "1");
					}
				}
			});
			privateDialog.show();
		}
		//状态栏透明
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request 19900 sets the static install flag on
		// CheckVersionDialog; every other result is ignored.
		if(resultCode == RESULT_OK && requestCode == 19900){
			CheckVersionDialog.install = true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == WRITE_FILE) {
			// Walks permissions and grantResults in parallel by index; a storage denial only warns
			// with a long toast, and the screen keeps running.
			for (int i = 0; i < permissions.length; i++) {
				String s = permissions[i];
				switch (s) {
				case Manifest.permission.WRITE_EXTERNAL_STORAGE:
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(this, "禁用文件读写权限可能会导致未知错误请在系统中开启", Toast.LENGTH_LONG).show();
					}
					break;
				default:
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;
				}
			}
		}
	}

	private void initView() {
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		backImage = (ImageView) findViewById(R.id.back_img);
		backTextTV = (TextView) findViewById(R.id.back_text_tv);
		// The back slot shows the menu icon without text; tapping it toggles the sliding menu.
		backImage.setImageResource(R.drawable.mine_img);
		backTextTV.setVisibility(View.GONE);
		
		indexLL = (LinearLayout) findViewById(R.id.index_ll);
		forumLL = (LinearLayout) findViewById(R.id.forum_ll);
		consultingLL = (LinearLayout) findViewById(R.id.consulting_ll);
		live_ll =(LinearLayout) findViewById(R.id.live_ll);
		explainDreamLL=(LinearLayout) findViewById(R.id.explain_dream_ll);
		
		indexImage = (ImageView) findViewById(R.id.index_img);
		forumImage = (ImageView) findViewById(R.id.forum_img);
		tvLive = (TextView) findViewById(R.id.live_text);
		imgMessage = (ImageView) findViewById(R.id.imgMessage);
		
		layoutMessageAndTV = (LinearLayout) findViewById(R.id.layoutMessage);
		layoutMessageAndTV.setVisibility(View.VISIBLE);
		
		imgLive = (ImageView) findViewById(R.id.live_img);
		mineImage = (ImageView) findViewById(R.id.mine_img);
		shareImage = (ImageView) findViewById(R.id.share_img);
		consultingImage = (ImageView) findViewById(R.id.consulting_img);
		
		indexText = (TextView) findViewById(R.id.index_text);
		forumText = (TextView) findViewById(R.id.forum_text);
		mineText = (TextView) findViewById(R.id.mine_text);
		consultingText = (TextView) findViewById(R.id.consulting_text);
		
		centerTitle = (TextView) findViewById(R.id.center_title);
		dreamCountTV = (TextView) findViewById(R.id.dream_count_tv);
		slideCountTV = (TextView) findViewById(R.id.slide_count_tv);
		
		tvTitleView = (TextView) findViewById(R.id.tvTitleView);
		llTitleText = (LinearLayout) findViewById(R.id.llTitleText);
		
		//各种引导布局初始化
		bonusGuideRL = (RelativeLayout) findViewById(R.id.bonus_guide_rl);
		dreamGuideImage = (ImageView) findViewById(R.id.dream_guide_img);
		consultGuideImage = (ImageView) findViewById(R.id.consult_guide_img);
		liveGuideTextImage = (ImageView) findViewById(R.id.live_guide_text_img);
        consultGuideTextImage = (ImageView) findViewById(R.id.consult_guide_text_img);
        dreamGuideTextImage = (ImageView) findViewById(R.id.dream_guide_text_img);
        couponGuideTextImage = (ImageView) findViewById(R.id.coupon_guide_text_img);
		// The overlay stays hidden until the opened-coupon dialog is dismissed.
		bonusGuideRL.setVisibility(View.GONE);
		// Relies on dreamGuideImage having been found above, since its measured width sets every
		// offset.
		setGuideImageLocation();//动态设置各遮罩层中各图标位置

		// Tab containers, the overlay and the title buttons all use this activity as click
		// listener, so onClick dispatches on view id.
		bonusGuideRL.setOnClickListener(this);
		layoutMessageAndTV.setOnClickListener(this);
		backLL.setOnClickListener(this);
		shareLL.setOnClickListener(this);
		indexLL.setOnClickListener(this);
		forumLL.setOnClickListener(this);
		live_ll.setOnClickListener(this);
		explainDreamLL.setOnClickListener(this);
		consultingLL.setOnClickListener(this);
	}

	/**
	 * 设置遮罩层对应的各图标位置
	 */
	@SuppressWarnings("deprecation")
	private void setGuideImageLocation() {
		// Guide icons are centred over tab slots that are each one fifth of the screen width,
		// measured from the right edge.
		List<Integer> list = SystemUtils.getWidthAndHeight(context);
		int width = list.get(0);//屏幕宽
		// UNSPECIFIED specs measure the icon at its natural size before any layout pass, so
		// guideImgWidth is valid here.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		dreamGuideImage.measure(widthSpec, heightSpec);
		int guideImgWidth = dreamGuideImage.getMeasuredWidth();//引导图标宽度

		RelativeLayout.LayoutParams centerCouponLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The centre of the second slot from the right is width/5 + width/10 from the edge, and
		// subtracting half the icon centres the icon there. E.g. width 1080 and icon 100 give 216
		// + 108 - 50 = 274 px of right margin, 20 dp above the bottom.
		centerCouponLP.setMargins(0, 0, width / 5 + width / 10 - guideImgWidth / 2, AppUtils.dp2px(context, 20));
		centerCouponLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//父布局右对齐
		centerCouponLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//父布局下对齐
		consultGuideImage.setLayoutParams(centerCouponLP);
		
		RelativeLayout.LayoutParams rightCouponLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The centre of the rightmost slot is width/10 from the edge; with the same numbers 108 -
		// 50 = 58 px.
		rightCouponLP.setMargins(0, 0, width / 10 - guideImgWidth / 2, AppUtils.dp2px(context, 20));
		rightCouponLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//父布局右对齐
		rightCouponLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//父布局下对齐
		dreamGuideImage.setLayoutParams(rightCouponLP);
		
		RelativeLayout.LayoutParams centerCouponTextLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Each text image sits above its icon with right edges aligned, pulled in by half the icon
		// width so the text ends at the icon's centre.
		centerCouponTextLP.setMargins(0, 0, guideImgWidth / 2, 0);
		centerCouponTextLP.addRule(RelativeLayout.ALIGN_RIGHT, R.id.live_guide_img);
		centerCouponTextLP.addRule(RelativeLayout.ABOVE, R.id.live_guide_img);
		liveGuideTextImage.setLayoutParams(centerCouponTextLP);
		
		RelativeLayout.LayoutParams rightCouponTextLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightCouponTextLP.setMargins(0, 0, guideImgWidth / 2, 0);
		rightCouponTextLP.addRule(RelativeLayout.ALIGN_RIGHT, R.id.consult_guide_img);
		rightCouponTextLP.addRule(RelativeLayout.ABOVE, R.id.consult_guide_img);
		consultGuideTextImage.setLayoutParams(rightCouponTextLP);
		
		RelativeLayout.LayoutParams dreamLeftCouponTextLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		dreamLeftCouponTextLP.setMargins(0, 0, guideImgWidth / 2, 0);
		dreamLeftCouponTextLP.addRule(RelativeLayout.ALIGN_RIGHT, R.id.dream_guide_img);
		dreamLeftCouponTextLP.addRule(RelativeLayout.ABOVE, R.id.dream_guide_img);
		dreamGuideTextImage.setLayoutParams(dreamLeftCouponTextLP);
		
		RelativeLayout.LayoutParams dreamRightCouponTextLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This one hangs below coupon_guide_img with left edges aligned, shifted right by half the
		// icon width so it starts at the icon's centre.
		dreamRightCouponTextLP.setMargins(guideImgWidth / 2, 0, 0, 0);
		dreamRightCouponTextLP.addRule(RelativeLayout.BELOW, R.id.coupon_guide_img);
		dreamRightCouponTextLP.addRule(RelativeLayout.ALIGN_LEFT, R.id.coupon_guide_img);
		couponGuideTextImage.setLayoutParams(dreamRightCouponTextLP);
	}

	private void initData() {
		// Page counters restart at 1 for each new activity instance.
		siftMaxPageNum = 1;
		bbsMaxPageNum = 1;
		FileUtils.addMessage(WarmApplication.spf1, Constant.isSliderFinish, "");
		if (userNameWrong) {
			new GoToLoginDialog(context, R.style.shareDialog).show();
		}
		
		//需要时发送欢迎消息
		if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.sendGuideMessage))) {
			FileUtils.addMessage(WarmApplication.spf1, Constant.sendGuideMessage, "");
			new Thread(sendGuideMessageRunnable).start();
		}
		
		//如果有未读消息则显示
		String count = FileUtils.getMessage(WarmApplication.spf1, Constant.messageCount);
		if (StringUtils.isNotNull(count)) {
			// Counts of three or more digits collapse to "99+": "150" becomes "99+", while "42" is
			// shown as is.
			if (count.length() > 2) {
				count = "99+";
			}
			AppUtils.addViewBadge(this, layoutMessageAndTV, count, 20, 20);
		}
		
		if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.slideIsNew))) {
			slideCountTV.setVisibility(View.VISIBLE);
		}
		// Makes sure the content, not the menu, is visible when the screen opens.
		if (isMenuShowing()) {//侧拉栏是否为展开状态
		    toggle();//关闭侧拉栏
		}
		
		// changeTab runs before the network checks so the tab shows at once; the checks' results
		// arrive later through the handler.
		changeTab(currentTab);
		checkVersion();//检测版本更新
		if (isNewVersion) {
			getCouponStrategyId();
		}
	}
	
	public void hideShareLayout() {//隐藏分享布局
		shareLL.setVisibility(View.GONE);
	}
	public void showShareLayout() {//显示分享布局
		shareLL.setVisibility(View.VISIBLE);
	}
	
	private void showBonusDialog(final int id) {//显示优惠券对话框
		// Logs an analytics event, marks a coupon as pending, then shows the dialog; the dismiss
		// listener decides the next step.
		MobclickAgent.onEvent(context, "showBonusDialog",new HashMap<String, String>());
		haveBonus = true;
		final BonusDialog bonusDialog = new BonusDialog(context, R.style.shareDialog);
		bonusDialog.show();
		bonusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {//优惠券消失
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only the claim button sets isOk. A logged-in user claims at once; otherwise the
				// login screen opens and onResume finishes the claim on return.
				if (bonusDialog.isOk) {//优惠券对话框点击立即领取按钮后
	                if (AppUtils.isLogin()) {//判断是否登录
	                	new GetCouponByStrategyIdThread(id).start();//登录后直接获取优惠券
					} else {//未登录
						goToLoginActivity();//跳转登录界面
					}
				}
			}
		});
		
	}
	
	/**
	 * 显示打开优惠券对话框
	 */
	private void showOpenBonusDialog(Coupon coupon) {
		// After this dialog closes, the guide overlay appears; tapping the overlay hides it again.
		OpenBonusDialog dialog = new OpenBonusDialog(context, R.style.shareDialog, coupon);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				bonusGuideRL.setVisibility(View.VISIBLE);//优惠券对话框消失后，引导遮罩层显示
			}
		});
	}
	
	private void goToLoginActivity() {
		// Tells onResume that the coupon claim is waiting for this login.
		bonusGoToLogin = true;
		Intent loginIn = new Intent(context, LoginActivity.class);
		startActivity(loginIn);
	}
	
	private void initSlidingMenu() {
		setBehindContentView(R.layout.menu_frame_left);
		// LeftFragment goes into the behind view through the support manager, while the tab
		// fragments use the platform manager in showFragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame,new LeftFragment()).commit();
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(null);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// TOUCHMODE_NONE disables swipe-to-open on the content, so the menu opens only through
		// toggle calls such as the back_ll button.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// A scale of 0 keeps the menu still while the content slides over it.
		sm.setBehindScrollScale(0.0f);
	}

	// login to huanxin
	public void loginEMChat() {
		String username = FileUtils.getMessage(WarmApplication.spf1,Constant.mUsername);
		// Runs only with a stored user name and a logged-in state; otherwise the success flag
		// stays unset and the next onResume tries again.
		if (StringUtils.isNotNull(username) && AppUtils.isLogin()) {
			// 设置聊天用户名并记录登录状态
			WarmImHelper.getInstance().setUsername(username);
			FileUtils.addMessage(WarmApplication.spf1, Constant.chatIsOutLogin, "");
			FileUtils.addMessage(WarmApplication.spf1, Constant.isLoginEMChatSuccess, "true");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the activity is reused, the new intent picks the tab, defaulting to 2 rather than
		// onCreate's 0, and any open menu is closed.
		currentTab = intent.getIntExtra("currentTab", 2);
		changeTab(currentTab);
		if (isMenuShowing()) {
			toggle();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.layoutMessage://点击消息图标打开消息界面
			intent = new Intent(this, MessageActivity.class);
			startActivity(intent);
			// Opening messages clears the badge and the stored count, so initData shows no badge
			// next time.
			AppUtils.hideBadge(this, layoutMessageAndTV);
			FileUtils.addMessage(WarmApplication.spf1, Constant.messageCount, "");
			break;
		case R.id.back_ll:
			toggle();
			// Tapping the menu button also clears the stored mark that onCreate reads.
			FileUtils.addMessage(WarmApplication.imMsgSpf, Constant.mainMsgPoint, "0");
			AppUtils.hideBadge(context, backImage);
			break;
		case R.id.index_ll://点击杂志
			// Only leaving another tab clears the magazine's new-content dot; changeTab runs
			// either way.
			if (currentTab != 0) {
				currentTab = 0;
				slideCountTV.setVisibility(View.GONE);
				FileUtils.addMessage(WarmApplication.spf1, Constant.slideIsNew, "");
			}
			changeTab(currentTab);
			break;
		case R.id.forum_ll://点击测评
			// Tapping the active tab refreshes it instead of switching. Tab 1 calls refreshData,
			// tab 2 re-inits liveFragment if it exists, and tabs 3 and 4 broadcast refresh actions
			// to their lists.
			if (currentTab == 1) {
				TestListFragment tf = (TestListFragment)twoFragment;
				tf.refreshData();
			} else {
				currentTab = 1;
				changeTab(currentTab);
			}
			break;
		case R.id.live_ll:
			if (currentTab == 2) {
                if (liveFragment != null) {
                    liveFragment.initData();
                }
			} else {
				currentTab = 2;
				changeTab(currentTab);
			}
			break;
		case R.id.consulting_ll://点击心理咨询
			if (currentTab == 3) {
				Intent in = new  Intent(Constant.reFrashConsultantList);
				sendBroadcast(in);
			} else {
				currentTab = 3;
				changeTab(currentTab);				
			}
			break;
		case R.id.explain_dream_ll:
			if (currentTab == 4) {
				Intent in = new  Intent(Constant.reFrashInterestList);
				sendBroadcast(in);
			} else {
				currentTab = 4;
				changeTab(currentTab);
			}
			break;
		case R.id.bonus_guide_rl://优惠券引导遮罩层
            bonusGuideRL.setVisibility(View.GONE);
			break;
		case R.id.share_LL://右上角按钮
			// Tab 0 opens the share screen with currentId. Tab 1 starts its own activity after
			// checks on login, account state and nickname. Tab 3 opens consultant search, and tabs
			// 2 and 4 do nothing.
			intent = null;
			if (currentTab == 0) {//杂志
				intent = new Intent(this, ShareDialog.class);
				intent.putExtra("id", currentId);
			} else if (currentTab == 1) {
				// No registration name means not logged in, so the login screen opens first.
				if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))) {
					startActivity(new Intent(this, LoginActivity.class));
				} else {
					// A disabled account gets a notice instead, shown only while the activity
					// isn't finishing, because a dialog on a finishing activity can fail to show.
					if (FileUtils.getMessage(WarmApplication.spf1,Constant.userState).equals(Constant.userStateDisabled)) {
						Dialog userDeletedDialog = new UserDeletedDialog(context, R.style.shareDialog,context.getResources().getString(R.string.user_disabled),Constant.userStateDisabled, false);
						if (!this.isFinishing()) {
							userDeletedDialog.show();	
						}
					} else {
						String name = FileUtils.getMessage(WarmApplication.spf1, Constant.nickName);
						// Posting needs a nickname: without one NickNameActivity opens; otherwise
						// SendForumActivity opens with isSlect set.
						if (!StringUtils.isNotNull(name)) {
							startActivity(new Intent(this, NickNameActivity.class));
						} else {
							Intent forumIntent = new Intent(this, SendForumActivity.class);
							forumIntent.putExtra("isSlect", true);
							startActivity(forumIntent);
						}
					}
				}
			} else if (currentTab == 3) {//心理咨询
				intent = new Intent(context, ConsultantSearchActivity.class);
			}
			// intent stays null on tabs 1, 2 and 4, so only tabs 0 and 3 reach startActivity here.
			if (intent != null) {
				startActivity(intent);				
			}
			break;
		default:
			break;
		}
	}

	private void checkVersion() {//检测版本更新
		
		// Both checks run on new plain threads; their results come back as handler messages.
		new Thread(checkVersionRunnable).start();
	}

	private void getCouponStrategyId() {//获取优惠券id
		
		new Thread(getCouponStrategyIdRunnable).start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, where it overrides the intent's tab.
		outState.putInt("currentTab", currentTab);
	}

	private void changeTab(int tab) {//切换界面
		// Each case sets the title and share button, shows its fragment, then highlights its own
		// tab; the highlight must follow showFragment, which resets every tab to grey. It then
		// starts this tab's timer and ends the others, reporting their time.
		switch (tab) {
		case 0://点击杂志
			centerTitle.setText(getResources().getString(R.string.app_name));
			shareImage.setImageResource(R.drawable.share_img);
			llTitleText.setVisibility(View.GONE);
			if (sliderFragment == null) {
				sliderFragment = new SlideFragment();
			}
			// On the magazine tab, the share button's visibility follows the fragment's own state.
			if (sliderFragment.isShareShow()) {
				shareLL.setVisibility(View.VISIBLE);
			} else {
				shareLL.setVisibility(View.GONE);
			}
			showFragment(sliderFragment,"sliderFragment");
			indexImage.setBackgroundResource(R.drawable.zazhi_yellow);
			indexText.setTextColor(getResources().getColor(R.color.main_color));
			// Counts a bottom-tab tap under a per-tab event name.
			AppUtils.zhugeCount("magazineBottomGuide",new JSONObject());
			siftBegin = System.currentTimeMillis();
			bbsCountEnd();
			consultCountEnd();
			liveCountEnd();
			interestCountEnd();
			break;
		case 1://点击测评
			showTestFragment();
			break;
		case 4://酒吧
			centerTitle.setText(getResources().getString(R.string.center_title_forum));
			shareLL.setVisibility(View.GONE);
			if (liveFragment == null) {
                liveFragment = new ForumAllListFragment();
			}
			showFragment(liveFragment, "liveFragment");
			mineImage.setBackgroundResource(R.drawable.dd_forum_yellow);
			mineText.setTextColor(getResources().getColor(R.color.main_color));
			AppUtils.zhugeCount("liveBottomGuide",new JSONObject());
			liveBegin = System.currentTimeMillis();
			siftCountEnd();
			bbsCountEnd();
			consultCountEnd();
			interestCountEnd();
			break;
		case 3://点击心理咨询
			centerTitle.setText(getResources().getString(R.string.center_title_consulting));
			shareLL.setVisibility(View.VISIBLE);
			llTitleText.setVisibility(View.GONE);
			shareImage.setImageResource(R.drawable.sousuo_tubiao_top);
			if (consultingFragment == null) {
				consultingFragment = new ConsultingFragment();
			}
			showFragment(consultingFragment,"consultingFragment");
			consultingImage.setBackgroundResource(R.drawable.dd_consultation_yellow);
			consultingText.setTextColor(getResources().getColor(R.color.main_color));
			AppUtils.zhugeCount("consultingBottomGuide",new JSONObject());
			consultantBegin = System.currentTimeMillis();
			siftCountEnd();
			bbsCountEnd();
			interestCountEnd();
			liveCountEnd();
			break;
		case 2://发现
			// Opening this tab hides its count badge.
			dreamCountTV.setVisibility(View.GONE);
			centerTitle.setText(getResources().getString(R.string.center_title_live));
			shareLL.setVisibility(View.GONE);
			llTitleText.setVisibility(View.GONE);
			if (explainDreamFragment == null) {
				explainDreamFragment = new DreamFragment();
			}
			showFragment(explainDreamFragment,"explainDreamFragment");
			imgLive.setBackgroundResource(R.drawable.dd_broadcast_yellow);
			tvLive.setTextColor(getResources().getColor(R.color.main_color));
			AppUtils.zhugeCount("foundBottomGuide",new JSONObject());
			interestBegin = System.currentTimeMillis();
			siftCountEnd();
			bbsCountEnd();
			consultCountEnd();
			liveCountEnd();
			break;
		default:
			break;
		}
	}

	private void restoreFragments() {
		// Tags must match those passed to showFragment, e.g. "TestListFragment" for tab 1, or a
		// recreated fragment is missed and a second copy is added.
		sliderFragment = (SlideFragment) getFragmentManager().findFragmentByTag("sliderFragment");
		twoFragment = getFragmentManager().findFragmentByTag("TestListFragment");
		explainDreamFragment = getFragmentManager().findFragmentByTag("explainDreamFragment");
		consultingFragment = getFragmentManager().findFragmentByTag("consultingFragment");
		liveFragment = (ForumAllListFragment) getFragmentManager().findFragmentByTag("liveFragment");
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Null entries are the fragments that were never added before recreation.
		for (Fragment f : new Fragment[] { sliderFragment, twoFragment, explainDreamFragment, consultingFragment, liveFragment }) {
			if (f != null) {
				ft.hide(f);
			}
		}
		ft.commit();
	}

	private void showForumFragment() {
		centerTitle.setText(getResources().getString(R.string.center_title_forum));
		shareLL.setVisibility(View.VISIBLE);
		shareImage.setImageResource(R.drawable.send_forum_img);
		llTitleText.setVisibility(View.GONE);
		// Shares twoFragment with the test tab, so whichever of the two methods runs first decides
		// the fragment's type.
		if (twoFragment == null) {
			twoFragment = new ForumTypeFragment();
		}
		showFragment(twoFragment,"twoFragment");
		forumImage.setBackgroundResource(R.drawable.dd_circles_yellow);
		forumText.setTextColor(getResources().getColor(R.color.main_color));
		bbsBegin = System.currentTimeMillis();
		siftCountEnd();
		interestCountEnd();
		consultCountEnd();
		liveCountEnd();
	}

	private void showTestFragment() {
		centerTitle.setText(getResources().getString(R.string.center_title_test));
		shareLL.setVisibility(View.GONE);
		llTitleText.setVisibility(View.GONE);
		// Created once and reused; later tab-1 taps show the same instance.
		if (twoFragment == null) {
			twoFragment = new TestListFragment();
		}
		showFragment(twoFragment,"TestListFragment");
		forumImage.setBackgroundResource(R.drawable.dd_ceping_yellow);
		forumText.setTextColor(getResources().getColor(R.color.main_color));
		AppUtils.zhugeCount("testBottomGuide",new JSONObject());
		// The test tab reuses the bbs timer, so its time is reported as bbsRead.
		bbsBegin = System.currentTimeMillis();
		siftCountEnd();
		interestCountEnd();
		consultCountEnd();
		liveCountEnd();
	}

	private void showFragment(Fragment fragment,String tag) {
		// The first transaction hides every visible tab fragment and resets all tab icons and
		// labels to grey, so only one fragment shows after the second transaction.
		FragmentTransaction fm = getFragmentManager().beginTransaction();
		if (messageFragment != null && messageFragment.isVisible()) {
			fm.hide(messageFragment);
		}
		if (sliderFragment != null && sliderFragment.isVisible()) {
			fm.hide(sliderFragment);
		}
		if (twoFragment != null && twoFragment.isVisible()) {
			fm.hide(twoFragment);
		}
		if (explainDreamFragment != null && explainDreamFragment.isVisible()) {
			fm.hide(explainDreamFragment);
		}
		if (consultingFragment != null && consultingFragment.isVisible()) {
			fm.hide(consultingFragment);
		}
		if (liveFragment != null && liveFragment.isVisible()) {
			fm.hide(liveFragment);
		}
		
		indexImage.setBackgroundResource(R.drawable.zazhi_gray);
		indexText.setTextColor(getResources().getColor(R.color.index_tab_text_nomal_color));
		forumImage.setBackgroundResource(R.drawable.dd_ceping_gray);
		forumText.setTextColor(getResources().getColor(R.color.index_tab_text_nomal_color));
		
		
		imgLive.setBackgroundResource(R.drawable.dd_broadcast_gray);
		tvLive.setTextColor(getResources().getColor(R.color.index_tab_text_nomal_color));
		
		consultingImage.setBackgroundResource(R.drawable.dd_consultation_geay);
		consultingText.setTextColor(getResources().getColor(R.color.index_tab_text_nomal_color));
		
		mineImage.setBackgroundResource(R.drawable.dd_forum_gray);
		mineText.setTextColor(getResources().getColor(R.color.index_tab_text_nomal_color));
		fm.commit();

		fm = getFragmentManager().beginTransaction();
		// A fragment already in the manager is just shown; a new one is added to the container
		// under tag, which restoreFragments uses after recreation.
		if (fragment != null && fragment.isAdded()) {
			fm.show(fragment).commit();
		} else {
			getFragmentManager().beginTransaction().add(R.id.fragment, fragment,tag).commit();
		}
	}

	/**
	 * 点击返回键的时候创建确认退出对话框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches super: it closes an open menu, and otherwise shows the exit
		// confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isMenuShowing()) {
				toggle();
				return false;
			}
			Dialog exitDialog = new ExitDialog(context, R.style.shareDialog);
			exitDialog.show();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the playback service and clears the stored audio path and playing id, then shuts
		// down the chat SDK that onResume initializes.
		stopService(new Intent(context, PlayDecompressionService.class));
		FileUtils.addMessage(WarmApplication.spf1, Constant.audioPath, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.playing_id, "");
		NuanImSdk.getInstance().destroySdk();
	}

	/**
	 * 注册HOME键广播
	 * 
	 * @param context
	 */
	private static void registerHomeKeyReceiver(Context context) {
		mHomeKeyReceiver = new HomeWatcherReceiver();
		// ACTION_CLOSE_SYSTEM_DIALOGS is a system broadcast, sent for example when the home key is
		// pressed.
		final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	private static void unregisterHomeKeyReceiver(Context context) {
		// Skipped when nothing has been registered yet.
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}

	/**
	 * Two receivers: one switches to the magazine tab and one shows forced-update notices. Both
	 * are registered in onResume and removed in onPause.
	 */
	private void registMyReceiver(Context context) {
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.turnToSlider);
		registerAppReceiver(context, receiver, filter);
		updateReceiver = new UpdateReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(Constant.SHOW_UPDATE_VERSION);
		registerAppReceiver(context, updateReceiver, filter1);
	}

	private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it; earlier versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	private void unregisterMyReceiver(Context context) {
		if (context != null) {
			context.unregisterReceiver(receiver);
		}
		if (context != null) {
			context.unregisterReceiver(updateReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Chat login runs when a token exists and this instance hasn't logged in yet; onCreate
		// clears the flag, so each new activity logs in once.
		String token = FileUtils.getMessage(WarmApplication.spf1,Constant.registName);
		String isLoginH = FileUtils.getMessage(WarmApplication.spf1,Constant.isLoginEMChatSuccess);
		String outChat = FileUtils.getMessage(WarmApplication.spf1,Constant.chatIsOutLogin);
		// 登陆环信
		if (StringUtils.isNotNull(token) && !"true".equals(isLoginH)) {
			loginEMChat();
		}
		// Called on every resume; onDestroy tears the SDK down.
		NuanImSdk.getInstance().initSdk(null);
		// "true" means the chat session was ended elsewhere. The flag is read before loginEMChat
		// clears it, so the notice shows once.
		if ("true".equals(outChat)) {// 环信被踢
			AlertMessageDialog dialog = new AlertMessageDialog(context,R.style.shareDialog, context.getResources().getString(R.string.chat_activity_out_login),context.getResources().getString(R.string.ok));
			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.chatIsOutLogin, "");
				}
			});
		}
		// Finishes a coupon claim interrupted by login. Both flags are cleared only when the user
		// is now logged in and an id is known, so returning still logged out keeps the claim
		// pending.
		if (haveBonus && bonusGoToLogin) {//有优惠券id，登录过
		    if (AppUtils.isLogin() && bonusId != 0) {//已登录，优惠券id不为空
	                   haveBonus = false;
	                   bonusGoToLogin = false;
	                   new GetCouponByStrategyIdThread(bonusId).start();//直接打开优惠券
	               }
		        }
		
		MobclickAgent.onResume(context);
		// Registered here and removed in onPause, so these receivers only listen while the screen
		// is in front.
		registerHomeKeyReceiver(this);
		registMyReceiver(this);
		// Restarts the timer of the current tab after a pause ended all of them.
		if (currentTab == 0) {
			siftBegin = System.currentTimeMillis();
		} else if (currentTab == 1) {
			bbsBegin = System.currentTimeMillis();
		} else if (currentTab == 2) {
			liveBegin = System.currentTimeMillis();
		} else if (currentTab == 3) {
			consultantBegin = System.currentTimeMillis();
		} else if (currentTab == 4) {
			interestBegin = System.currentTimeMillis();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
		unregisterHomeKeyReceiver(this);
		// unregisterReceiver throws for a receiver that isn't registered, so a failure here is
		// printed instead of stopping onPause.
		try {
			unregisterMyReceiver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Ends every running timer so time spent in the background is not counted.
		siftCountEnd();
		bbsCountEnd();
		interestCountEnd();
		consultCountEnd();
		liveCountEnd();
	}
	private void siftCountEnd() {
		// Reports once per interval: the begin time is zeroed after reporting, so a second call
		// does nothing. E.g. begin 10000 ms and end 73500 ms give (73500 - 10000) / 1000 = 63 s,
		// with integer division dropping the remainder.
		if (siftBegin != 0) {
			siftEnd = System.currentTimeMillis();
			siftDu = (int) ((siftEnd - siftBegin) / 1000);
			siftBegin = 0;
			siftEnd = 0;
			Map<String,String> map = new HashMap<String,String>();
			// The deepest page loaded is sent alongside the duration.
			map.put("maxPageNum", siftMaxPageNum+"");
			MobclickAgent.onEventValue(context, "siftRead",map, siftDu);
		}

	}

	private void bbsCountEnd() {
		// Same once-per-interval pattern for the bbs timer, which also times the test tab.
		if (bbsBegin != 0) {
			bbsEnd = System.currentTimeMillis();
			bbsDu = (int) ((bbsEnd - bbsBegin) / 1000);
			bbsBegin = 0;
			bbsEnd = 0;
			Map<String,String> map = new HashMap<String,String>();
			map.put("maxPageNum", bbsMaxPageNum+"");
			MobclickAgent.onEventValue(context, "bbsRead",map, bbsDu);
		}

	}
	
	private void interestCountEnd() {
		// Same pattern for the interest timer, with an empty attribute map.
		if (interestBegin != 0) {
			interestEnd = System.currentTimeMillis();
			interestDu= (int) ((interestEnd - interestBegin) / 1000);
			interestBegin = 0;
			interestEnd = 0;
			Map<String,String> map = new HashMap<String,String>();
			MobclickAgent.onEventValue(context, "interestRead",map, interestDu);
		}

	}

	private void consultCountEnd() {
		// Same pattern for the consulting tab's timer.
		if (consultantBegin != 0) {
			consultantEnd = System.currentTimeMillis();
			consultantDu = (int) ((consultantEnd - consultantBegin) / 1000);
			consultantBegin = 0;
			consultantEnd = 0;
			Map<String,String> map = new HashMap<String,String>();
			map.put("test", "test");
			MobclickAgent.onEventValue(context, "consultantRead", map, consultantDu);
		}
	}

	private void liveCountEnd() {
		// Same pattern for the live timer, with an empty attribute map.
		if (liveBegin != 0) {
			liveEnd = System.currentTimeMillis();
			liveDu = (int) ((liveEnd - liveBegin) / 1000);
			liveBegin = 0;
			liveEnd = 0;
			Map<String,String> map = new HashMap<String,String>();
			MobclickAgent.onEventValue(context, "liveRead",map, liveDu);
		}
	}

	class MyReceiver extends BroadcastReceiver {//自定义广播
		@Override
		public void onReceive(Context context, Intent intent) {
			// A turnToSlider broadcast switches to the magazine tab through changeTab.
			if (intent.getAction().equals(Constant.turnToSlider)) {
				//切换到杂志界面
				currentTab = 0;
				changeTab(currentTab);
			} else if (intent.getAction().equals(Constant.loginSuccess)) {
				SlideFragment.webView.loadUrl("javascript:loginBack('"+ FileUtils.getMessage(WarmApplication.spf1, Constant.token)+ "')");
			} else if (intent.getAction().equals(Constant.outLoginSuccess)) {
				SlideFragment.webView.loadUrl("javascript:outLoginBack()");
			}
		}
	}

	class UpdateReceiver extends BroadcastReceiver {//显示版本更新广播

		@Override
		public void onReceive(Context context, Intent intent) {
			// Prefixes the server's update text with a notice that the app is too old for the
			// requested feature, then shows the update dialog on this activity.
			VersionInfo info = (VersionInfo) intent.getSerializableExtra(Constant.VERSION_INFO);
			String descTemp = info.getUpdateDesc();
			String desc = "当前APP版本过低无法使用此功能!请您更新后再试!\n\n" + descTemp;
			info.setUpdateDesc(desc);
			WLOG.d("handler UPDATE");
			new CheckVersionDialog(IndexActiviy.this, R.style.shareDialog,info).show();
		}
		
	}

	class GetCouponByStrategyIdThread extends Thread {//根据优惠券id获取优惠券的线程
		
		/**
		 * Strategy id captured when the thread is created, from the bonus dialog or from bonusId
		 * in onResume.
		 */
		private int id;

		public GetCouponByStrategyIdThread(int id) {
			super();
			this.id = id;
		}

		@Override
		public void run() {
			super.run();
			// Without a connection nothing is posted, so the user sees neither a dialog nor a
			// toast.
			if (NetUtils.checkNetworkConnection(context)) {
				
		        // Sends the stored user name and the strategy id; the handler's getCouponSuccess
		        // case reads the returned map.
		        Map<String, Object> result = WarmApplication.webInterface.getStrategyCoupon(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername), id);
		        Message msg = new Message();
		        msg.obj = result;
		        msg.what = getCouponSuccess;
		        handler.sendMessage(msg);
			}
		}

	}

}
