/*
 * Signs a user in either with a phone number or email plus a password, or through a
 * social-platform authorization, and then updates the stored account state. A click validates the
 * input and starts a worker Runnable. Each Runnable calls WarmApplication.webInterface off the
 * main thread and reports to handler with a message code: 1, 2 or 3 for the three outcomes, 100
 * for a failed request and 200 for no network. On the main thread, handler dismisses the progress
 * dialog, broadcasts Constant.loginSuccess, and then either closes the screen or handles a deleted
 * account. The fields thirdName, thirdId, nickNameStr and photoStr are filled by listener before
 * thirdLoginRunnable reads them.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebClient;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.OutLoginDialog;
import com.renritor.warmapp.dialog.UserDeletedDialog;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.ImageUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.pelleria.lib.util.entity.user.User;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

@SuppressLint("NewApi") public class LoginActivity extends Activity implements View.OnClickListener{

	private Context context;
	
	private EditText userNameET;
	private EditText passWordET;
	private Button loginRegistButton;
	private Button forgetPassWordButton;
	private Button loginButton;
	
	private LinearLayout sinaLL;
	private LinearLayout weixinLL;
	private LinearLayout qqLL;
	
	private String userNameStr;
	private String passWordStr;
	private Intent intent;
	/**
	 * Read from the launching intent in onCreate; when true, a successful login reopens
	 * IndexActiviy with NEW_TASK and CLEAR_TOP after this activity finishes.
	 */
	private boolean isTurnToIndex = false;
	
	private boolean bonusLogin = false;
	
	private CustomProgressDialog progressDialog;
	/**
	 * Message codes shared by the worker Runnables and handler; the failure codes 100 and 200 are
	 * written as plain numbers rather than fields.
	 */
	private final int loginSuccess = 1;
	private final int thirdLoginSuccess = 2;
	private final int thirdRegistSuccess = 3;
	
	
    private String thirdName;//第三方平台标识
    private String thirdId;//第三方平台id
    private String nickNameStr;//昵称
    private String photoStr;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){ 
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case loginSuccess:
				Intent loginSuccessIntent = new Intent(Constant.loginSuccess);
				sendBroadcast(loginSuccessIntent);
				if (progressDialog != null && progressDialog.isShowing() && !LoginActivity.this.isFinishing()) {
					progressDialog.dismiss();
				}
				
				// msg.obj carries the last server result string, and only the exact text "true"
				// counts as success; any other string, such as an error returned by getUserInfo
				// after a good login, is shown to the user as is.
				String jsonResult = (String) msg.obj;
				if ("true".equals(jsonResult)) {
					// The user state is read from spf1 after getUserInfo has run on the worker.
					// When it equals the deleted marker, the local user data is cleared, the badge
					// and counters on IndexActiviy are hidden if those views exist, and
					// getUserRunnable tries a fresh login in the background.
					if(Constant.userStateDeleted.equals(FileUtils.getMessage(WarmApplication.spf1, Constant.userState))){
						OutLoginDialog.clearUserInfo();
						if(IndexActiviy.layoutMessageAndTV != null){
							AppUtils.hideBadge(LoginActivity.this, IndexActiviy.layoutMessageAndTV);
						}
						if(IndexActiviy.dreamCountTV != null){
							IndexActiviy.dreamCountTV.setVisibility(View.GONE);
						}
						if(IndexActiviy.slideCountTV != null){
							IndexActiviy.slideCountTV.setVisibility(View.GONE);
						}
						
						//清空notification
						NotificationManager notyManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE); 
						// Removes every notification this app has posted, so none from the
						// previous account remain visible.
						notyManager.cancelAll();
						
						new Thread(getUserRunnable).start();
						
						Dialog userDeletedDialog = new UserDeletedDialog(context, R.style.shareDialog,
								context.getResources().getString(R.string.user_deleted),
								Constant.userStateDeleted,false);
						// The dialog is shown only while the activity is alive, because showing it
						// on a finishing activity's window can fail.
						if (! LoginActivity.this.isFinishing()) {
							userDeletedDialog.show();
						}
					}else{
						// For a normal account, YZB data is fetched if needed, login info is
						// reset, the typed password is kept, and the screen closes; the jump to
						// IndexActiviy still works after finish() because it only uses context to
						// start an activity.
						getYZBUserInfo();
						OutLoginDialog.loginClearUserInfo();
						FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, passWordStr);
						checkCompanyMember();
						finish();
						if(isTurnToIndex){
							Intent backIndexIntent = new Intent(context,IndexActiviy.class);
							backIndexIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(backIndexIntent);
						}
					}
					
					
				}else{
					StringUtils.makeText(context, jsonResult);
				}
				break;
			// Social login ignores msg.obj and stores thirdId instead of a password; the
			// deleted-user branch matches the loginSuccess case, but here the broadcast is sent
			// after the dialog is dismissed.
			case thirdLoginSuccess:
				if (progressDialog != null && progressDialog.isShowing() && !LoginActivity.this.isFinishing()) {
					progressDialog.dismiss();
				}
				//登录成功
				//发送登录成功广播
				Intent loginIntent2 = new Intent(Constant.loginSuccess);
				sendBroadcast(loginIntent2);
				if(Constant.userStateDeleted.equals(FileUtils.getMessage(WarmApplication.spf1, Constant.userState))){
					OutLoginDialog.clearUserInfo();
					if(IndexActiviy.layoutMessageAndTV != null){
						AppUtils.hideBadge(LoginActivity.this, IndexActiviy.layoutMessageAndTV);
					}
					if(IndexActiviy.dreamCountTV != null){
						IndexActiviy.dreamCountTV.setVisibility(View.GONE);
					}
					if(IndexActiviy.slideCountTV != null){
						IndexActiviy.slideCountTV.setVisibility(View.GONE);
					}
					
					//清空notification
					NotificationManager notyManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE); 
					notyManager.cancelAll();
					
					new Thread(getUserRunnable).start();
					
					Dialog userDeletedDialog = new UserDeletedDialog(context, R.style.shareDialog,
							context.getResources().getString(R.string.user_deleted),
							Constant.userStateDeleted,false);
					if (! LoginActivity.this.isFinishing()) {
						userDeletedDialog.show();
					}
				}else{
					getYZBUserInfo();
					FileUtils.addMessage(WarmApplication.spf1, Constant.thirdId, thirdId);
					OutLoginDialog.loginClearUserInfo();
					finish();
					if(isTurnToIndex){
						Intent backIndexIntent = new Intent(context,IndexActiviy.class);
						backIndexIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(backIndexIntent);
					}
				}
				
				
				break;
			// A newly registered social account goes to NickNameActivity with the nickname from
			// the platform profile, and isTurnToIndex is not consulted on this path.
			case thirdRegistSuccess:
				if (progressDialog != null && progressDialog.isShowing() && !LoginActivity.this.isFinishing()) {
					progressDialog.dismiss();
				}
				FileUtils.addMessage(WarmApplication.spf1, Constant.thirdId, thirdId);
				OutLoginDialog.loginClearUserInfo();
				
				Intent intent = new Intent(context,NickNameActivity.class);
				intent.putExtra("nickName", nickNameStr);
				startActivity(intent);
				finish();
				break;
			// Sent by every Runnable when NetUtils reports no connection.
			case 200:
				if (progressDialog != null && progressDialog.isShowing() && !LoginActivity.this.isFinishing()) {
					progressDialog.dismiss();
				}
				StringUtils.makeText(context, getResources().getString(R.string.no_net));
				break;
			// Sent by thirdLoginRunnable when registration or the login after it fails.
			case 100:
				if (progressDialog != null && progressDialog.isShowing() && !LoginActivity.this.isFinishing()) {
					progressDialog.dismiss();
				}
				StringUtils.makeText(context, getResources().getString(R.string.error));
				break;
			}
			
		}
	};
	
	/**
	 * Started from onClick after validation. A successful login is followed by getUserInfo, and
	 * the newest result string goes to handler under loginSuccess, so handler alone decides
	 * success by comparing it with "true".
	 */
	Runnable loginRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {// 网络连接
				Message msg = new Message();
				msg.what = loginSuccess;
				String jsonResult = WarmApplication.webInterface.login(userNameStr, passWordStr);
				if("true".equals(jsonResult)){
					String userInfoResult = WarmApplication.webInterface.getUserInfo();
					if ("true".equals(userInfoResult)) {
						msg.obj = userInfoResult;
						handler.sendMessage(msg); // 发送消息
					}else{
						msg.obj = userInfoResult;
						handler.sendMessage(msg); // 发送消息
					}
				}else{
					msg.obj = jsonResult;
					handler.sendMessage(msg); // 发送消息
				}
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};
	
	/**
	 * Tries to log in with thirdId and no password; on failure, it treats the account as new,
	 * calls fakeRegist with the stored mUsername, thirdId and thirdName, and logs in again. After
	 * that second login, the avatar at photoStr is downloaded to the app folder on external
	 * storage and uploaded through finishPhoto. It sends code 2 for an existing account, 3 for a
	 * new one, and 100 or 200 on failure.
	 */
	Runnable thirdLoginRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(NetUtils.checkNetworkConnection(context)){
				String thirdLoginResult = WarmApplication.webInterface.login(thirdId, null);
				if("true".equals(thirdLoginResult)){
					WarmApplication.webInterface.getUserInfo();
					handler.sendEmptyMessage(thirdLoginSuccess);
				}else{
					//第三方登录账号不存在，注册
					String thirdregistResult = WarmApplication.webInterface.fakeRegist(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername), null, null, true, thirdId, thirdName, null);
					if("true".equals(thirdregistResult)){
						//注册成功，登录
						String thirdLoginResult2 = WarmApplication.webInterface.login(thirdId, null);
						if("true".equals(thirdLoginResult2)){
							//登录成功
							WarmApplication.webInterface.getUserInfo();
							//下载头像
							WebClient.downLoadFile(photoStr, 
									FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.photoFile + "/", Constant.photoName);
							// The upload is skipped when the download left no file, so a missing
							// avatar does not block registration or the thirdRegistSuccess
							// message.
							if(FileUtils.fileIsExit(FileUtils.getSDPath() + "/" 
										+ Constant.warmFile + "/" + Constant.photoFile + "/" + Constant.photoName)){
								
								// The saved image is decoded into a Bitmap and sent as a Base64
								// string together with the stored username.
								WarmApplication.webInterface.finishPhoto(
										FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername),
										ImageUtils.Bitmap2StrByBase64(
												ImageUtils.getDiskBitmap(FileUtils.getSDPath() + "/" 
														+ Constant.warmFile + "/" + Constant.photoFile + "/" + Constant.photoName)));
							}
							handler.sendEmptyMessage(thirdRegistSuccess);
						}else{
							handler.sendEmptyMessage(100);
						}
					}else{
						handler.sendEmptyMessage(100);
					}
				}
			}else{
				handler.sendEmptyMessage(200);
			}
		}
	};
	
	/**
	 * Started only from the deleted-user branch of handler. It fetches a user from the server and,
	 * if logging in with those credentials succeeds, refreshes user info, saves the new username
	 * and password to spf1, and posts device channel data. Every failure is silent, and no message
	 * reaches handler.
	 */
	Runnable getUserRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(NetUtils.checkNetworkConnection(context)){
				
				User user = WarmApplication.webInterface.getUser();
				if(user != null){
					String loginResult = WarmApplication.webInterface.login(user.getUsername(), user.getPassword());
					if("true".equals(loginResult)){
						//登录成功
						WarmApplication.webInterface.getUserInfo();
						FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, user.getUsername());
						FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, user.getPassword());
						postChannel();
					}
				}
				
			}
		}
	};
	
	/**
	 * Fetches YZB data for the stored username; the result is not read here.
	 */
	Runnable getYZBPwdRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(NetUtils.checkNetworkConnection(context)){
				//以账户用户名为参数拉取YZB用户信息
				String mUserName = FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername);
				WarmApplication.webInterface.getYZBUserInfo(mUserName);
			}
		}
	};
	
    /**
     * Receives the UMShareAPI authorization callbacks started by the three platform rows in
     * onClick.
     */
    private UMAuthListener listener =new UMAuthListener() {
		
		/**
		 * @desc 授权开始的回调
		 * @param platform 平台名称
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {
			StringUtils.makeText(LoginActivity.this, "开始授权");
		}
		
		/**
		 * @desc 授权完成的回调
		 * 
		 * @param platform 平台名称
		 * @param action 行为序号
		 * @param data 用户资料返回
		 */
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// tpName stays empty for any platform other than the three listed.
			String tpName = "";
			switch (platform) {
				case QQ:
					tpName = Constant.QQ;
					break;
				case WEIXIN:
					tpName = Constant.weixin;
					break;
				case SINA:
					tpName = Constant.sina;
					break;
			}
			
			if(data != null) {
				thirdName = tpName;
				String tempOpenId = "";
				
				// Copies profile values into the fields that thirdLoginRunnable and the
				// thirdRegistSuccess case read later; a key missing from the map leaves that field
				// holding its earlier value.
				for(String keyStr:data.keySet()){
					if ("uid".equals(keyStr)) {
						thirdId = data.get("uid");
					}
					if ("name".equals(keyStr)) {
						nickNameStr = data.get("name");
					}
					if ("iconurl".equals(keyStr)) {
						photoStr = data.get("iconurl");
					}
					if ("openid".equals(keyStr)) {
						tempOpenId = data.get("openid");
					}
					
				}
				//有openid时优先使用openid作为第三方id
				if (tempOpenId != null && !tempOpenId.equals("")) {
					thirdId = tempOpenId;
				}
				// Every path in thirdLoginRunnable sends a code that dismisses this dialog.
				progressDialog.show();
				new Thread(thirdLoginRunnable).start();
			}else {
				// A null profile map only logs the action code; no dialog is shown and no login
				// starts.
				WLOG.d("发生错误：" + action); 
			}
		}
		
		/**
		 * @desc 授权失败的回调
		 * 
		 * @param platform 平台名称
		 * @param action 行为序号
		 * @param t 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			StringUtils.makeText(LoginActivity.this, "授权错误");
		}
		
		/**
		 * @desc 授权取消的回调
		 * 
		 * @param platform 平台名称
		 * @param action 行为序号
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			StringUtils.makeText(LoginActivity.this, "用户取消授权");
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		intent = getIntent();
		if (intent != null) {
			isTurnToIndex = intent.getBooleanExtra("isTurnToIndex", false);
		}
		
		// Created before any click can show it, since both login paths call progressDialog.show()
		// without a null check.
		progressDialog = AppUtils.createDialog(context);
		
		setContentView(R.layout.login);
		
		userNameET = (EditText) findViewById(R.id.usernameET);
		passWordET = (EditText) findViewById(R.id.passwordET);
		loginRegistButton = (Button) findViewById(R.id.login_regist_button);
		forgetPassWordButton = (Button) findViewById(R.id.forget_password_button);
		loginButton = (Button) findViewById(R.id.login_button);
		sinaLL = (LinearLayout) findViewById(R.id.sina_LL);
		weixinLL = (LinearLayout) findViewById(R.id.weixin_LL);
		qqLL = (LinearLayout) findViewById(R.id.qq_LL);
		
		loginRegistButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgetPassWordButton.setOnClickListener(this);
		sinaLL.setOnClickListener(this);
		weixinLL.setOnClickListener(this);
		qqLL.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_regist_button:
			Intent turnToregistIntent = new Intent(LoginActivity.this, RegistActivity.class);
			startActivity(turnToregistIntent);
			finish();
			break;
		case R.id.forget_password_button:
			Intent turnToForgetIntent = new Intent(LoginActivity.this, ForgetPassWordActivity.class);
			startActivity(turnToForgetIntent);
			finish();
			break;
		case R.id.login_button:
			// Checks run in order: empty username, then phone format if the name is all digits or
			// email format otherwise, then empty password, then password format. The first failing
			// check shows its message and sends no request; for example, "abc" fails matchEmail
			// before the password is looked at.
			userNameStr = userNameET.getText().toString().trim();
			passWordStr = passWordET.getText().toString().trim();
			
			if (StringUtils.isNotNull(userNameStr)) {
				if (StringUtils.isNumber(userNameStr)) {
					if (!StringUtils.matchPhone(userNameStr)) {
						StringUtils.makeText(context, getResources().getString(R.string.phone_form_error));
						return;
					}
				}else {
					if (!StringUtils.matchEmail(userNameStr)) {
						StringUtils.makeText(context, getResources().getString(R.string.email_form_error));
						return;
					}
				}
				
				if (StringUtils.isNotNull(passWordStr)) {
					if (StringUtils.matchPassword(passWordStr)) {
						progressDialog.show();
						new Thread(loginRunnable).start();
					}else {
						StringUtils.makeText(context, getResources().getString(R.string.password_error));
					}
				}else {
					StringUtils.makeText(context, getResources().getString(R.string.password_null));
				}
			}else {
				StringUtils.makeText(context, getResources().getString(R.string.username_null));
			}
			
			break;
		case R.id.sina_LL:
			// Starts authorization for the tapped platform; the outcome arrives in listener, with
			// onActivityResult forwarding results to UMShareAPI.
			UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, listener);
			break;
		case R.id.weixin_LL:
			UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, listener);
			break;
		case R.id.qq_LL:
			UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, listener);
			break;
		}
	}

	
	/**
	 * 拉取用户对应的YZB用户信息
	 */
	private void getYZBUserInfo(){
		
		//咨询师缺少YZB用户名或密码时拉取
		if("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant))){
			// A background fetch starts only when the stored YZB name or password is empty; a
			// consultant with both values keeps them unchanged.
			String yzbUserIdStr = FileUtils.getMessage(WarmApplication.spf1, Constant.YZBUserName);
			String yzbUserPwdStr = FileUtils.getMessage(WarmApplication.spf1, Constant.YZBPwd);
			if (StringUtils.isNotNull(yzbUserIdStr) && StringUtils.isNotNull(yzbUserPwdStr)) {
			}else{
				new Thread(getYZBPwdRunnable).start();
			}
			
		}
	}
	
	private void postChannel(){
		// Builds device as manufacturer-model and os as "ANDROID" plus the release, so a release
		// of "9" gives "ANDROID9".
		String device = Build.MANUFACTURER + "-" + Build.MODEL;
		String os = ("ANDROID" + android.os.Build.VERSION.RELEASE);
		String version = SystemUtils.getAppVersionName();
		String channel = SystemUtils.getChannel(context);
		new PostChannelThread(device, os, version, channel).start();
	}

	
	/**
	 * Holds values captured on the calling thread and posts them only when a network connection
	 * exists; no result is reported back.
	 */
	class PostChannelThread extends Thread{
		private String device;
		private String os;
		private String version;
		private String channel;
		
		public PostChannelThread(String device,String os,String version,String channel){
			this.device = device;
			this.os = os;
			this.version = version;
			this.channel = channel;
		}

		@Override
		public void run() {
			if(NetUtils.checkNetworkConnection(context)){
				WarmApplication.webInterface.postChannel(device,os,version,channel);
			}
		}
	}
	
	private void checkCompanyMember() {
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking; the onResume and onPause calls must stay paired for every
		// screen.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}


	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
        // 将授权结果交给UMShareAPI处理
         UMShareAPI.get(this).onActivityResult(arg0, arg1, arg2);
           }
	
}
