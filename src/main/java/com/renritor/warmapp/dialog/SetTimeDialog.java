/*
 * Shows a centered two-button confirmation dialog whose layout carries all the text. The ok and
 * cancel buttons set isOk and dismiss, so callers read isOk after dismissal.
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

import com.renritor.warmapp.R;
import com.renritor.warmapp.util.SystemUtils;

public class SetTimeDialog extends Dialog implements View.OnClickListener {

	private Context context = null;

	/**
	 * Stays false when cancel or the back key closes the dialog.
	 */
	private boolean isOk = false;

	private Button button1;
	private Button button2;

	public boolean isOk() {
		return isOk;
	}

	public SetTimeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_time_dialog);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		Window window = this.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		// 70% of the first value from getWidthAndHeight, truncated; for example 720 * 0.7 gives
		// 504.
		lp.width = (int) (((Integer) SystemUtils.getWidthAndHeight(context)
				.get(0)) * 0.7);
		window.setAttributes(lp);

		button1 = (Button) this.findViewById(R.id.cancel_button);
		button2 = (Button) this.findViewById(R.id.ok_button);

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);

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
