/*
 * Lets the signed-in user set a new password after checking the two entries locally, then sends
 * the change to the server off the main thread. The click handler validates the fields and starts
 * a worker thread. The worker posts a Message to the handler: what=1 carries the server's reply
 * string, and what=200 means there was no connection. The handler closes the progress dialog and
 * either stores the new password and closes the screen, or shows an error. The passwordStr field
 * is written on click, read by the worker, and saved by the handler, so all three steps must see
 * the same value.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ChangePasswordActivity extends Activity implements View.OnClickListener {

	private Context context;
	private CustomProgressDialog progressDialog;
	private LinearLayout backLL, shareLL;
	private TextView centerTitle, userNameTV;
	private EditText passwordET, passwordConfirmET;
	private Button finishButton;
	private String userNameStr, passwordStr, passwordConfirmStr;

	/**
	 * Message code for a finished server call; the worker uses it whatever the reply is, and the
	 * handler then checks the reply text.
	 */
	private final int changePassWordSuccess = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		progressDialog = AppUtils.createDialog(context);

		setContentView(R.layout.change_password);

		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle = (TextView) findViewById(R.id.center_title);
		userNameTV = (TextView) findViewById(R.id.user_name_tv);
		passwordET = (EditText) findViewById(R.id.password_et);
		passwordConfirmET = (EditText) findViewById(R.id.password_confirm_et);
		finishButton = (Button) findViewById(R.id.finish_button);

		shareLL.setVisibility(View.GONE);
		centerTitle.setText(context.getResources().getString(R.string.modify_password));

		backLL.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		// The displayed name and the name sent to the server come from two different stored keys,
		// registName and mUsername.
		userNameTV.setText(FileUtils.getMessage(WarmApplication.spf1, Constant.registName));
		userNameStr = FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.finish_button:
			passwordStr = passwordET.getText().toString().trim();
			passwordConfirmStr = passwordConfirmET.getText().toString().trim();
			// The checks run in order and only the first failing one shows its hint. The request
			// starts only when the username is present, both fields are present, and the two match
			// exactly after trimming.
			if (!StringUtils.isNotNull(userNameStr)) {
				StringUtils.makeText(context, context.getResources().getString(R.string.change_password_username_hint));
			} else if (!StringUtils.isNotNull(passwordStr)) {
				StringUtils.makeText(context, context.getResources().getString(R.string.change_password_new_hint));
			} else if (!StringUtils.isNotNull(passwordConfirmStr)) {
				StringUtils.makeText(context, context.getResources().getString(R.string.change_password_confirm_hint));
			} else if (!passwordStr.equals(passwordConfirmStr)) {
				StringUtils.makeText(context, context.getResources().getString(R.string.change_password_not_same));
			} else {
				progressDialog.show();
				new Thread(changePassWordRunnable).start();
			}
			break;
		}
	}

	/**
	 * Created while the activity is being constructed on the main thread, so messages from the
	 * worker run on the UI thread where views and toasts are allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case changePassWordSuccess:
				// The dialog is dismissed only while it is showing and the activity is not
				// finishing.
				if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
					progressDialog.dismiss();
				}
				// A null reply, or any reply other than exactly "true", takes the error branch.
				if ("true".equals((String) msg.obj)) {
					// The local copy of the password is updated only after the server confirms the
					// change.
					FileUtils.addMessage(WarmApplication.spf1, Constant.mPassword, passwordStr);
					finish();
				} else {
					StringUtils.makeText(context, context.getResources().getString(R.string.error));
				}
				break;
			case 200:
				if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
					progressDialog.dismiss();
				}
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
				break;
			}
		}
	};

	Runnable changePassWordRunnable = new Runnable() {
		public void run() {
			// The network check runs on the worker thread, so the handler is always told the
			// outcome, either through code 1 or code 200.
			if (NetUtils.checkNetworkConnection(context)) {
				String returnString = WarmApplication.webInterface.changePassWord(userNameStr,
						passwordStr);

				Message msg = new Message();
				msg.what = changePassWordSuccess;
				msg.obj = returnString;

				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

}
