/*
 * Edits one profile field of the current user: nickname, phone or email, chosen by the intent
 * extra "flag" (0, 1 or 2) and prefilled from the "str" extra. On save the text is trimmed and
 * checked on the main thread, a progress dialog is shown, and a worker thread sends the update
 * through WarmApplication.webInterface together with the stored username. The worker thread posts
 * the reply to the handler, which dismisses the dialog and then either closes the screen when the
 * reply is "true" or shows the reply text as a toast.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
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

@SuppressLint("HandlerLeak")
public class ChangeNickNameActivity extends Activity implements
		View.OnClickListener {

	private LinearLayout backLL;
	private Button rightButton;
	private TextView cententTitle;
	private EditText editText;
	private TextView pointTV;

	private Context context;
	private String nickNameStr;// 呢称
	private String phoneStr;// 电话
	private String emailStr;// 邮箱
	private CustomProgressDialog progressDialog;// 进度条

	/**
	 * 0 = nickname, 1 = phone, 2 = email; any other value leaves the title unset and makes the
	 * save button do nothing.
	 */
	private int flag = 0;

	/**
	 * Message code for a server reply; the handler uses the literal 200 for "no network".
	 */
	private final int success = 1;

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				// The reply string is "true" on success; any other text is shown to the user
				// unchanged.
				case success: {
					progressDialog.dismiss();
					String str = (String) msg.obj;
					if ("true".equals(str)) {
						StringUtils.makeText(
								context,
								getResources().getString(
										R.string.finish));
						finish();
					} else {
						StringUtils.makeText(context, str);
					}
				}
					break;
				case 200: {
					progressDialog.dismiss();
					StringUtils.makeText(
							context,
							getResources().getString(R.string.no_net));
				}
					break;
			}
		};

	};

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// Only the field for the current flag has been assigned, so the other two of
				// nickNameStr, phoneStr and emailStr are passed as null.
				String finishInfoStr = WarmApplication.webInterface
						.finishUserInfo(FileUtils.getMessage(
								WarmApplication.spf1,
								Constant.mUsername), nickNameStr, null,
								null, null, phoneStr, emailStr, null);

				Message msg = new Message();
				msg.what = success;
				msg.obj = finishInfoStr;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// => 初始化
		context = this;
		// Created before any save starts, because the handler dismisses it on both the reply and
		// the no-network path.
		progressDialog = AppUtils.createDialog(context);
		setContentView(R.layout.change_nick_name);

		backLL = (LinearLayout) findViewById(R.id.back_ll);
		rightButton = (Button) findViewById(R.id.right_button);
		cententTitle = (TextView) findViewById(R.id.center_title);
		editText = (EditText) findViewById(R.id.nick_name_ET);
		pointTV = (TextView) findViewById(R.id.point);

		rightButton.setText(getResources().getString(R.string.save));
		// 设置监听器
		backLL.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// => 初始化数据
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", 0);

		if (flag == 0) {
			// The 18-character length limit applies only to nicknames.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				18) });
			cententTitle.setText(getResources().getString(
				R.string.change_nick_name));
			nickNameStr = intent.getStringExtra("str");
			if (StringUtils.isNotNull(nickNameStr)) {
				editText.setText(nickNameStr);
				// Places the cursor after the prefilled text.
				editText.setSelection(nickNameStr.length());
			}
		} else if (flag == 1) {
			// The point text is shown only for nicknames.
			pointTV.setVisibility(View.GONE);
			cententTitle.setText(getResources().getString(
					R.string.change_phone));
			phoneStr = intent.getStringExtra("str");
			if (StringUtils.isNotNull(phoneStr)) {
				editText.setText(phoneStr);
				editText.setSelection(phoneStr.length());
			}
		} else if (flag == 2) {
			pointTV.setVisibility(View.GONE);
			cententTitle.setText(getResources().getString(
					R.string.change_email));
			emailStr = intent.getStringExtra("str");
			if (StringUtils.isNotNull(emailStr)) {
				editText.setText(emailStr);
				editText.setSelection(emailStr.length());
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// => 返回上一个界面
			case R.id.back_ll:
				finish();
				break;
			// => 保存
			case R.id.right_button:
				if (flag == 0) {
					// => 修改昵称
					nickNameStr = editText.getText().toString().trim();
					// Blank input is rejected before any network work starts, so the progress
					// dialog never opens for it.
					if (!StringUtils.isNotNull(nickNameStr)) {
						StringUtils
								.makeText(
										context,
										getResources()
												.getString(
														R.string.nick_name_null));
						return;
					}
					progressDialog.show();
					new Thread(runnable).start();
				} else if (flag == 1) {
					// => 修改电话
					phoneStr = editText.getText().toString().trim();
					if (!StringUtils.isNotNull(phoneStr)) {
						StringUtils
								.makeText(
										context,
										getResources()
												.getString(
														R.string.phone_null));
						return;
					}
					// The phone number must be non-empty and must also pass matchPhone before it
					// is sent.
					if (!StringUtils.matchPhone(phoneStr)) {
						StringUtils
								.makeText(
										context,
										getResources()
												.getString(
														R.string.phone_form_error));
						return;
					}
					progressDialog.show();
					new Thread(runnable).start();
				} else if (flag == 2) {
					// => 修改邮箱
					emailStr = editText.getText().toString().trim();
					if (!StringUtils.isNotNull(emailStr)) {
						StringUtils
								.makeText(
										context,
										getResources()
												.getString(
														R.string.email_null));
						return;
					}
					// An email goes through the same steps, using matchEmail for the format check.
					if (!StringUtils.matchEmail(emailStr)) {
						StringUtils
								.makeText(
										context,
										getResources()
												.getString(
														R.string.email_form_error));
						return;
					}
					progressDialog.show();
					new Thread(runnable).start();
				}
				break;
			default:
				break;
		}

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context); // 统计时长
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

}
