/*
 * Runs the forgot-password screen: an image verification code is fetched on start, the user enters
 * a phone number or email plus that image code to request a text code, then submits the code and a
 * new password. Each network call runs on its own thread through a Runnable, and results come back
 * as Message codes to the handler, which updates the view on the main thread. onClick copies the
 * input into userNameStr, codeStr and passWordStr before starting a thread, and the Runnables read
 * those fields. The resend countdown lives in the shared counter Constant.getCodeTime, lowered by
 * codeTimeRunnable and reset by the handler.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.entity.ImageVerifyCode;
import com.renritor.warmapp.entity.httpEntity.HttpResult;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Silences the lint warning raised by the anonymous Handler below, which keeps a reference to this
 * activity.
 */
@SuppressLint("HandlerLeak")
public class ForgetPassWordActivity extends Activity implements View.OnClickListener {
	private LinearLayout backLL;// 返回键
	private LinearLayout shareLL;// 分享键
	private TextView centerTitle;// 标题
	private EditText userNameET;
	private EditText codeET;
	private EditText passWordET;
	private Button getCodeButton;
	private Button finishButton;
	private Context context;
	private CustomProgressDialog progressDialog;
	private String userNameStr;
	private String codeStr;
	private String passWordStr;
	/**
	 * Message what codes read by handler; the error code 100 and no-network code 200 are written
	 * as literals instead of fields.
	 */
	private final int getCodeHandle = 1;
	private final int success = 2;
	private final int changePassWordFail = 3;

