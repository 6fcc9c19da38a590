/*
 * Shows a server-supplied message with continue and cancel buttons. onClick stores the choice in
 * isOk and then dismisses, so isOk() holds the answer once the dialog has closed. The back key
 * also closes it without touching isOk.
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
 * 义诊机会已用过时的提示框，显示服务端给出的说明。isOk() 为 true 表示用户选择按原价继续咨询。
 */
public class ConsultingUsedVoluntaryDialog extends Dialog implements View.OnClickListener {

	/**
	 * Starts false, so closing with the back key, or cancelling, reads as "do not continue".
	 */
	private boolean isOk = false;
	private Context context;
	private String message;
	private TextView messageTV;
	private Button okButton;
	private Button cancelButton;

	public ConsultingUsedVoluntaryDialog(Context context, int theme, String message) {
		super(context, theme);
		this.context = context;
		this.message = message;
	}

	public boolean isOk() {
		return isOk;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_message_dialog);
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		Window window = getWindow();
		WindowManager.LayoutParams lay = window.getAttributes();
		lay.gravity = Gravity.CENTER;
		int width = (SystemUtils.getWidthAndHeight(context)).get(0);
		// The dialog is 85% of the screen width; e.g. 1080 px gives 918 px.
		lay.width = (int) (width * 0.85);
		window.setAttributes(lay);

		messageTV = (TextView) findViewById(R.id.messate_tv);
		okButton = (Button) findViewById(R.id.ok_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		messageTV.setText(message);
		// The shared layout's buttons are relabelled here, so the same layout serves other confirm
		// dialogs.
		okButton.setText(context.getResources().getString(R.string.go_on_consulting));
		cancelButton.setText(context.getResources().getString(R.string.cancle));
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			isOk = false;
			dismiss();
			break;
		case R.id.ok_button:
			// The flag is set before dismiss so it is already true when dismiss listeners run.
			isOk = true;
			dismiss();
			break;
		}
	}
}
