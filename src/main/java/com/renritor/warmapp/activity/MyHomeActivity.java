/*
 * Shows the signed-in user's personal-center screen: a header built from locally stored profile
 * values, consultant title labels, and menu rows that open other screens or web pages. Network
 * work runs on short-lived threads started from three Runnables. Each Runnable blocks on a web
 * call and posts its result as a Message to the main-thread handler, which alone updates views.
 * The handler uses one code per request, plus HttpStatus.SC_OK (200) for "no network". Header
 * fields are re-read from preferences in every onResume, while labels are fetched once per
 * onCreate and only when the stored consultant flag is "true".
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.ConsultantLabelGridAdapter;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.CheckVersionDialog;
import com.renritor.warmapp.dialog.ConsultantLabelDialog;
import com.renritor.warmapp.dialog.PrivateMessageDialog;
import com.renritor.warmapp.entity.ConsultantUser;
import com.renritor.warmapp.entity.VersionInfo;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.entity.consultant.ConsultantLabel;
import com.pelleria.lib.util.entity.user.User;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.HttpStatus;

import java.util.List;

/**
 * 个人中心
 * 
 */
@SuppressLint("HandlerLeak")
public class MyHomeActivity extends Activity implements OnClickListener{

	private LinearLayout backLL;

	private Context context;
	private TextView centerTitle;
	/** 头像 */
	private ImageView image;

	/**
	 * Message what-codes for the handler. The no-network case reuses HttpStatus.SC_OK, so no code
	 * here may equal 200.
	 */
	private final int getConsultantSuccess = 1;
	private final int checkVersionSuccess = 2;
	private static final int GET_USER_SUCCESS = 3;
	private static final int GET_CONSULTANT_SUCCESS = 11;
	/** 咨询师认证标签 */
	private LinearLayout llMyHomeHeadInfo;
	/** 查看所有标签 */
	private ImageView imgMyHomeHeadMoreLabel;

