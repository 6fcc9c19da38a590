/*
 * Shows a centered consent dialog with agree and cancel buttons plus two text links. The buttons
 * record the choice in isOk and dismiss the dialog. One link opens the privacy policy page in
 * WebviewActivity and the other opens UserNeedKnowActivity. Callers read isOk after dismissal.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.activity.UserNeedKnowActivity;
import com.renritor.warmapp.activity.WebviewActivity;
import com.renritor.warmapp.common.WebImplement;
import com.pelleria.lib.util.SystemUtils;

public class PrivateMessageDialog extends Dialog implements View.OnClickListener {

	private Context context = null;

	private TextView messageTV;
	private Button okButton;
	private Button cancelButton;

	private TextView tv_private;
	private TextView tv_user_need;
	/**
	 * Stays false unless the ok button was pressed, including when the dialog is closed with the
	 * back key.
	 */
	private boolean isOk = false;
	private boolean fromHtml = false;

	public boolean isOk() {
		return isOk;
	}

	public PrivateMessageDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_message_dialog);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		Window window = this.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The dialog is 85% of the first value from getWidthAndHeight, for example 1080 * 0.85 =
		// 918.
		lp.width = (int) (((Integer) SystemUtils.getWidthAndHeight(context)
				.get(0)) * 0.85);
		window.setAttributes(lp);

		messageTV = (TextView) this.findViewById(R.id.messate_tv);
		okButton = (Button) this.findViewById(R.id.ok_button);
		cancelButton = (Button) this.findViewById(R.id.cancel_button);
		tv_private = (TextView) findViewById(R.id.tv_private);
		tv_user_need = (TextView) findViewById(R.id.tv_user_need);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// A view keeps only one click listener, so the listener set on tv_user_need further down
		// replaces this one; onClick has no case for that id.
		tv_user_need.setOnClickListener(this);
		tv_private.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context, WebviewActivity.class);
				// The page address is the HTTPS base URL with the policy path appended, and the
				// title extra is shown as the page title.
				intent.putExtra("url", WebImplement.HTTPS_BASE_URL+"/warm/privacyPolicy.html");
				intent.putExtra("title", "隐私政策");
				context.startActivity(intent);
			}
		});
		tv_user_need.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserNeedKnowActivity.class);
				context.startActivity(intent);
			}
		});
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
