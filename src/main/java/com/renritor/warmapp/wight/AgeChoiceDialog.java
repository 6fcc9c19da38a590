/*
 * Lets the user pick one of six age-group labels from a panel at the bottom of the screen, shows
 * the choice in a caller-owned TextView, and sends it to the server. onCreate reads the caller's
 * label and highlights the option whose string resource matches it. onClick restyles all six
 * options, writes the chosen label into that TextView and into ageStr, dismisses the dialog, and
 * starts a thread that runs the runnable field. The runnable reads ageStr when it runs, so ageStr
 * must be assigned before the thread is started.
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

/**
 * 修改出生日期dialog
 */
public class AgeChoiceDialog extends Dialog implements View.OnClickListener {

	/**
	 * Used for resources, the screen width and the network check in the runnable.
	 */
	private Context context;
	private TextView TV00;
	private TextView TV90;
	private TextView TV80;
	private TextView TV70;
	private TextView TV60;
	private TextView TV50;
	/**
	 * Label owned by the caller: read once in onCreate to preselect an option, then overwritten on
	 * each click.
	 */
	private TextView ageText;
	/**
	 * The chosen label, set on the UI thread in onClick and read by the runnable on a worker
	 * thread; Thread.start orders the write before the read.
	 */
	private String ageStr;