	/** 请求图形验证码成功 **/
	private final int GET_IMAGE_CODE_SUCCESS = 4;
	private ImageView ivImageCode;
	private EditText etImageCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		progressDialog = AppUtils.createDialog(context);
		setContentView(R.layout.forget_password);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle = (TextView) findViewById(R.id.center_title);
		userNameET = (EditText) findViewById(R.id.usernameET);
		codeET = (EditText) findViewById(R.id.codeET);
		passWordET = (EditText) findViewById(R.id.passwordET);
		getCodeButton = (Button) findViewById(R.id.get_code_button);
		finishButton = (Button) findViewById(R.id.regist_button);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(getResources().getString(R.string.forget_password));
		backLL.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		//图形验证码
        ivImageCode = (ImageView) findViewById(R.id.ivImageCode);
        etImageCode = (EditText) findViewById(R.id.etImageCode);
        ivImageCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(getImageCodeRunnable).start();
            }
        });
        // Loads the first image code as soon as the screen opens; tapping the image fetches a new
        // one the same way.
        new Thread(getImageCodeRunnable).start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			this.finish();
			break;
		case R.id.get_code_button:
			userNameStr = userNameET.getText().toString().trim();
			if (!StringUtils.isNotNull(userNameStr)) {
				StringUtils.makeText(context,
						getResources().getString(R.string.username_null));
				return;
			}
			if (StringUtils.isNumber(userNameStr)) {// 判断用户名是号码还是邮箱
				if (!StringUtils.matchPhone(userNameStr)) {
					StringUtils.makeText(context, getResources().getString(R.string.phone_form_error));
					return;
				}
			} else {
				if (!StringUtils.matchEmail(userNameStr)) {
					StringUtils.makeText(context, getResources().getString(R.string.email_form_error));
					return;
				}
			}
			// The button is disabled so the code cannot be requested twice; the handler enables it
			// again when the countdown reaches zero or an error (code 100) arrives.
			if (StringUtils.isNotNull(etImageCode.getText().toString().trim())){
				getCodeButton.setEnabled(false);
				new Thread(getCodeRunnable).start();
			}else {
				StringUtils.makeText(context,"请输入图形验证码!");
			}

			break;
		case R.id.regist_button:
			// The fields are read again because the user may have edited them since the code
			// request, and forgetRunnable reads these members rather than the views.
			userNameStr = userNameET.getText().toString().trim();
			codeStr = codeET.getText().toString().trim();
			passWordStr = passWordET.getText().toString().trim();

			if (!StringUtils.isNotNull(userNameStr)) {
				StringUtils.makeText(context,
						getResources().getString(R.string.username_null));
				return;
			}
			if (StringUtils.isNumber(userNameStr)) {// 判断用户名是号码还是邮箱
				if (!StringUtils.matchPhone(userNameStr)) {
					StringUtils.makeText(context, getResources().getString(R.string.phone_form_error));
					return;
				}
			} else {
				if (!StringUtils.matchEmail(userNameStr)) {
					StringUtils.makeText(context, getResources().getString(R.string.email_form_error));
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
						getResources().getString(R.string.password_null));
				return;
			}
			if (!StringUtils.matchPassword(passWordStr)) {
				StringUtils.makeText(context, getResources().getString(R.string.password_error));
				return;
			}
			// The dialog stays up until the handler gets success, changePassWordFail, 100 or 200.
			progressDialog.show();
			new Thread(forgetRunnable).start();
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case getCodeHandle: {
					// At zero the counter is set back to 60 for the next request and the button
					// returns to its normal look; otherwise it shows the seconds left, so with 60
					// left the first tick displays the getting_code text followed by "59s".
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
				}
				case GET_IMAGE_CODE_SUCCESS: {
					ImageVerifyCode result = (ImageVerifyCode) msg.obj;
					String s = result.getImage();
					// Only the text after the first comma is decoded, which drops a prefix such as
					// "data:image/png;base64,"; with no comma indexOf gives -1, so the whole
					// string is decoded.
					byte[] bytes = Base64.decode(s.substring(s.indexOf(",") + 1), Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					ivImageCode.setImageBitmap(bitmap);
					break;
				}
				case success: {
					progressDialog.dismiss();
					finish();
					StringUtils.makeText(context, getResources().getString(R.string.reset_success));
					break;
				}
				case changePassWordFail: {
					progressDialog.dismiss();
					String str = (String) msg.obj;
					StringUtils.makeText(context, str);
					break;
				}
				// obj is null when forgetRunnable sends an empty message, so the generic error
				// text is shown instead. The dialog is dismissed only if it is showing, because
				// code and image requests send this code without ever opening it.
				case 100: {
					String str = null;
					if (msg.obj != null) {
						str = (String) msg.obj;
					}
					if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
						progressDialog.dismiss();
					}
					if (str != null) {
						StringUtils.makeText(context, str);
					} else {
						StringUtils.makeText(context, getResources().getString(R.string.error));
					}
					getCodeButton.setEnabled(true);
					break;
				}
				// Sent by forgetRunnable and by the image-code fetch when there is no network; the
				// dialog is dismissed even when no dialog was opened.
				case 200: {
					progressDialog.dismiss();
					StringUtils.makeText(context, getResources().getString(R.string.no_net));
					break;
				}
			}
		}
	};

	/**
	 * Sends the text code request with the user name and the image code typed by the user;
	 * "success" starts the countdown, and any other reply goes to case 100 as the message to show.
	 */
	Runnable getCodeRunnable = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				String imageCode = etImageCode.getText().toString();
				 String result = WarmApplication.webInterface.sendCode2(userNameStr, imageCode);
				if (result.equals("success")) {
					new Thread(codeTimeRunnable).start();
				} else {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = 100;
				msg.obj = getResources().getString(R.string.no_net);
				handler.sendMessage(msg);
			}
		}
	};

	Runnable codeTimeRunnable = new Runnable() {

		@Override
		public void run() {
			// Each pass sleeps one second, lowers the shared counter and posts the new value, so
			// the message carrying 0 is the one that restores the button.
			while (Constant.getCodeTime > 0) {
				try {
					Thread.sleep(1000);
					Constant.getCodeTime--;
					Message msg = new Message();
					msg.what = getCodeHandle;
					msg.obj = Constant.getCodeTime;
					handler.sendMessage(msg);
				} catch (Exception e) {

				}
			}
		}
	};

	/**
	 * Resets the password, then logs in with the new password and loads the user info, so the
	 * screen closes with the user already signed in. A failed reset sends the server's text, while
	 * a failed login or info load sends an empty 100 and shows the generic error.
	 */
	Runnable forgetRunnable = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				String str = WarmApplication.webInterface.forgetPassWord(
						userNameStr, codeStr, passWordStr);
				if ("true".equals(str)) {
					str = WarmApplication.webInterface.login(userNameStr,
							passWordStr);
					if ("true".equals(str)) {
						str = WarmApplication.webInterface.getUserInfo();
						if ("true".equals(str)) {
							Message msg = new Message();
							msg.what = success;
							handler.sendMessage(msg);
						}else {
							handler.sendEmptyMessage(100);
						}
					} else {
						handler.sendEmptyMessage(100);
					}
				} else {
					Message msg = new Message();
					msg.what = changePassWordFail;
					msg.obj = str;
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};

    /**
     * A result code of 200 sends the image data to GET_IMAGE_CODE_SUCCESS; any other code sends
     * result.getStr() to case 100 so it is shown as a toast.
     */
    Runnable getImageCodeRunnable = new Runnable() {
        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                //请求图形验证码
                HttpResult<ImageVerifyCode> result = WarmApplication.webInterface.getImageCode();

                if (result.getCode() == 200) {
                    ImageVerifyCode imageCode = result.getResult();
                    Message msg = new Message();
                    msg.what = GET_IMAGE_CODE_SUCCESS;
                    msg.obj = imageCode;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = result.getStr();
                    handler.sendMessage(msg);
                }
            } else {
                // 无网络
                handler.sendEmptyMessage(200);
            }
        }
    };

}
