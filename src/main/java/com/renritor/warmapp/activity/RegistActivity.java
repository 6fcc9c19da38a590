/*
 * Runs account registration on an Android screen: it checks the user name, code and password typed
 * in, asks for a graphic code and a text code, and registers either directly or through a Weibo,
 * WeChat or QQ authorization. Network work runs on new threads, which store their outcome as an
 * integer code in a Message and post it to one Handler on the main thread, and only that Handler
 * changes views, closes the progress dialog or moves on to another screen. Instance fields hold
 * the user name, code, password and third-party identity between the click handlers and the worker
 * threads, and the send-code countdown is kept in a value held on Constant.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebClient;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.OutLoginDialog;
import com.renritor.warmapp.entity.ImageVerifyCode;
import com.renritor.warmapp.entity.httpEntity.HttpResult;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.ImageUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 注册界面
 */
@SuppressLint("NewApi")
public class RegistActivity extends Activity implements View.OnClickListener {

	private Context context;
	private Button getCodeButton, registLoginButton, registButton;
	private EditText userNameET, codeET, passWordET;
	private LinearLayout sinaLL, weixinLL, qqLL;
	private ImageView ivImageCode;
	private EditText etImageCode;

	/**
	 * Written on the UI thread by onClick or by the auth listener, then read by the worker
	 * runnables. These fields must be set before the thread that reads them starts.
	 */
	private String userNameStr;
	private String codeStr;
	private String passWordStr;
	private String thirdName;
	private String nickNameStr;
	private String thirdId;
	private String photoStr;

	private CustomProgressDialog progressDialog;

	// 验证码倒计时
	private final int getCodeHandle = 1;
	// 注册成功
	private final int registSuccess = 2;
	// 注册失败
	private final int registFail = 3;
	// 第三方登录成功
	private final int thirdLoginSuccess = 4;
	// 第三方注册成功
	private final int thirdRegistSuccess = 5;
	// 图形验证码获取成功
	private final int GET_IMAGE_CODE_SUCCESS = 6;