	public AgeChoiceDialog(Context context, int theme, TextView ageText) {
		super(context, theme);
		this.context = context;
		this.ageText = ageText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.age_choice);
		// Cancelling by an outside touch or by back makes no selection, leaves ageText unchanged
		// and sends no request.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Anchored to the bottom and as wide as the first element of Util.getWidthAndHeight, e.g.
		// 1080 gives a 1080-pixel-wide panel.
		lp.gravity = Gravity.BOTTOM;
		lp.width = (Integer) Util.getWidthAndHeight(context).get(0);
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.share_animation);
		TV00 = (TextView) findViewById(R.id.TV00);
		TV90 = (TextView) findViewById(R.id.TV90);
		TV80 = (TextView) findViewById(R.id.TV80);
		TV70 = (TextView) findViewById(R.id.TV70);
		TV60 = (TextView) findViewById(R.id.TV60);
		TV50 = (TextView) findViewById(R.id.TV50);
		// All six options share one listener, and onClick tells them apart by view id.
		TV00.setOnClickListener(this);
		TV90.setOnClickListener(this);
		TV80.setOnClickListener(this);
		TV70.setOnClickListener(this);
		TV60.setOnClickListener(this);
		TV50.setOnClickListener(this);
		
		// Trimmed so that surrounding whitespace in the caller's label does not prevent a match
		// below.
		ageStr = ageText.getText().toString().trim();
		// Only the first matching option is highlighted, and the other five keep their layout
		// styling; if the label matches none of the six strings, nothing is highlighted.
		if(context.getResources().getString(R.string.after00).equals(ageStr)){
			TV00.setBackgroundResource(R.drawable.age_text_view_checked);
			TV00.setTextColor(context.getResources().getColor(R.color.white));
		}else if(context.getResources().getString(R.string.after90).equals(ageStr)){
			TV90.setBackgroundResource(R.drawable.age_text_view_checked);
			TV90.setTextColor(context.getResources().getColor(R.color.white));
		}else if(context.getResources().getString(R.string.after80).equals(ageStr)){
			TV80.setBackgroundResource(R.drawable.age_text_view_checked);
			TV80.setTextColor(context.getResources().getColor(R.color.white));
		}else if(context.getResources().getString(R.string.after70).equals(ageStr)){
			TV70.setBackgroundResource(R.drawable.age_text_view_checked);
			TV70.setTextColor(context.getResources().getColor(R.color.white));
		}else if(context.getResources().getString(R.string.after60).equals(ageStr)){
			TV60.setBackgroundResource(R.drawable.age_text_view_checked);
			TV60.setTextColor(context.getResources().getColor(R.color.white));
		}else if(context.getResources().getString(R.string.before60).equals(ageStr)){
			// TV50 is matched against R.string.before60, and onClick writes the same string when
			// TV50 is chosen.
			TV50.setBackgroundResource(R.drawable.age_text_view_checked);
			TV50.setTextColor(context.getResources().getColor(R.color.white));
		}
	}

	@Override
	public void onClick(View v) {
		// Each case follows the same steps: highlight the clicked option, reset the other five,
		// store its label, dismiss, then send.
		switch (v.getId()) {
		case R.id.TV00:
			// The other five are reset explicitly because onCreate runs only on the first show of
			// an instance, so a reshown dialog would otherwise keep an earlier highlight.
			TV00.setBackgroundResource(R.drawable.age_text_view_checked);
			TV00.setTextColor(context.getResources().getColor(R.color.white));
			TV90.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV90.setTextColor(context.getResources().getColor(R.color.black));
			TV80.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV80.setTextColor(context.getResources().getColor(R.color.black));
			TV70.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV70.setTextColor(context.getResources().getColor(R.color.black));
			TV60.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV60.setTextColor(context.getResources().getColor(R.color.black));
			TV50.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV50.setTextColor(context.getResources().getColor(R.color.black));
			// The caller's label is updated at once, before the server call, and it is not rolled
			// back if the request is skipped or fails.
			ageText.setText(context.getResources().getString(R.string.after00));
			ageStr = context.getResources().getString(R.string.after00);
			// Dismissing first means the user never waits on the network call.
			dismiss();
			// Each click starts a new thread that runs the same runnable instance.
			new Thread(runnable).start();
			break;
		case R.id.TV90:
			TV90.setBackgroundResource(R.drawable.age_text_view_checked);
			TV90.setTextColor(context.getResources().getColor(R.color.white));
			TV00.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV00.setTextColor(context.getResources().getColor(R.color.black));
			TV80.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV80.setTextColor(context.getResources().getColor(R.color.black));
			TV70.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV70.setTextColor(context.getResources().getColor(R.color.black));
			TV60.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV60.setTextColor(context.getResources().getColor(R.color.black));
			TV50.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV50.setTextColor(context.getResources().getColor(R.color.black));
			ageText.setText(context.getResources().getString(R.string.after90));
			ageStr = context.getResources().getString(R.string.after90);
			dismiss();
			new Thread(runnable).start();
			break;
		case R.id.TV80:
			TV80.setBackgroundResource(R.drawable.age_text_view_checked);
			TV80.setTextColor(context.getResources().getColor(R.color.white));
			TV90.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV90.setTextColor(context.getResources().getColor(R.color.black));
			TV00.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV00.setTextColor(context.getResources().getColor(R.color.black));
			TV70.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV70.setTextColor(context.getResources().getColor(R.color.black));
			TV60.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV60.setTextColor(context.getResources().getColor(R.color.black));
			TV50.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV50.setTextColor(context.getResources().getColor(R.color.black));
			ageText.setText(context.getResources().getString(R.string.after80));
			ageStr = context.getResources().getString(R.string.after80);
			dismiss();
			new Thread(runnable).start();
			break;
		case R.id.TV70:
			TV70.setBackgroundResource(R.drawable.age_text_view_checked);
			TV70.setTextColor(context.getResources().getColor(R.color.white));
			TV90.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV90.setTextColor(context.getResources().getColor(R.color.black));
			TV80.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV80.setTextColor(context.getResources().getColor(R.color.black));
			TV00.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV00.setTextColor(context.getResources().getColor(R.color.black));
			TV60.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV60.setTextColor(context.getResources().getColor(R.color.black));
			TV50.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV50.setTextColor(context.getResources().getColor(R.color.black));
			ageText.setText(context.getResources().getString(R.string.after70));
			ageStr = context.getResources().getString(R.string.after70);
			dismiss();
			new Thread(runnable).start();
			break;
		case R.id.TV60:
			TV60.setBackgroundResource(R.drawable.age_text_view_checked);
			TV60.setTextColor(context.getResources().getColor(R.color.white));
			TV90.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV90.setTextColor(context.getResources().getColor(R.color.black));
			TV80.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV80.setTextColor(context.getResources().getColor(R.color.black));
			TV70.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV70.setTextColor(context.getResources().getColor(R.color.black));
			TV00.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV00.setTextColor(context.getResources().getColor(R.color.black));
			TV50.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV50.setTextColor(context.getResources().getColor(R.color.black));
			ageText.setText(context.getResources().getString(R.string.after60));
			ageStr = context.getResources().getString(R.string.after60);
			dismiss();
			new Thread(runnable).start();
			break;
		case R.id.TV50:
			// TV50 maps to the before60 string, matching the check in onCreate.
			TV50.setBackgroundResource(R.drawable.age_text_view_checked);
			TV50.setTextColor(context.getResources().getColor(R.color.white));
			TV90.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV90.setTextColor(context.getResources().getColor(R.color.black));
			TV80.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV80.setTextColor(context.getResources().getColor(R.color.black));
			TV70.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV70.setTextColor(context.getResources().getColor(R.color.black));
			TV60.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV60.setTextColor(context.getResources().getColor(R.color.black));
			TV00.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV00.setTextColor(context.getResources().getColor(R.color.black));
			// The label written here is the same string that onCreate compares against TV50.
			ageText.setText(context.getResources().getString(R.string.before60));
			ageStr = context.getResources().getString(R.string.before60);
			dismiss();
			new Thread(runnable).start();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by every click; it captures no value of its own and reads the field ageStr when it
	 * runs.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// With no connection, nothing is sent and nothing is reported, so the displayed label
			// can differ from what the server holds.
			if (Util.checkNetworkConnection(context)) {
				// Sends the username stored in spf1 under Constant.mUsername with ageStr as the
				// fourth argument and null for every other field; the return value is ignored.
				WarmApplication.webInterface
						.finishUserInfo(Util.getMessage(WarmApplication.spf1,
								Constant.mUsername), null, null, ageStr, null, null,
								null,null);
			}
		}
	};
}
