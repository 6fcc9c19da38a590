/*
 * Shows a bottom sheet that confirms logout. On confirm it wipes the stored session and profile
 * keys in spf1, opens LoginActivity and finishes the host Activity. It also starts
 * getUserRunnable, which asks webInterface for a user; if one comes back and login succeeds, it
 * writes that user's name and password back into spf1 and registers the push alias. The two static
 * methods reset preference keys to empty strings and can be called without a dialog instance, and
 * loginClearUserInfo resets a smaller set than clearUserInfo.
 */
package com.renritor.warmapp.wight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.LoginActivity;
import com.renritor.warmapp.activity.MainActivity;
import com.pelleria.lib.util.entity.user.User;
import com.renritor.warmapp.util.Util;

public class OutLoginDialog extends Dialog implements android.view.View.OnClickListener{
	
	private Context context;
	private Button cancelButton,outLoginButton;
	
	public OutLoginDialog(Context context, int theme){
		super(context, theme);
		this.context = context;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.out_login);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = (Integer) Util.getWidthAndHeight(context).get(0);
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.share_animation);  //设置窗口弹出动画
		
		cancelButton = (Button) findViewById(R.id.out_cancel);
		outLoginButton = (Button) findViewById(R.id.out_login);
		
		cancelButton.setOnClickListener(this);
		outLoginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.out_cancel:
			dismiss();
			break;
			
		case R.id.out_login:
			// The dialog is dismissed first, while the host Activity is still alive.
			dismiss();
			
			// This runs synchronously on the UI thread, so the keys are already empty when
			// getUserRunnable starts and may then refill the username and password.
			clearUserInfo();
			
			new Thread(getUserRunnable).start();
			
			// 注销并跳转登录页面
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			((Activity) context).finish();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 退出登录后添加自动登录   
	 */
	Runnable getUserRunnable = new Runnable() {

		@Override
		public void run() {
			if (Util.checkNetworkConnection(context)) {
				// Any user returned here is logged in again, while a null result leaves the
				// cleared preferences as they are.
				User ui = WarmApplication.webInterface.getUser();
				if (ui != null) {
					String isLogin = WarmApplication.webInterface.login(ui.getUsername(), ui.getPassword());
					// login returns a string, and only the exact text "true" counts as success.
					if ("true".equals(isLogin)) {
						Util.addMessage(WarmApplication.spf1, Constant.mUsername, ui.getUsername());
						Util.addMessage(WarmApplication.spf1, Constant.mPassword, ui.getPassword());
						
						// The alias is "user_" plus the username, for example "user_abc".
						JPushInterface.setAliasAndTags(WarmApplication.applicationContext, "user_" + ui.getUsername(), null, MainActivity.mAliasCallback);
					}
				}
			}
		}
	};
	
	 /******************************************************** 清除数据 ********************************************************/
	
	/** 登录时清除 */
	public static void loginClearUserInfo() {
		// Unlike clearUserInfo, this leaves the session, credential and profile keys untouched and
		// resets only these four.
		Util.addMessage(WarmApplication.spf1, Constant.isFirstInSlide, "");        // 是否第一次进入导航页
		Util.addMessage(WarmApplication.spf1, Constant.isContentTester, "");       // 体验者状态
		Util.addMessage(WarmApplication.spf1, Constant.ids, ""); // 第三方ID
		// This key is set to "true" rather than emptied, so the message-list refresh flag is
		// raised.
		Util.addMessage(WarmApplication.spf1, Constant.isRefrashMessageList, "true");  //是否刷新消息界面的标识
	}
	
	
	/** 清除所有数据 */
	public static void clearUserInfo() {
		// Every key is overwritten with an empty string rather than removed, except
		// isRefrashMessageList, which is set to "true", so readers must treat "" as unset.
		Util.addMessage(WarmApplication.spf1, Constant.getCodeFlag, "");   // 是否已发送验证码
		Util.addMessage(WarmApplication.spf1, Constant.prefix, "");        // 国家码
		Util.addMessage(WarmApplication.spf1, Constant.token, "");         // 通行证
		Util.addMessage(WarmApplication.spf1, Constant.mUsername, "");     // 登录用户名
		Util.addMessage(WarmApplication.spf1, Constant.mPassword, "");     // 登录密码
		Util.addMessage(WarmApplication.spf1, Constant.lastLoginTime, ""); // 最新登录时间
		Util.addMessage(WarmApplication.spf1, Constant.currentLoginTime, "");      // 本次登录时间

		Util.addMessage(WarmApplication.spf1, Constant.registName, "");
		Util.addMessage(WarmApplication.spf1, Constant.nickName, "");     // 昵称
		Util.addMessage(WarmApplication.spf1, Constant.photo, "");        // 头像 photo
		Util.addMessage(WarmApplication.spf1, Constant.model, ""); // 用户模式
		Util.addMessage(WarmApplication.spf1, Constant.age, "");      // 年龄
		Util.addMessage(WarmApplication.spf1, Constant.sex, "");        // 性别
		Util.addMessage(WarmApplication.spf1, Constant.phone, "");
		Util.addMessage(WarmApplication.spf1, Constant.email, "");
		Util.addMessage(WarmApplication.spf1, Constant.descr, "");
		Util.addMessage(WarmApplication.spf1, Constant.indexTime, "");
		
		Util.addMessage(WarmApplication.spf1, Constant.isFirstInSlide, "");        // 是否第一次进入导航页
		Util.addMessage(WarmApplication.spf1, Constant.isContentTester, "");       // 体验者状态
		Util.addMessage(WarmApplication.spf1, Constant.ids, ""); // 第三方ID
		Util.addMessage(WarmApplication.spf1, Constant.thirdId, "");
		
		Util.addMessage(WarmApplication.spf1, Constant.messageCount, "");          //小红点信息数量
		Util.addMessage(WarmApplication.spf1, Constant.isRefrashMessageList, "true");  //是否刷新消息界面的标识
	}
}
