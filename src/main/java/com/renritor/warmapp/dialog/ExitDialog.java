/*
 * Exit confirmation for the main screen: OK dismisses the dialog and finishes the activity passed
 * as context, and cancel, the back key or an outside touch just close the dialog.
 */
package com.renritor.warmapp.dialog;

import android.app.Activity;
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
 * 主界面按返回键时的退出确认框，确定后关闭主界面
 */
public class ExitDialog extends Dialog implements View.OnClickListener {

	/**
	 * Must be an Activity, because OK casts it in order to finish it.
	 */
	private Context context;
	private TextView messageTV;
	private Button okButton;
	private Button cancelButton;

	public ExitDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_message_dialog);
		// Unlike the other confirm dialogs, a touch outside closes this one.
		setCanceledOnTouchOutside(true);
		setCancelable(true);

		Window window = getWindow();
		WindowManager.LayoutParams lay = window.getAttributes();
		lay.gravity = Gravity.CENTER;
		int width = (SystemUtils.getWidthAndHeight(context)).get(0);
		lay.width = (int) (width * 0.85);
		window.setAttributes(lay);

		messageTV = (TextView) findViewById(R.id.messate_tv);
		okButton = (Button) findViewById(R.id.ok_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		messageTV.setText(context.getResources().getString(R.string.exit_message));
		okButton.setText(context.getResources().getString(R.string.ok));
		cancelButton.setText(context.getResources().getString(R.string.cancle));
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			dismiss();
			break;
		case R.id.ok_button:
			// The dialog is dismissed before finish so its window is removed before the activity
			// goes away.
			dismiss();
			((Activity) context).finish();
			break;
		}
	}
}