	/**
	 * Posted to by every worker runnable. Codes 1 to 6 are the named constants above, 100 means a
	 * failed operation and 200 means no network. Every outcome except the countdown and the image
	 * code first closes the progress dialog, but only while it is showing and the activity is not
	 * finishing.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case getCodeHandle :
					// Reads the shared Constant.getCodeTime, not msg.obj. Counting down from 60,
					// the button shows the getting_code text with 59s, then 58s, and so on. When
					// the count reaches 0, the count is reset to 60 and the button is enabled
					// again for the next request.
					if (Constant.getCodeTime == 0) {
						Constant.getCodeTime = 60;
						getCodeButton.setEnabled(true);
						getCodeButton
								.setBackgroundResource(R.drawable.get_code_bg);
						getCodeButton.setText(getResources().getString(
								R.string.get_code));
						getCodeButton.setTextColor(getResources().getColor(
								R.color.edit_text_hint_color));
					} else {
						getCodeButton
								.setBackgroundResource(R.drawable.get_code_pressed);
						getCodeButton.setText(getResources().getString(
								R.string.getting_code)
								+ Constant.getCodeTime + "s");
						getCodeButton.setTextColor(getResources().getColor(
								R.color.main_color));
					}
						break;
				case registSuccess :// 注册成功
						if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
							progressDialog.dismiss();
						}
						String result = (String) msg.obj;
						// The worker forwards the raw fakeRegist reply. Any reply other than
						// "true" is shown to the user as a message.
						if ("true".equals(result)) {
							// The password is saved locally before the stored user info is cleared
							// and the nickname screen opens.
							FileUtils.addMessage(WarmApplication.spf1,
									Constant.mPassword, passWordStr);
							OutLoginDialog.loginClearUserInfo();
							Intent intent = new Intent(context, NickNameActivity.class);
							startActivity(intent);
							finish();
						} else {
							StringUtils.makeText(context, result);
						}
						break;
				case registFail :// 注册失败
						if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
							progressDialog.dismiss();
						}
						String errorStr = (String) msg.obj;
						StringUtils.makeText(context, errorStr);
						break;
				case thirdLoginSuccess :// 第三方登录成功
						if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
							progressDialog.dismiss();
						}
						OutLoginDialog.loginClearUserInfo();
						// Only the third-party uid is stored locally. This case then closes the
						// screen without opening the nickname screen.
						FileUtils.addMessage(WarmApplication.spf1,
								Constant.thirdId, thirdId);
						finish();
						break;
				case thirdRegistSuccess :// 第三方注册成功
						if (progressDialog != null &&progressDialog.isShowing() && !isFinishing()) {
							progressDialog.dismiss();
						}
						OutLoginDialog.loginClearUserInfo();
						FileUtils.addMessage(WarmApplication.spf1,
								Constant.thirdId, thirdId);
						Intent intent1 = new Intent(context,
								NickNameActivity.class);
						// Passes on the nickname taken from the platform's "name" field, so
						// NickNameActivity can fill it in.
						intent1.putExtra("nickName", nickNameStr);
						startActivity(intent1);
						finish();
						break;
				case GET_IMAGE_CODE_SUCCESS:
						ImageVerifyCode code = (ImageVerifyCode) msg.obj;
						String image = code.getImage();
						// Drops everything up to and including the first comma. For example,
						// "data:image/png;base64,AAAA" becomes "AAAA". With no comma present,
						// indexOf returns -1, so the whole string is decoded.
						String subString = image.substring(image.indexOf(",") + 1);
						byte[] decode = Base64.decode(subString, Base64.DEFAULT);
						Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
						ivImageCode.setImageBitmap(bitmap);
						break;
				case 100:// 操作失败
						String str = null;
						if (null != msg.obj) {
							str = (String) msg.obj;
						}
						if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
						progressDialog.dismiss();
					}
						if (null != str) {
							StringUtils.makeText(context, str);
						} else {
							StringUtils.makeText(context,
									getResources().getString(R.string.error));
						}
						// Re-enables the send-code button, which onClick disabled before starting
						// the request. Without this the user could not ask for a new code after a
						// failure.
						if (!getCodeButton.isEnabled()) {
							getCodeButton.setEnabled(true);
						}
						break;
				case 200 :// 没有网络
						if (progressDialog != null && progressDialog.isShowing()&& !isFinishing()) {
							progressDialog.dismiss();
						}
						StringUtils.makeText(context,
								getResources().getString(R.string.no_net));
						break;
				default :
						break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Created before the layout is set, because the register and third-party paths show this
		// dialog before starting their threads.
		progressDialog = AppUtils.createDialog(context);

		setContentView(R.layout.regist);

		userNameET = (EditText) findViewById(R.id.usernameET);
		codeET = (EditText) findViewById(R.id.codeET);
		passWordET = (EditText) findViewById(R.id.passwordET);
		getCodeButton = (Button) findViewById(R.id.get_code_button);
		registLoginButton = (Button) findViewById(R.id.regist_login_button);
		registButton = (Button) findViewById(R.id.regist_button);

		sinaLL = (LinearLayout) findViewById(R.id.sina_LL);
		weixinLL = (LinearLayout) findViewById(R.id.weixin_LL);
		qqLL = (LinearLayout) findViewById(R.id.qq_LL);

		registLoginButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		registButton.setOnClickListener(this);

		sinaLL.setOnClickListener(this);
		weixinLL.setOnClickListener(this);
		qqLL.setOnClickListener(this);

		ivImageCode = (ImageView) findViewById(R.id.ivImageCode);
		etImageCode = (EditText) findViewById(R.id.etImageCode);
		ivImageCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the image fetches a new graphic code on a background thread.
				new Thread(getImageCodeRunnable).start();
			}
		});

		// 首次进注册界面自动获取图形验证码
		new Thread(getImageCodeRunnable).start();
	}

	Runnable getImageCodeRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// A non-200 result code sends its message text to the handler as code 100.
				HttpResult<ImageVerifyCode> result = WarmApplication.webInterface.getImageCode();
				if (result.getCode() == 200) {
					ImageVerifyCode data = result.getResult();
					Message msg = new Message();
					msg.what = GET_IMAGE_CODE_SUCCESS;
					msg.obj = data;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = result.getStr();
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(200);
			}
		}};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.regist_login_button :// 登录
					startActivity(new Intent(RegistActivity.this,
							LoginActivity.class));
					finish();
					break;
			case R.id.get_code_button :
					// The trimmed user name is kept in a field because getCodeRunnable sends it
					// from another thread.
					userNameStr = userNameET.getText().toString().trim();
					// 检测用户名是否输入
					if(!StringUtils.isNotNull(userNameStr)){
						StringUtils.makeText(context,
								getResources().getString(R.string.username_null));
						return;
					}
					// 检测用户名是手机号码还是邮箱
					if (StringUtils.isNumber(userNameStr)) {// 手机
						if (!StringUtils.matchPhone(userNameStr)) {
							// 手机号码不合法
							StringUtils.makeText(
									context,
									getResources().getString(
											R.string.phone_form_error));
							return;
						}
					} else {// 邮箱
						if (!StringUtils.matchEmail(userNameStr)) {
							// 邮箱不合法
							StringUtils.makeText(
									context,
									getResources().getString(
											R.string.email_form_error));
							return;
						}
					}
					// 图形验证码
					if (!StringUtils.isNotNull(etImageCode.getText().toString().trim())) {
						StringUtils.makeText(context, "请输入图形验证码!");
						return;
					}
					// 网络Post获取验证码
					getCodeButton.setEnabled(false);
					new Thread(getCodeRunnable).start();
					break;

			case R.id.regist_button :// 注册
					// The same checks as the send-code path are repeated here, followed by: the
					// code is not empty, the password is not empty, and the password matches
					// StringUtils.matchPassword. The first check that fails shows its message and
					// stops.
					userNameStr = userNameET.getText().toString().trim();
					codeStr = codeET.getText().toString().trim();
					passWordStr = passWordET.getText().toString().trim();

					if (!StringUtils.isNotNull(userNameStr)) {
						StringUtils.makeText(context,
								getResources().getString(R.string.username_null));
						return;
					}
					// 检测用户名是手机号码还是邮箱
					if (StringUtils.isNumber(userNameStr)) {// 手机
						if (!StringUtils.matchPhone(userNameStr)) {
							// 手机号码不合法
							StringUtils.makeText(
									context,
									getResources().getString(
											R.string.phone_form_error));
							return;
						}
					} else {// 邮箱
						if (!StringUtils.matchEmail(userNameStr)) {
							// 邮箱不合法
							StringUtils.makeText(
									context,
									getResources().getString(
											R.string.email_form_error));
							return;
						}
					}

					if (!StringUtils.isNotNull(codeStr)) {
						StringUtils.makeText(context,
								getResources().getString(R.string.get_code_null));
						return;
					}
					if (!StringUtils.isNotNull(passWordStr)) {
						StringUtils.makeText(context,
								getResources()
										.getString(R.string.password_null));
						return;
					}

					if (!StringUtils.matchPassword(passWordStr)) {
						StringUtils.makeText(context,
								getResources()
										.getString(R.string.password_error));
						return;
					}

					progressDialog.show();
					// 网络POST注册
					new Thread(registRunnable).start();
					break;

			// 新浪
			case R.id.sina_LL :
					// Asks the Umeng share API for the user's Sina profile. The answer arrives
					// through listener.
					UMShareAPI.get(RegistActivity.this).getPlatformInfo(RegistActivity.this, SHARE_MEDIA.SINA, listener);
					break;
			// 微信
			case R.id.weixin_LL :
					UMShareAPI.get(RegistActivity.this).getPlatformInfo(RegistActivity.this, SHARE_MEDIA.WEIXIN, listener);
					break;
			// QQ
			case R.id.qq_LL :
					UMShareAPI.get(RegistActivity.this).getPlatformInfo(RegistActivity.this, SHARE_MEDIA.QQ, listener);
					break;

			default :
					break;
		}
	}

	private UMAuthListener listener = new UMAuthListener() {

		@Override
		public void onStart(SHARE_MEDIA share_media) {
			StringUtils.makeText(RegistActivity.this, "开始授权");
		}
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// The platform is turned into the name constant sent to fakeRegist. Any other platform
			// leaves the name as an empty string.
			String name = "";
			switch (platform) {
			case WEIXIN:
				name = Constant.weixin;
				break;
			case QQ:
				name = Constant.QQ;
				break;
			case SINA:
				name = Constant.sina;
				break;
			default:
				break;
			}
			if (data != null) {
				thirdName = name;
				// Copies only the uid, name and iconurl entries. A key that is missing leaves that
				// field with its earlier value.
				for (String key : data.keySet()) {
					if ("uid".equals(key)) {
						thirdId = data.get("uid");
					}
					if ("name".equals(key)) {
						nickNameStr = data.get("name");
					}
					if ("iconurl".equals(key)) {
						photoStr = data.get("iconurl");
					}
				}
				progressDialog.show();
				new Thread(thirdLoginRunnable).start();
			} else {
				// With no data, only the action code is logged. No dialog is shown and no thread
				// is started.
				WLOG.d("发生错误：" + action);
			}
		}
		@Override
		public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
			StringUtils.makeText(RegistActivity.this, "授权错误");
		}
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			StringUtils.makeText(RegistActivity.this, "用户取消授权");
		}
	};

	/**
	 * 注册
	 */
	Runnable registRunnable = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				WLOG.d("codeStr:"+codeStr);
				// Registers using the user name stored in spf1 together with the typed password,
				// account and code. The false flag and the two nulls mark this as a
				// non-third-party registration.
				String result = WarmApplication.webInterface.fakeRegist(FileUtils.getMessage(
						WarmApplication.spf1, Constant.mUsername),
						passWordStr, userNameStr, false, null, null, codeStr);
				if ("true".equals(result)) {
					// A successful registration logs in right away and then loads the user info.
					// The handler's registSuccess case still decides what to show by looking only
					// at the registration reply.
					String loginStatus = WarmApplication.webInterface.login(
							FileUtils.getMessage(WarmApplication.spf1,
									Constant.mUsername), passWordStr);
					if ("true".equals(loginStatus)) {
						WarmApplication.webInterface.getUserInfo();
					}
				}
				Message msg = new Message();
				msg.what = registSuccess;
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};

	/**
	 * 获取验证码
	 */
	Runnable getCodeRunnable = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				String imageCode = etImageCode.getText().toString();
				String result = WarmApplication.webInterface.sendCode(userNameStr, imageCode);
				// Any reply other than "success" is shown through case 100, which also re-enables
				// the button.
				if (!result.equals("success")) {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					// On success no message is posted from here. The countdown thread drives the
					// button from now on.
					new Thread(codeTimeRunnable).start();
				}
			} else {
				Message msg = new Message();
				msg.what = 100;
				// Sent as code 100 carrying the no_net text, not as code 200, so that case 100
				// re-enables the send-code button.
				msg.obj = getResources().getString(R.string.no_net);
				handler.sendMessage(msg);
			}
		}
	};

	Runnable codeTimeRunnable = new Runnable() {

		@Override
		public void run() {
			// Sleeps one second, decrements the shared count and posts an update, until the count
			// reaches 0. The final message, sent at 0, makes the handler reset the count to 60.
			while (Constant.getCodeTime > 0) {
				try {
					Thread.sleep(1000);
					Constant.getCodeTime -= 1;

					Message msg = new Message();
					msg.what = getCodeHandle;
					msg.obj = Constant.getCodeTime;
					handler.sendMessage(msg);
				} catch (Exception e) {}
			}
		}
	};

	/**
	 * 第三方登录
	 */
	Runnable thirdLoginRunnable = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// Tries to log in with only the third-party uid first. An existing account goes
				// straight to thirdLoginSuccess.
				String result = WarmApplication.webInterface.login(thirdId,
						null);
				if ("true".equals(result)) {
					WarmApplication.webInterface.getUserInfo();
					handler.sendEmptyMessage(thirdLoginSuccess);
				} else {
					// Otherwise registers with the true flag, the uid and the platform name. It
					// then logs in again with the uid.
					String regist = WarmApplication.webInterface.fakeRegist(
							FileUtils.getMessage(WarmApplication.spf1,
									Constant.mUsername), null, null, true,
							thirdId, thirdName, null);
					if ("true".equals(regist)) {
						String loginStatus = WarmApplication.webInterface
								.login(thirdId, null);
						if ("true".equals(loginStatus)) {
							WarmApplication.webInterface.getUserInfo();
							// The avatar at iconurl is downloaded to warmFile/photoFile/photoName
							// under the SD path. It is uploaded as Base64 only when that file
							// exists, and the flow continues to thirdRegistSuccess either way.
							WebClient.downLoadFile(photoStr, FileUtils
									.getSDPath()
									+ "/"
									+ Constant.warmFile
									+ "/"
									+ Constant.photoFile
									+ "/", Constant.photoName);
							if (FileUtils.fileIsExit(FileUtils.getSDPath()
									+ "/" + Constant.warmFile + "/"
									+ Constant.photoFile + "/"
									+ Constant.photoName)) {
								WarmApplication.webInterface.finishPhoto(
										FileUtils
												.getMessage(
														WarmApplication.spf1,
														Constant.mUsername),
										ImageUtils
												.Bitmap2StrByBase64(ImageUtils
														.getDiskBitmap(FileUtils
																.getSDPath()
																+ "/"
																+ Constant.warmFile
																+ "/"
																+ Constant.photoFile
																+ "/"
																+ Constant.photoName)));
							}

							handler.sendEmptyMessage(thirdRegistSuccess);
						} else {
							// Both failure branches send code 100 with no text, so the handler
							// shows the generic error string.
							handler.sendEmptyMessage(100);
						}
					} else {
						handler.sendEmptyMessage(100);
					}
				}
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		// This call and the one in onPause are a pair, so the analytics agent can measure how long
		// the screen was in use.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
