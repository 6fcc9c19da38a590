/*
 * Bottom logout sheet. onCreate starts a background lookup of the stored user's UserFlag and shows
 * full-width Cancel and Logout buttons. Logout wipes stored user data, badges, notifications and
 * the voice login, then shows a progress dialog. A worker thread then asks webInterface for a user
 * and, when that user's login succeeds, saves the credentials again. Workers report back through
 * handler by message code: getUserSuccess posts device info, opens LoginActivity and broadcasts
 * outLoginSuccess, while 100 and 200 only hide the progress dialog.
 */
package com.renritor.warmapp.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.LoginActivity;
import com.renritor.warmapp.entity.UserFlag;
import com.renritor.warmapp.helper.AgoraVoiceHelper;
import com.renritor.warmapp.helper.WarmImHelper;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.pelleria.lib.util.entity.user.User;

/**
 * 退出登录对话框
 * 
 */
public class OutLoginDialog extends Dialog implements android.view.View.OnClickListener {
	private Context context;
	private Button cancelButton;
	private Button outLoginButton;

	/**
	 * Created in onCreate. It is shown on logout and dismissed by every handler case except
	 * getUserFlagSuccess.
	 */
	private CustomProgressDialog p;
	
	/**
	 * Codes 1 and 2 must stay distinct from the literals 100 (no user) and 200 (no network) that
	 * handler also receives.
	 */
	private final int getUserFlagSuccess = 1;
	
	private final int getUserSuccess = 2;

	public OutLoginDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		p = AppUtils.createDialog(context);
		// The flag lookup queries dbManager off the main thread. Its result is handled in the
		// getUserFlagSuccess case.
		new Thread(getUserFlagRunnable).start();
		setContentView(R.layout.out_login);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		// Uses the full screen width, is anchored at the bottom and animates with share_animation.
		wl.width =  ((Integer) SystemUtils.getWidthAndHeight(context).get(0)).intValue();
		window.setAttributes(wl);
		window.setWindowAnimations(R.style.share_animation);
		cancelButton = (Button) findViewById(R.id.out_cancel);
		outLoginButton = (Button) findViewById(R.id.out_login);
		cancelButton.setOnClickListener(this);
		outLoginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.out_cancel:
				this.dismiss();
				break;
			case R.id.out_login:
				dismiss();
				// Stored user fields are emptied here, before getUserRunnable starts, so later
				// reads of mUsername see the cleared value.
				clearUserInfo();
				// IndexActiviy exposes these views as static fields, and each one is null-checked
				// so logout proceeds when any of them is unset.
				if(IndexActiviy.layoutMessageAndTV!=null){
					AppUtils.hideBadge(getContext(), IndexActiviy.layoutMessageAndTV);
				}
				if(IndexActiviy.dreamCountTV!=null){
					IndexActiviy.dreamCountTV.setVisibility(View.GONE);
				}
				if(IndexActiviy.slideCountTV!=null){
					IndexActiviy.slideCountTV.setVisibility(View.GONE);
				}
				//退出登录的时候清除通知栏通知数据
				NotificationManager manager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes every notification this app has posted, not only chat ones.
				manager.cancelAll();
				
