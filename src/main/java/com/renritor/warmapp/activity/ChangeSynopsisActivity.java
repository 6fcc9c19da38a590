/*
 * Edits the user's profile synopsis, filling the field with the current text passed in the
 * "synopsis" extra. Pressing the right button sends the trimmed text in a background thread
 * through finishUserInfo; every other profile argument is null and only the stored username and
 * the synopsis are set. The handler uses the same protocol as the other editors: code 1 carries
 * the server reply, and code 200 means there is no network.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class ChangeSynopsisActivity extends Activity implements View.OnClickListener {

	private Context context;
	private LinearLayout backLL;
	private Button rightButton;
	private TextView centerTitle;
	private EditText editText;
	private String synopsisStr;
	private CustomProgressDialog progressDialog;
	/**
	 * Message code for a finished call; the reply string in msg.obj decides whether the screen
	 * closes.
	 */
	private final int success = 1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		context = this;
		progressDialog = AppUtils.createDialog(context);

		this.setContentView(R.layout.change_synopsis);

		backLL = (LinearLayout) findViewById(R.id.back_ll);
		rightButton = (Button) findViewById(R.id.right_button);
		centerTitle = (TextView) findViewById(R.id.center_title);
		editText = (EditText) findViewById(R.id.edit_text);

		rightButton.setText(getResources().getString(R.string.finish));
		centerTitle.setText(getResources().getString(R.string.change_synopsis));

		rightButton.setOnClickListener(this);
		backLL.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			synopsisStr = intent.getStringExtra("synopsis");
			if (StringUtils.isNotNull(synopsisStr)) {
				editText.setText(synopsisStr);
				// Places the cursor after the existing text so typing appends to it.
				editText.setSelection(synopsisStr.length());
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.right_button:
			// No content check is made here, so an empty or whitespace-only field is sent as an
			// empty string.
			synopsisStr = editText.getText().toString().trim();
			progressDialog.show();
			new Thread(runnable).start();
			break;
		}
	}

	/**
	 * Silences the lint warning about a non-static Handler that holds the activity; messages run
	 * on the main thread where it was created.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
				progressDialog.dismiss();
				// Only the exact reply "true" counts as success; null or any other text shows the
				// error toast and keeps the screen open for another try.
				if ("true".equals((String) msg.obj)) {
					StringUtils.makeText(context, getResources().getString(R.string.finish));
					finish();
				} else {
					StringUtils.makeText(context, getResources().getString(R.string.error));
				}
				break;
			case 200:
				progressDialog.dismiss();
				StringUtils.makeText(context, getResources().getString(R.string.no_net));
				break;
			}
		}
	};

	Runnable runnable = new Runnable() {
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// The username is read from preferences on the worker thread at send time, not
				// cached when the activity is created.
				String returnStr = WarmApplication.webInterface.finishUserInfo(
						FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername), null, null, null, null, null,
						null, synopsisStr);

				Message msg = new Message();
				msg.what = success;
				msg.obj = returnStr;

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
