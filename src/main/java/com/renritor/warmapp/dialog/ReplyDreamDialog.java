/*
 * Shows a centered confirm dialog displaying caller-supplied text with ok and cancel buttons.
 * Either button sets isOk and dismisses, and the caller reads isOk after dismissal.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.util.SystemUtils;

public class ReplyDreamDialog extends Dialog implements View.OnClickListener {

	private Context context = null;

	private TextView textTV;
	private Button okButton;
	private Button cancelButton;

	/**
	 * Stays false unless ok was pressed; a back-key dismissal also leaves it false.
	 */
	private boolean isOk = false;

	/**
	 * Passed in through the constructor and shown in the text view in onCreate; later changes have
	 * no effect.
	 */
	private String text = "";

	public boolean isOk() {
		return isOk;
	}

	public ReplyDreamDialog(Context context, String text, int theme) {
		super(context, theme);
		this.context = context;
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_dream);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		Window window = this.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The width is 70% of the first value from getWidthAndHeight: 1080 * 0.7 gives 756.
		lp.width = (int) (((Integer) SystemUtils.getWidthAndHeight(context)
				.get(0)) * 0.7);
		window.setAttributes(lp);

		textTV = (TextView) this.findViewById(R.id.text_tv);
		okButton = (Button) this.findViewById(R.id.ok_button);
		cancelButton = (Button) this.findViewById(R.id.cancel_button);

		textTV.setText(text);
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
			isOk = true;
			dismiss();
			break;
		default:
			break;
		}
	}

}
