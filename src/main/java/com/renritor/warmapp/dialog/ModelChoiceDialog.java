/*
 * A bottom sheet that lets the user pick one of four model labels for a TextView supplied by the
 * caller. On creation it reads that TextView and highlights the matching option. A tap writes the
 * chosen label back into the TextView, dismisses the dialog and saves the label on a background
 * thread through finishUserInfo, with the current username and the model as the only values
 * supplied.
 */
package com.renritor.warmapp.dialog;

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
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.SystemUtils;

import java.util.List;

public class ModelChoiceDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private TextView beginnerTV,enthusiastTV,doyenTV,seekHelpTV;
	/**
	 * The caller's TextView, read when the dialog is built and written on selection; it is the
	 * dialog's only visible output.
	 */
	private TextView modelTV;
	private String modelStr;
	  
	public ModelChoiceDialog(Context context, int theme,TextView modelTV) {
		super(context, theme);
		this.context = context;
		this.modelTV = modelTV;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_choice);
		setCanceledOnTouchOutside(true);
		setCancelable(true);

		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		List<Integer> widthAndHeight = SystemUtils.getWidthAndHeight(context);
		lp.width = widthAndHeight.get(0);
		window.setAttributes(lp);

		// Uses the same window animation as the gift dialog.
		window.setWindowAnimations(R.style.share_animation);
		
		beginnerTV = (TextView) findViewById(R.id.beginner_TV);
		enthusiastTV = (TextView) findViewById(R.id.enthusiast_TV);
		doyenTV = (TextView) findViewById(R.id.doyen_TV);
		seekHelpTV = (TextView) findViewById(R.id.seek_help_TV);
		beginnerTV.setOnClickListener(this);
		enthusiastTV.setOnClickListener(this);
		doyenTV.setOnClickListener(this);
		seekHelpTV.setOnClickListener(this);
		// The text is trimmed so surrounding spaces do not defeat the match; text that matches no
		// option leaves every option unhighlighted.
		modelStr = modelTV.getText().toString().trim();
		// highlight the currently chosen model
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
			// modelStr is set before the thread starts, so the worker sends the label just chosen.
			modelTV.setText(context.getResources().getString(R.string.beginner));
			modelStr = context.getResources().getString(R.string.beginner);
			// The dialog closes before the save starts, so the user does not wait on the network.
			dismiss();
			new Thread(runnable).start();
			break;
		case R.id.doyen_TV:
			modelTV.setText(context.getResources().getString(R.string.doyen));
			modelStr = context.getResources().getString(R.string.doyen);
			dismiss();
			new Thread(runnable).start();
			break;
		case R.id.enthusiast_TV:
			modelTV.setText(context.getResources().getString(R.string.enthusiast));
			modelStr = context.getResources().getString(R.string.enthusiast);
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
	/**
	 * Runs off the main thread and passes null for every field except username and model; with no
	 * network nothing is saved, even though the TextView already shows the new choice.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				WarmApplication.webInterface.finishUserInfo(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername),
						null, null, null, modelStr, null, null,null);
			}
		}
	};
}