				FileUtils.addMessage(WarmApplication.spf1, Constant.isLoginEMChatSuccess, "");//登录环信成功
				AgoraVoiceHelper.getInstance().logoutVoice();//退出声网登录
				// Stays visible until handler receives 100, 200 or getUserSuccess from
				// getUserRunnable.
				p.show();
				new Thread(getUserRunnable).start();
				break;
		}
	}
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread constructing
	 * the dialog. That is what makes the view and activity calls in handleMessage valid for
	 * messages sent by worker threads.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				p.dismiss();
				break;
			case 200:
				p.dismiss();
				break;
			// A null uf means no UserFlag row matched the stored username, so a new one with
			// slideCount 0 is inserted. This runs only after getUserFlagRunnable has assigned uf.
			case getUserFlagSuccess:
				if(uf==null){
					uf=new UserFlag();
					uf.setUserName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
					uf.setSlideCount(0);
					WarmApplication.dbManager.addUserFlag(uf);
				}
				break;
			// Only this case leaves the screen. The device report runs on its own thread,
			// LoginActivity is started, and outLoginSuccess is broadcast.
			case getUserSuccess:
				p.dismiss();
				postChannel();
				// 跳转到登录界面
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				// 发送退出登录广播
				Intent intent2=new Intent(Constant.outLoginSuccess);
				context.sendBroadcast(intent2);
				
				break;
			}
		}
	};
	/**
	 * Runs on a worker thread after Logout is tapped. Without a network it sends 200, and when
	 * getUser returns null it sends 100. With a user it sends getUserSuccess whether or not the
	 * login returned "true".
	 */
	Runnable getUserRunnable=new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// 开始申请登录
				User u = WarmApplication.webInterface.getUser();
				if (u != null) {
					String suc = WarmApplication.webInterface.login(u.getUsername(), u.getPassword());
					// Only the exact string "true" counts as success. On success, login flags are
					// reset, user details are fetched, and the username and password are stored
					// again.
					if ("true".equals(suc)) {
						loginClearUserInfo();// 清除登录页面需要清楚的信息
						WarmApplication.webInterface.getUserInfo();// 获取个人详细信息
						// 保存登录密码
						FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, u.getUsername());
						FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, u.getPassword());
					}
					handler.sendEmptyMessage(getUserSuccess);
				} else {
					handler.sendEmptyMessage(100);
				}
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};
	/**
	 * Assigned on getUserFlagRunnable's worker thread and read in the getUserFlagSuccess case.
	 */
	private UserFlag uf;
	Runnable getUserFlagRunnable=new Runnable() {
		@Override
		public void run() {
			uf=WarmApplication.dbManager.findUserFlagByUserName(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
			handler.sendEmptyMessage(getUserFlagSuccess);
		}
	};
	

	/**
	 * Sends the device, OS, version and channel strings once, and does nothing when there is no
	 * network.
	 */
	class PostChannelThread extends Thread {
		private String device;
		private String os;
		private String version;
		private String channel;

		public PostChannelThread(String device, String os, String version, String channel) {
			this.device = device;
			this.os = os;
			this.version = version;
			this.channel = channel;
		}

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				WarmApplication.webInterface.postChannel(device, os, version, channel);
			}
		}
	}

	/**
	 * 登录后清除的登录信息
	 */
	public static void loginClearUserInfo() {
		// Empties the first-slide and ids entries and sets both refresh flags to "true" so the
		// home page and consultant list reload.
		FileUtils.addMessage(WarmApplication.spf1, Constant.isFirstInSlide, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.ids, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.isRefrashIndex, "true");//登录过后应该让主页刷新
		FileUtils.addMessage(WarmApplication.spf1, Constant.isRefrashConsultantList, "true");//登录过后应该让消息刷新
		FileUtils.addMessage(WarmApplication.spf1, Constant.chatIsOutLogin, "");//清除聊天界面退出登录的标签
	}

	/**
	 * 退出登录清除用户信息
	 */
	public static void clearUserInfo() {
		// Overwrites each key with an empty string rather than removing it. The refresh flags are
		// set to "true" as in loginClearUserInfo, and the WarmImHelper singleton's token and
		// username are also emptied.
		FileUtils.addMessage(WarmApplication.spf1, Constant.token, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.mUsername, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.lastLoginTime, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.currentLoginTime, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.registName, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.nickName, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.photo, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.model, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.age, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.sex, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.phone, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.email, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.descr, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.indexTime, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.isFirstInSlide, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.isContentTester, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.isConsultant, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.thirdId, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.messageCount, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.slideIsNew, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.userState, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.HXpwd, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.isRefrashIndex, "true");//让主页刷新
		FileUtils.addMessage(WarmApplication.spf1, Constant.isRefrashConsultantList, "true");//让消息刷新
		FileUtils.addMessage(WarmApplication.spf1, Constant.chatIsOutLogin, "");//清除聊天界面退出登录的标签
		FileUtils.addMessage(WarmApplication.spf1, Constant.YZBUserName, "");
		FileUtils.addMessage(WarmApplication.spf1, Constant.YZBPwd, "");
		WarmImHelper.getInstance().setToken("");
		WarmImHelper.getInstance().setUsername("");
	}

	/**
	 * 向服务器传输客户端设备等信息
	 */
	private void postChannel() {
		// For example, manufacturer "Acme" and model "X1" give "Acme-X1", and release "10" gives
		// "ANDROID10" with no separator.
		String device = Build.MANUFACTURER + "-" + Build.MODEL;
		String os = "ANDROID" + Build.VERSION.RELEASE;
		String version = SystemUtils.getAppVersionName();
		String channel = SystemUtils.getChannel(context);
		new PostChannelThread(device, os, version, channel).start();
	}
}
