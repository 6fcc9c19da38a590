/*
 * Shows a bottom sheet for choosing male or female. It marks the current choice from the caller's
 * TextView. On a click it writes the localized label back to that view, stores "M" or "F" in
 * sexStr, closes, and sends the code from a background thread. sexStr is the value runnable reads,
 * so it is set before the thread starts.
 */
package com.renritor.warmapp.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.util.Util;

public class SexChoiceDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;

	/**
	 * The rows are the click targets, and the image views inside them only mark the current pick.
	 */
	private RelativeLayout manRL, womenRL;
	private ImageView manIV, womenIV;
	private TextView sexText;
	/**
	 * Holds "M" or "F", and stays null when the caller's text matches neither label.
	 */
	private String sexStr;

	public SexChoiceDialog(Context context, int theme, TextView sexText) {
		super(context, theme);
		this.context = context;
		this.sexText = sexText;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sex_choice);
		setCanceledOnTouchOutside(true);
		setCancelable(true);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = (Integer) Util.getWidthAndHeight(context).get(0);
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.share_animation); // 设置窗口弹出动画

		manRL = (RelativeLayout) findViewById(R.id.man_RL);
		womenRL = (RelativeLayout) findViewById(R.id.women_RL);

		manIV = (ImageView) findViewById(R.id.man_IV);
		womenIV = (ImageView) findViewById(R.id.women_IV);

		manRL.setOnClickListener(this);
		womenRL.setOnClickListener(this);

		// 根据已填的值设置按钮的选中状态
		if (sexText.getText().toString().equals(context.getResources().getString(R.string.man))) { // 男
			manIV.setVisibility(View.VISIBLE);
			womenIV.setVisibility(View.GONE);
			sexStr = "M";

		} else if (sexText.getText().toString().equals(context.getResources().getString(R.string.women))) { // 女
			manIV.setVisibility(View.GONE);
			womenIV.setVisibility(View.VISIBLE);
			sexStr = "F";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.man_RL:
			manIV.setVisibility(View.VISIBLE);
			womenIV.setVisibility(View.GONE);
			sexText.setText(context.getResources().getString(R.string.man));
			// The text view shows the localized word, while the server gets the single-letter
			// code.
			sexStr = "M";
			dismiss();
			new Thread(runnable).start();
			break;

		case R.id.women_RL:
			manIV.setVisibility(View.GONE);
			womenIV.setVisibility(View.VISIBLE);
			sexText.setText(context.getResources().getString(R.string.women));
			sexStr = "F";
			dismiss();
			new Thread(runnable).start();
			break;
		default:
			break;
		}
	}
	
	/******************************************************** 修改个人信息 ********************************************************/

	/**
	 * 修改个人信息线程
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (Util.checkNetworkConnection(context)) {
				// Only the sex argument is sent, in the third position, for the user stored under
				// Constant.mUsername, and nothing is sent when checkNetworkConnection is false.
				WarmApplication.webInterface.finishUserInfo(Util.getMessage(WarmApplication.spf1, Constant.mUsername), null, sexStr, null, null, null, null, null);
			}
		}
	};

}