	/**
	 * Built during field initialization, which Android runs on the main thread, so it dispatches
	 * on the main looper and may touch views that worker threads must not.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A final int field with a constant initializer is a compile-time constant, which is
			// why the instance field checkVersionSuccess can serve as a case label.
			case checkVersionSuccess:
				// The answer may come after the user has left; a dialog then has no window.
				if (isFinishing()) {
					break;
				}
				VersionInfo versionInfo = (VersionInfo) msg.obj;
				if (versionInfo != null && StringUtils.isNotNull(versionInfo.getLatestVersion()+"")) {
					int newVersionCode = versionInfo.getLatestVersion();
					// The server's code is compared with the installed code: latest 12 against
					// installed 11 opens the update dialog, while 11 against 11 only shows the
					// "current_new" toast.
					if (newVersionCode > SystemUtils.getAppVersionCode()) {
						new CheckVersionDialog(context, R.style.shareDialog, versionInfo).show();
					}else{
						StringUtils.makeText(context, context.getResources().getString(R.string.current_new));
					}
				}else{
					StringUtils.makeText(context, context.getResources().getString(R.string.current_new));
				}
				break;
			case GET_USER_SUCCESS:
				User user = (User) msg.obj;
				break;
			case GET_CONSULTANT_SUCCESS:
				ConsultantUser consultantUser = (ConsultantUser) msg.obj;
				// The web lookup can yield null, and then the header keeps its current labels.
				if (consultantUser == null) {
					break;
				}
				// The same consultant is queried twice: the list with a null argument feeds the
				// "more" dialog, and the list with argument 3 is the one drawn inline.
				List<ConsultantLabel> lablels_1 = ConsultantLabelGridAdapter.getConsultantLabelsByConsultant(consultantUser.getConsultant(), null);
				List<ConsultantLabel> lablels_2 = ConsultantLabelGridAdapter.getConsultantLabelsByConsultant(consultantUser.getConsultant(), 3);
				if (lablels_2 != null){
					llMyHomeHeadInfo.setVisibility(View.VISIBLE);
					// Clears earlier chips so that a repeated message does not append a second
					// set.
					llMyHomeHeadInfo.removeAllViews();
					for(ConsultantLabel label : lablels_2){
						TextView tv;
						// A lone chip gets no right margin. With two or more chips, each gets
						// 15dp, including the last.
						if (lablels_2.size() == 1){
							tv = getLabelTextView(label.getText(), AppUtils.dp2px(context, 0));
						}else{
							tv = getLabelTextView(label.getText(), AppUtils.dp2px(context, 15));
						}
						
						AppUtils.setViewBackgroundRadiiAndColor(context, tv, 15, label.getColor(), null);
						llMyHomeHeadInfo.addView(tv);
					}
				}
				// Copied into a final local so the anonymous click listeners below can capture it.
				final List<ConsultantLabel> labelAdapterList = lablels_1;
				// With five labels, for example, the "more" arrow appears, and both it and the
				// chip strip open the full list. With three or fewer, both stay inert.
				if(labelAdapterList != null && labelAdapterList.size() > 3){
					imgMyHomeHeadMoreLabel.setVisibility(View.VISIBLE);
					imgMyHomeHeadMoreLabel.setClickable(true);
					imgMyHomeHeadMoreLabel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new ConsultantLabelDialog(context,R.style.shareDialog,labelAdapterList,"您获得的称号").show();
						}
					});
					llMyHomeHeadInfo.setClickable(true);
					llMyHomeHeadInfo.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new ConsultantLabelDialog(context,R.style.shareDialog,labelAdapterList,"您获得的称号").show();
						}
					});
				}else{
					imgMyHomeHeadMoreLabel.setVisibility(View.GONE);
					imgMyHomeHeadMoreLabel.setClickable(false);
					llMyHomeHeadInfo.setClickable(false);
				}
				break;
			// 无网络
			case HttpStatus.SC_OK:
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Runs on a worker thread and reads the username from the spf1 preferences, then hands the
	 * consultant (possibly null) to GET_CONSULTANT_SUCCESS.
	 */
	Runnable getConsultantRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				ConsultantUser consultantUser = WarmApplication.webInterface.getConsultantByUserName(FileUtils.getMessage(WarmApplication.spf1,Constant.mUsername));
				Message msg = new Message();
				msg.obj = consultantUser;
				msg.what = GET_CONSULTANT_SUCCESS;
				handler.sendMessage(msg);
			}else{
				handler.sendEmptyMessage(HttpStatus.SC_OK);
			}
		}
	};

	/**
	 * Started once per tap on the check-version row, so each tap yields its own dialog or toast.
	 */
	Runnable checkVersionRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				VersionInfo versionInfo = WarmApplication.webInterface.checkVersion();
				Message msg = new Message();
				msg.what = checkVersionSuccess;
				msg.obj = versionInfo;
				handler.sendMessage(msg);
			}else{
				handler.sendEmptyMessage(HttpStatus.SC_OK);
			}

		}
	};
	/** 昵称 */
	private TextView nickNameText;

	//性别图标
	private ImageView sexImage;
	private RelativeLayout myInfoRL;
	private RelativeLayout checkVersionRL;
	private RelativeLayout aboutRL;
	private RelativeLayout joinUsRL;
	private RelativeLayout contactUsRL;

	private LinearLayout joinUsLL;

	/**获取用户信息**/
	Runnable getUserRunnable = new Runnable() {

		// Reads the username through the one-argument getMessage overload, not the spf1 one, and
		// posts the result under GET_USER_SUCCESS.
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				User user = WarmApplication.webInterface.getOtherInfo(FileUtils.getMessage(Constant.mUsername));
				Message msg = new Message();
				msg.what = GET_USER_SUCCESS;
				msg.obj = user;
				handler.sendMessage(msg);
			}else{
				handler.sendEmptyMessage(HttpStatus.SC_OK);
			}
		}
	};
	/** 等级标题 */
	private TextView tvLevelTitle;
	private TextView tvPrivateText;
	/**
	 * Held in a field so that the dismiss listener can query isOk() on the same dialog instance it
	 * was attached to.
	 */
	private PrivateMessageDialog privateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Set first because the handler, the Runnables and the click handlers all read context.
		this.context = this;

		setContentView(R.layout.my_home);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		centerTitle = (TextView) findViewById(R.id.center_title);
		image = (ImageView) findViewById(R.id.image);
		sexImage = (ImageView) findViewById(R.id.sex_img);
		nickNameText = (TextView) findViewById(R.id.nick_name_text);
		myInfoRL = (RelativeLayout) findViewById(R.id.my_info_rl);
		checkVersionRL = (RelativeLayout) findViewById(R.id.check_version_rl);
		aboutRL = (RelativeLayout) findViewById(R.id.about_rl);
		joinUsRL = (RelativeLayout) findViewById(R.id.join_us_rl);
		contactUsRL = (RelativeLayout) findViewById(R.id.contact_us_rl);
		joinUsLL = (LinearLayout) findViewById(R.id.join_us_ll);
		tvLevelTitle = (TextView) findViewById(R.id.tvLevelTitle);
		tvPrivateText = (TextView) findViewById(R.id.tvPrivateText);
		llMyHomeHeadInfo = (LinearLayout) findViewById(R.id.llMyHomeHeadInfo);
		imgMyHomeHeadMoreLabel = (ImageView) findViewById(R.id.imgMyHomeHeadMoreLabel);

		centerTitle.setText(context.getResources().getText(R.string.home_page));
		backLL.setOnClickListener(this);
		image.setOnClickListener(this);
		myInfoRL.setOnClickListener(this);
		checkVersionRL.setOnClickListener(this);
		aboutRL.setOnClickListener(this);
		joinUsRL.setOnClickListener(this);
		contactUsRL.setOnClickListener(this);

		// The user fetch always starts. The consultant fetch depends on the stored flag, and
		// "true".equals also yields false when the value is null.
		new Thread(getUserRunnable).start();
		if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant))) {
			new Thread(getConsultantRunnable).start();
		}

		tvPrivateText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				privateDialog = new PrivateMessageDialog(MyHomeActivity.this, R.style.shareDialog);
				// Not cancelable, so the back key or an outside touch does not close it.
				privateDialog.setCancelable(false);
				privateDialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (privateDialog.isOk()) {
							// The "privatetext" preference is written as "1" only when the dialog
							// reports acceptance, and dismissing otherwise leaves it unchanged.
							FileUtils.addMessage(WarmApplication.spf1, "privatetext", "1");
						}
					}
				});
				privateDialog.show();
			}
		});
	}

	/**
	 * Fills the header from stored preferences only, without a network call. Non-consultants also
	 * see the join-us block and can tap the nickname to edit it.
	 */
	private void initUserInfo() {
		if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant))){//判断是否为咨询师
			joinUsLL.setVisibility(View.GONE);
		} else {
			joinUsLL.setVisibility(View.VISIBLE);
			nickNameText.setOnClickListener(this);
		}
		// The stored photo value is a path appended to WebImplement.BASE_URL.
		ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + FileUtils.getMessage(WarmApplication.spf1, Constant.photo), image);
		if (StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.sex))) {
			// Any stored value other than "M" shows the female icon, and an empty value hides the
			// icon.
			if (FileUtils.getMessage(WarmApplication.spf1, Constant.sex).equals("M")){
				sexImage.setImageResource(R.drawable.man_img);
			} else{
				sexImage.setImageResource(R.drawable.women_img);
			}
		} else {
			sexImage.setVisibility(View.GONE);
		}
		nickNameText.setText(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName));
	}

	//TextView的生成和设置
	private TextView getLabelTextView(String string, int paddingRight){
		// Builds one label chip: wrap-content size, the given right margin, 12dp by 1.5dp padding,
		// and white 11sp text. The caller sets its rounded colored background.
		TextView tv = new TextView(context);

		LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paras.setMargins(0, 0, paddingRight, 0);

		tv.setPadding(AppUtils.dp2px(context, 12), AppUtils.dp2px(context, 1.5f),
				AppUtils.dp2px(context, 12), AppUtils.dp2px(context, 1.5f));
		tv.setLayoutParams(paras);
		tv.setText(string);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(11);
		return tv;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 19900 with RESULT_OK sets the static CheckVersionDialog.install flag.
		// Other results are ignored.
		if (resultCode == RESULT_OK && requestCode == 19900){
			CheckVersionDialog.install = true;
		}
	}

	@Override
	public void onClick(View v) {
		// A single dispatcher for all rows registered in onCreate and for the nickname, which
		// initUserInfo registers only for non-consultants.
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.image:
			startActivity(new Intent(context, ChangePhotoActivity1.class));
			break;
		case R.id.nick_name_text:
			Intent countrIntent1 = new Intent(context, ChangeNickNameActivity.class);
			countrIntent1.putExtra("flag", 0);
			countrIntent1.putExtra("str", nickNameText.getText().toString().trim());
			startActivity(countrIntent1);
			break;
		case R.id.my_info_rl:
			// The stored consultant flag chooses which profile editor opens.
			Intent my_info_rl = ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant)) ?
					new Intent(context, UserInfoConsultantActivity.class) : new Intent(context, UserInfoUserActivity.class));
			startActivity(my_info_rl);
			break;
		case R.id.check_version_rl:
			new Thread(checkVersionRunnable).start();
			break;
		case R.id.about_rl:
			Intent intent = new Intent(context, WebviewActivity.class);
			intent.putExtra("title", context.getResources().getString(R.string.about));
			// The version name is passed as a query parameter, giving, for example, aboutUs +
			// "?version=2.1".
			intent.putExtra("url", Constant.aboutUs + "?version="+ SystemUtils.getAppVersionName());
			context.startActivity(intent);
			break;
		case R.id.join_us_rl:
			Intent joinUs = new Intent(context, WebviewActivity.class);
			joinUs.putExtra("title", context.getResources().getString(R.string.join_us));
			joinUs.putExtra("url", Constant.joinUs);
			context.startActivity(joinUs);
			break;
		case R.id.contact_us_rl:
			Intent contactUs = new Intent(context, WebviewActivity.class);
			contactUs.putExtra("title", context.getResources().getString(R.string.contact_us));
			contactUs.putExtra("url", WebImplement.HTTPS_BASE_URL + "/warm/home/home.html?isEntry=1");
			context.startActivity(contactUs);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading here makes edits made in the nickname or photo screens appear on return.
		initUserInfo();
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics library can time the page session.
		MobclickAgent.onPause(context);
	}

}
