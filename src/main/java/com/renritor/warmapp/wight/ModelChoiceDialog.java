/*
 * Shows a bottom sheet where the user picks one of four modes, writes the pick into a TextView
 * owned by the caller and sends it to the server. onCreate reads that TextView to highlight the
 * mode already shown. onClick sets modelTV and modelStr, dismisses the dialog, then starts
 * runnable, which reads modelStr on its own thread. modelStr must be assigned before the thread
 * starts, or the new value is not the one sent.
 */
package com.renritor.warmapp.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.util.Util;

public class ModelChoiceDialog extends Dialog implements android.view.View.OnClickListener {

	private Context context;
	private TextView beginnerTV, enthusiastTV, doyenTV,seekHelpTV;

	/**
	 * The caller supplies this view and it is both read and overwritten here, so the chosen label
	 * stays on the caller's screen after the dialog closes.
	 */
	private TextView modelTV;
	/**
	 * Shared between the click handler and the background request, it holds the label text of the
	 * chosen mode rather than a code.
	 */
	private String modelStr;
	
	
	public ModelChoiceDialog(Context context, int theme, TextView modelTV) {
		super(context, theme);
		this.context = context;
		this.modelTV = modelTV;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_choice);
		setCanceledOnTouchOutside(true);
		setCancelable(true);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		// Uses the first value from Util.getWidthAndHeight unscaled, unlike the 0.8 factor in
		// FeedBackDialog.
		lp.width = (Integer) Util.getWidthAndHeight(context).get(0);
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.share_animation); // 设置窗口弹出动画

		beginnerTV = (TextView) findViewById(R.id.beginner_TV);
		enthusiastTV = (TextView) findViewById(R.id.enthusiast_TV);
		doyenTV = (TextView) findViewById(R.id.doyen_TV);
		seekHelpTV = (TextView) findViewById(R.id.seek_help_TV);
		
		beginnerTV.setOnClickListener(this);
		enthusiastTV.setOnClickListener(this);
		doyenTV.setOnClickListener(this);
		seekHelpTV.setOnClickListener(this);

		// 根据已填的值设置按钮的选中状态
		modelStr = modelTV.getText().toString().trim();
		if(context.getResources().getString(R.string.beginner).equals(modelStr)){
			beginnerTV.setBackgroundResource(R.drawable.age_text_view_checked);
			beginnerTV.setTextColor(context.getResources().getColor(R.color.white));
		}else if(context.getResources().getString(R.string.enthusiast).equals(modelStr)){
			enthusiastTV.setBackgroundResource(R.drawable.age_text_view_checked);
			enthusiastTV.setTextColor(context.getResources().getColor(R.color.white));
		}else if(context.getResources().getString(R.string.doyen).equals(modelStr)){
			doyenTV.setBackgroundResource(R.drawable.age_text_view_checked);
			doyenTV.setTextColor(context.getResources().getColor(R.color.white));
		}else if(context.getResources().getString(R.string.seek_help).equals(modelStr)){
			seekHelpTV.setBackgroundResource(R.drawable.age_text_view_checked);
			seekHelpTV.setTextColor(context.getResources().getColor(R.color.white));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.beginner_TV:
			modelTV.setText(context.getResources().getString(R.string.beginner));
			// The stored value is the localized label, so the server receives the text in the
			// current language.
			modelStr = context.getResources().getString(R.string.beginner);
			// The caller's view is updated and the dialog closed before the request, so the change
			// shows even when there is no network.
			dismiss();
			new Thread(runnable).start();
			break;

		case R.id.enthusiast_TV:
			modelTV.setText(context.getResources().getString(R.string.enthusiast));
			modelStr = context.getResources().getString(R.string.enthusiast);
			dismiss();
			new Thread(runnable).start();
			break;
			
		case R.id.doyen_TV:
			modelTV.setText(context.getResources().getString(R.string.doyen));
			modelStr = context.getResources().getString(R.string.doyen);
			dismiss();
			new Thread(runnable).start();
			break;

		case R.id.seek_help_TV:
			modelTV.setText(context.getResources().getString(R.string.seek_help));
			modelStr = context.getResources().getString(R.string.seek_help);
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
				// Only the mode argument is filled, and the username comes from spf1 under
				// Constant.mUsername. Nothing runs when checkNetworkConnection is false, and the
				// result is ignored.
				WarmApplication.webInterface.finishUserInfo(Util.getMessage(WarmApplication.spf1, Constant.mUsername), null, null, null, modelStr, null, null, null);
			}
		}
	};
	

}
