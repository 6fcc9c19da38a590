/*
 * Shows a centred dialog for the busy-consultant layout and remembers whether OK or cancel closed
 * it. Callers check isOk() once the dialog is gone. A back-key cancel does not touch the flag,
 * which starts as false.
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

import com.renritor.warmapp.R;
import com.renritor.warmapp.util.SystemUtils;

public class ConsultantIsBusyingDialog extends Dialog implements
		View.OnClickListener {

	private Button okButton, cancelButton;
	private Context context;
	/**
	 * Written only in onClick. A cancel through back leaves it as it was.
	 */
	private boolean isOk = false;

	public ConsultantIsBusyingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public boolean isOk() {
		return isOk;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultant_busy_dialog);
		// Outside taps do not close it, while setCancelable(true) still lets back close it.
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The first entry of SystemUtils.getWidthAndHeight is cast to Integer, scaled by 0.7 and
		// truncated; for example, 720 becomes 504.
		lp.width = (int) (((Integer) SystemUtils.getWidthAndHeight(context)
				.get(0)) * 0.7);
		window.setAttributes(lp);

		okButton = (Button) findViewById(R.id.ok_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_button:
			isOk = true;
			dismiss();
			break;
		case R.id.cancel_button:
			isOk = false;
			dismiss();
			break;
		// Views other than the two buttons do nothing here.
		default:
			break;
		}
	}
}
