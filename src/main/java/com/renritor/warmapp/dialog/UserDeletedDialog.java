/*
 * Single-button alert for a deleted or disabled account. The caller supplies the text. When
 * clearUser is set, pressing the button clears the saved account before dismissing. The back key
 * closes it without clearing anything.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.util.SystemUtils;

/**
 * 账号被删除或停用时的提示框。message 是提示内容（调用方已按 state，即 Constant.userStateDeleted /
 * userStateDisabled，选好文字）；clearUser 为 true 时，按下按钮会清除本地保存的账号，下次启动不再用它登录。
 */
public class UserDeletedDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private String message;
	/**
	 * Read only in onClick; the back key bypasses it.
	 */
	private boolean clearUser;
	private TextView messageTV;
	private Button button;

	public UserDeletedDialog(Context context, int theme, String message, String state, boolean clearUser) {
		super(context, theme);
		this.context = context;
		this.message = message;
		this.clearUser = clearUser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_message_dialog);
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = (int) (0.85 * (Integer) SystemUtils.getWidthAndHeight(context).get(0));
		window.setAttributes(lp);

		messageTV = (TextView) findViewById(R.id.message);
		button = (Button) findViewById(R.id.button);
		messageTV.setText(message);
		button.setText(context.getResources().getString(R.string.ok));
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			if (clearUser) {
				// Clearing goes through the static OutLoginDialog.clearUserInfo before the dialog
				// closes.
				OutLoginDialog.clearUserInfo();
			}
			dismiss();
			break;
		}
	}
}
