/*
 * Gets the broadcaster an account with the live SDK. onCreate shows a progress dialog and starts a
 * thread that asks the server about this user. handler then logs in with the credentials stored in
 * preferences if the server answered "true" and both are present; otherwise it hides the progress
 * and leaves the form to the user. On the manual path the code request sends an SMS and starts a
 * 60-second countdown, and register chains verifySms, register and login through nested callbacks.
 * Every SDK outcome reaches handler as a message code, and only a successful login fills the three
 * getters before dismissing.
 */
package com.renritor.warmapp.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.telmebex.yzbsdk.IYZBSdk;
import com.telmebex.yzbsdk.YZBSdk;
import com.telmebex.yzbsdk.YZBSdkFactory;

/**
 * 主播还没有易直播账号时弹出。先向服务器查询该用户已登记的易直播账号，有则直接登录；
 * 没有则用手机号 + 短信验证码 + 密码在易直播注册并登录。成功后可取得账号、密码和 sessionId，
 * 由 LiveActivity 保存并登记到服务器；取消或失败时这三项为空。
 */
public class YZBRegistDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private String userName;// 暖心用户名
	private EditText phoneET;
	private EditText codeET;
	private EditText passwordET;
	private Button getCodeButton;
	private Button registButton;
	private Button cancelButton;
	/**
	 * One progress dialog is shared by the automatic lookup and the registration chain; every fail
	 * or loginSuccess message hides it.
	 */
	private CustomProgressDialog p;
	/**
	 * Obtained in onCreate, so onClick and login rely on onCreate having run.
	 */
	private YZBSdk yzbSdk;
	/**
	 * yzbUserName, yzbPWD and sessionId are set together, and only in login's success callback;
	 * they stay null after a cancel or failure.
	 */
	private String yzbUserName;
	private String yzbPWD;
	private String sessionId;
	/**
	 * Seconds left before a new code may be requested; reset to 60 after each successful send.
	 */
	private int getCodeTime = 60;

	/**
	 * These what-codes select the branch in handleMessage.
	 */
	private final int getUserInfoSuccess = 1;
	private final int sendCodeSuccess = 2;
	private final int countDown = 3;
	private final int loginSuccess = 4;
	private final int fail = 5;

	public YZBRegistDialog(Context context, int theme, String userName) {
		super(context, theme);
		this.context = context;
		this.userName = userName;
	}

	public String getYzbUserName() {
		return yzbUserName;
	}

	public String getYzbPWD() {
		return yzbPWD;
	}

	public String getSessionId() {
		return sessionId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yzb_regist_dialog);
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		Window window = getWindow();
		WindowManager.LayoutParams lay = window.getAttributes();
		lay.gravity = Gravity.CENTER;
		int width = (SystemUtils.getWidthAndHeight(context)).get(0);
		lay.width = (int) (width * 0.85);
		window.setAttributes(lay);

		phoneET = (EditText) findViewById(R.id.phone_et);
		codeET = (EditText) findViewById(R.id.code_et);
		passwordET = (EditText) findViewById(R.id.password_et);
		getCodeButton = (Button) findViewById(R.id.get_code_button);
		registButton = (Button) findViewById(R.id.regist_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		getCodeButton.setOnClickListener(this);
		registButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		p = AppUtils.createDialog(context);
		// 与 LiveActivity 取同一个 SDK 实例；错误先交给本对话框，LiveActivity 在关闭后重新设置自己的监听
		yzbSdk = YZBSdkFactory.getInstance().getYZBSdkInstance(context, "YOUR_YZB_APP_ID");
		yzbSdk.setOnErrorListener(errorListener);

		// The progress stays up until the lookup answer reaches handler.
		p.show();
		new Thread(getYZBUserInfoRunnable).start();
	}

	@Override
	public void onClick(View v) {
		// The phone field is read for every button, cancel included.
		String phone = phoneET.getText().toString().trim();
		switch (v.getId()) {
		case R.id.cancel_button:
			dismiss();
			break;
		case R.id.get_code_button:
			if (!StringUtils.isNotNull(phone)) {
				StringUtils.makeText(context, context.getResources().getString(R.string.phone_null));
				return;
			}
			if (!StringUtils.matchPhone(phone)) {
				StringUtils.makeText(context, context.getResources().getString(R.string.phone_form_error));
				return;
			}
			// The button stays disabled until the countdown reaches zero, or until a failure
			// arrives while no countdown is pending.
			getCodeButton.setEnabled(false);
			yzbSdk.requestSms(phone, new YZBSdk.ApiRequestCallBack<String>() {
				@Override
				public void onSuccess(String data) {
					// SDK callbacks only post to handler, so the button text and enabled state
					// change on the handler's thread.
					handler.sendEmptyMessage(sendCodeSuccess);
				}

				@Override
				public void onFailure(String msg) {
					sendFail(msg);
				}

				@Override
				public void onError(String msg) {
					sendFail(msg);
				}
			});
			break;
		case R.id.regist_button:
			final String code = codeET.getText().toString().trim();
			final String password = passwordET.getText().toString().trim();
			if (!StringUtils.isNotNull(phone)) {
				StringUtils.makeText(context, context.getResources().getString(R.string.phone_null));
				return;
			}
			if (!StringUtils.matchPhone(phone)) {
				StringUtils.makeText(context, context.getResources().getString(R.string.phone_form_error));
				return;
			}
			if (!StringUtils.isNotNull(code)) {
				StringUtils.makeText(context, context.getResources().getString(R.string.yzb_code_null));
				return;
			}
			if (!StringUtils.isNotNull(password)) {
				StringUtils.makeText(context, context.getResources().getString(R.string.password_null));
				return;
			}
			// The progress stays up across the whole verify, register and login chain and is
			// hidden only by loginSuccess or fail.
			p.show();
			final String phoneNo = phone;
			// 验证短信 → 注册 → 登录
			yzbSdk.verifySms(phoneNo, code, new YZBSdk.ApiRequestCallBack<String>() {
				@Override
				public void onSuccess(String data) {
					yzbSdk.register(phoneNo, password, new YZBSdk.ApiRequestCallBack<String>() {
						@Override
						public void onSuccess(String data) {
							login(phoneNo, password);
						}

						@Override
						public void onFailure(String msg) {
							sendFail(msg);
						}

						@Override
						public void onError(String msg) {
							sendFail(msg);
						}
					});
				}

				@Override
				public void onFailure(String msg) {
					sendFail(msg);
				}

				@Override
				public void onError(String msg) {
					sendFail(msg);
				}
			});
			break;
		}
	}

	/**
	 * Used both by the automatic path with stored credentials and at the end of registration; any
	 * failure goes through sendFail.
	 */
	private void login(final String phone, final String password) {
		yzbSdk.userLogin(phone, password, new YZBSdk.ApiRequestCallBack<String>() {
			@Override
			public void onSuccess(String data) {
				yzbUserName = phone;
				yzbPWD = password;
				// The data returned by a successful login becomes the session id.
				sessionId = data;
				// The fields are filled before the message is sent, so they are set by the time
				// handler dismisses the dialog.
				handler.sendEmptyMessage(loginSuccess);
			}

			@Override
			public void onFailure(String msg) {
				sendFail(msg);
			}

			@Override
			public void onError(String msg) {
				sendFail(msg);
			}
		});
	}

	/**
	 * msg may be null; handler then shows the generic error text.
	 */
	private void sendFail(String msg) {
		Message message = new Message();
		message.what = fail;
		message.obj = msg;
		handler.sendMessage(message);
	}

	/**
	 * SDK 的网络或参数错误只通过这里报告
	 */
	private IYZBSdk.OnErrorListener errorListener = new IYZBSdk.OnErrorListener() {
		@Override
		public boolean onError(int what) {
			// The error code is dropped and a generic failure is reported.
			sendFail(null);
			return true;
		}
	};

	/**
	 * 查询服务器上该用户已登记的易直播账号，查到时账号密码已存入本地
	 */
	Runnable getYZBUserInfoRunnable = new Runnable() {
		@Override
		public void run() {
			// Stays null when offline, which handler treats like "no registered account".
			String result = null;
			if (NetUtils.checkNetworkConnection(context)) {
				result = WarmApplication.webInterface.getYZBUserInfo(userName);
			}
			Message message = new Message();
			message.what = getUserInfoSuccess;
			message.obj = result;
			handler.sendMessage(message);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getUserInfoSuccess:
				// The credentials come from local preferences; the server reply only decides
				// whether to use them.
				String phone = FileUtils.getMessage(WarmApplication.spf1, Constant.YZBUserName);
				String password = FileUtils.getMessage(WarmApplication.spf1, Constant.YZBPwd);
				// E.g. a reply of "true" with an empty stored password skips the auto-login and
				// leaves the manual form.
				if ("true".equals(msg.obj) && StringUtils.isNotNull(phone) && StringUtils.isNotNull(password)) {
					login(phone, password);
				} else {
					p.dismiss();
				}
				break;
			case sendCodeSuccess:
				getCodeTime = 60;
				handler.sendEmptyMessage(countDown);
				break;
			case countDown:
				// Trace: the first tick shows 60s, later ticks show 59s down to 1s one second
				// apart, and the tick after that finds 0 and re-enables the button, about 60
				// seconds after sending.
				if (getCodeTime == 0) {
					getCodeButton.setEnabled(true);
					getCodeButton.setText(context.getResources().getString(R.string.yzb_get_code_text));
				} else {
					getCodeButton.setText(context.getResources().getString(R.string.getting_code) + getCodeTime + "s");
					getCodeTime--;
					handler.sendEmptyMessageDelayed(countDown, 1000);
				}
				break;
			case loginSuccess:
				p.dismiss();
				dismiss();
				break;
			case fail:
				p.dismiss();
				// A pending countdown keeps the code button disabled, so a failed verify or
				// register does not allow an early second SMS.
				if (!handler.hasMessages(countDown)) {
					getCodeButton.setEnabled(true);
				}
				String str = (String) msg.obj;
				// The SDK's message is shown when present, otherwise the generic error string.
				StringUtils.makeText(context, StringUtils.isNotNull(str) ? str : context.getResources().getString(R.string.error));
				break;
			default:
				break;
			}
		}
	};
}
