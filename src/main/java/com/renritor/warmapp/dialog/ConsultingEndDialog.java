/*
 * Two-button dialog that shows a caller-supplied text centred at 70% of screen width. It reports
 * through isOk whether OK or Cancel closed it. The back key may cancel it, but a touch outside
 * does not.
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

public class ConsultingEndDialog extends Dialog implements OnClickListener {

	private TextView textTV;
	private Button okButton;
	private Button cancelButton;
	private boolean isOk = false;
	private String content;

	private Context context;

	public boolean isOk() {
		return isOk;
	}

	/**
	 * Unlike the other dialogs here, the content string comes before theme in the argument list.
	 */
	public ConsultingEndDialog(Context context, String content, int theme) {
		super(context, theme);
		this.context = context;
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain text_tv, ok_button and cancel_button; otherwise findViewById
		// returns null and the calls below throw.
		setContentView(R.layout.get_dream);
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		Window window = getWindow();
		WindowManager.LayoutParams lay = window.getAttributes();
		lay.gravity = Gravity.CENTER;
		int width = (SystemUtils.getWidthAndHeight(context)).get(0);
		lay.width = (int) (width * 0.7);
		window.setAttributes(lay);

		textTV = (TextView) findViewById(R.id.text_tv);
		okButton = (Button) findViewById(R.id.ok_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);

		textTV.setText(content);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// isOk becomes true only through OK. Cancel sets it false, and a back-key cancel keeps its
		// previous value.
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
