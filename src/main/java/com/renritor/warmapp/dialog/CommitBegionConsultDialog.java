/*
 * Confirmation dialog for starting a consultation: it shows a fixed layout centred at 70% of
 * screen width and records in isOk which button closed it, so callers can read the choice once the
 * dialog is dismissed.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.renritor.warmapp.R;
import com.renritor.warmapp.util.SystemUtils;

/**
 * 提交开始咨询的确认对话框
 */
public class CommitBegionConsultDialog extends Dialog implements OnClickListener {

	private Context context;
	private Button button1;
	private Button button2;
	/**
	 * Stays false unless the OK button closed the dialog; a back-key cancel, which
	 * setCancelable(true) allows, leaves it at its last value.
	 */
	private boolean isOk = false;

	public CommitBegionConsultDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public boolean isOk() {
		return isOk;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commit_begin_consult_dialog);
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		Window window = getWindow();
		WindowManager.LayoutParams lay = window.getAttributes();
		lay.gravity = Gravity.CENTER;
		// Index 0 of the list from SystemUtils.getWidthAndHeight is used as the screen width, so a
		// 1080-pixel width gives a dialog of (int)(1080 * 0.7) = 756 pixels.
		int width = (SystemUtils.getWidthAndHeight(context)).get(0);
		lay.width = (int) (width * 0.7);
		window.setAttributes(lay);

		button1 = (Button) findViewById(R.id.cancel_button);
		button2 = (Button) findViewById(R.id.ok_button);

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons dismiss the dialog, and only the OK id sets isOk to true; clicks from any
		// other id are ignored.
		switch (v.getId()) {
		case R.id.cancel_button:
			isOk = false;
			dismiss();
			break;

		case R.id.ok_button:
			isOk = true;
			dismiss();
			break;
		}
	}

}
