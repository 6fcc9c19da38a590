/*
 * Single-button alert that shows the given message in the alert layout. The button and the back
 * key both just dismiss, so any next step belongs to the caller's dismiss handling.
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
 * 启动时无网络或出错的提示框，只有一个确定按钮；关闭后由调用方决定下一步（MainActivity 会退出）
 */
public class NoNetDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private String message;
	private TextView messageTV;
	private Button button;

	public NoNetDialog(Context context, int theme, String message) {
		super(context, theme);
		this.context = context;
		this.message = message;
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
		// 85% of the screen width; e.g. 1080 px gives 918 px.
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
		// The layout's only button; any other id is ignored.
		case R.id.button:
			dismiss();
			break;
		}
	}
}
