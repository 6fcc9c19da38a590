/*
 * Shows a full-width bottom sheet for choosing between the man and women options. It reads the
 * caller's TextView to mark the current choice. A tap on either row writes the chosen label back
 * into that TextView, stores "M" or "F", dismisses, and starts a background thread that sends the
 * value to the web interface when a network connection is available.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.SystemUtils;

public class SexChoiceDialog extends Dialog implements View.OnClickListener {

	private Context context = null;

	private TextView sexText;
	private ImageView manIV;
	private ImageView womenIV;
	private RelativeLayout womenRL;
	private RelativeLayout manRL;

	/**
	 * Null when the caller's label matches neither string. Each row click sets it before the
	 * upload thread starts.
	 */
	private String sexStr;

	public SexChoiceDialog(Context context, int theme, TextView sexText) {
		super(context, theme);
		this.context = context;
		this.sexText = sexText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sex_choice);
		// Dismissing by touching outside or with back sends no upload; only a row click does.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		Window window = this.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ((Integer) SystemUtils.getWidthAndHeight(context).get(0));
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.share_animation);

		manRL = (RelativeLayout) findViewById(R.id.man_RL);
		womenRL = (RelativeLayout) findViewById(R.id.women_RL);
		manIV = (ImageView) findViewById(R.id.man_IV);
		womenIV = (ImageView) findViewById(R.id.women_IV);

		manRL.setOnClickListener(this);
		womenRL.setOnClickListener(this);

		// The current choice is found by comparing the label text with the localized strings, so
		// any other text leaves both check marks as the layout defines them.
		if (sexText.getText().toString()
				.equals(context.getResources().getString(R.string.man))) {
			manIV.setVisibility(View.VISIBLE);
			womenIV.setVisibility(View.GONE);
			sexStr="M";
		} else if (sexText.getText().toString()
				.equals(context.getResources().getString(R.string.women))) {
			manIV.setVisibility(View.GONE);
			womenIV.setVisibility(View.VISIBLE);
			sexStr="F";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.man_RL:
			manIV.setVisibility(View.VISIBLE);
			womenIV.setVisibility(View.GONE);
			sexText.setText(context.getResources().getString(R.string.man));
			sexStr = "M";
			dismiss();
			// Thread.start happens-before the thread's run, so the runnable sees the sexStr
			// assigned just above.
			new Thread(runnable).start();
			break;
		case R.id.women_RL:
			manIV.setVisibility(View.GONE);
			womenIV.setVisibility(View.VISIBLE);
			sexText.setText(context.getResources().getString(R.string.women));
			sexStr="F";
			dismiss();
			new Thread(runnable).start();
			break;
		default:
			break;
		}
	}
	
	Runnable runnable =new Runnable() {
		
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
        		
        		// Only the sex argument is filled in; every other profile field is passed as null.
        		// The user name is read from stored preferences.
        		WarmApplication.webInterface.finishUserInfo(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername), null, sexStr, null, null, null, null, null);
			}
			
		}
	};

}
