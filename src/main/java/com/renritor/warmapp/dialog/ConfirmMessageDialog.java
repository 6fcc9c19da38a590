/*
 * Generic two-button confirmation dialog whose message and button labels come from the constructor
 * and are applied to the views in onCreate. It is centred at 85% of screen width and can be closed
 * with back but not by touching outside. isOk tells callers whether the OK button was the one that
 * closed it.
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
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.util.SystemUtils;

public class ConfirmMessageDialog extends Dialog implements OnClickListener {

	private boolean isOk = false;
	private Context context;
	private String messageStr;
	private String OkStr;
	private String cancelStr;
	private TextView messageTV;
	private Button okButton;
	private Button cancelButton;

	public boolean isOk() {
		return isOk;
	}

	/**
	 * The three strings are only stored here and reach the views in onCreate, once findViewById
	 * can resolve them after setContentView.
	 */
	public ConfirmMessageDialog(Context context, int theme, String messageStr,
			String okStr, String cancelStr) {
		super(context, theme);
		this.context = context;
		this.messageStr = messageStr;
		this.OkStr = okStr;
		this.cancelStr = cancelStr;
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
		// A 720-pixel-wide screen gives (int)(720 * 0.85) = 612 pixels.
		lay.width = (int) (width * 0.85);
		window.setAttributes(lay);

		messageTV = (TextView) findViewById(R.id.messate_tv);
		okButton = (Button) findViewById(R.id.ok_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);

		messageTV.setText(messageStr);
		okButton.setText(OkStr);
		cancelButton.setText(cancelStr);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cancel and OK both close the dialog and isOk records which one did; a back-key cancel
		// leaves isOk at its previous value, which is false on a fresh instance.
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
