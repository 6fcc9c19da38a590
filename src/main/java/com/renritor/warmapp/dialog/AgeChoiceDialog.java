/*
 * Shows a bottom-anchored picker of seven age bands and writes the chosen band back into a
 * TextView owned by the caller. On create, the caller's current text is compared with each band
 * string so the matching entry starts highlighted. A click styles the chosen entry as checked and
 * the other six as normal, copies the band string into both the caller's TextView and ageStr,
 * dismisses, and starts a new thread running runnable. That thread reads ageStr, so the field must
 * be assigned before the thread starts, as each click case does.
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

/**
 * The seven TextViews act as one single-choice group, kept that way by restyling all seven on
 * every handled click rather than tracking the previous choice.
 */
public class AgeChoiceDialog extends Dialog implements View.OnClickListener {

	/**
	 * Used for resource lookups and the network check, and also passed to super as the Dialog's
	 * own context.
	 */
	private Context context;
	/**
	 * One view per band; after any handled click exactly one of them carries the checked
	 * background and white text.
	 */
	private TextView TV95, TV90, TV80, TV70, TV60, TV50,TV00;
	/**
	 * Belongs to the caller: read once in onCreate to preselect, then overwritten on each click so
	 * the caller sees the choice without a callback.
	 */
	private TextView ageText;
	/**
	 * Holds the band string to upload; set on the UI thread just before the upload thread starts,
	 * then only read by runnable.
	 */
	private String ageStr;

	/**
	 * ageText must be non-null because onCreate reads its text; theme goes straight to Dialog.
	 */
	public AgeChoiceDialog(Context context, int theme, TextView ageText) {
		super(context, theme);
		this.context = context;
		this.ageText = ageText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.age_choice);

		// Touching outside or pressing back closes the dialog without changing ageText and without
		// uploading anything.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		// The window is anchored to the bottom edge and takes the first value from
		// SystemUtils.getWidthAndHeight as its width; the cast throws ClassCastException if that
		// element is not an Integer.
		lp.gravity = Gravity.BOTTOM;
		lp.width = (Integer) SystemUtils.getWidthAndHeight(context).get(0);
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.share_animation);

		// Each id must exist in the age_choice layout, otherwise its field is null and the
		// listener registration below throws NullPointerException.
		TV00 = (TextView) findViewById(R.id.TV00);
		TV95 = (TextView) findViewById(R.id.TV95);
		TV90 = (TextView) findViewById(R.id.TV90);
		TV80 = (TextView) findViewById(R.id.TV80);
		TV70 = (TextView) findViewById(R.id.TV70);
		TV60 = (TextView) findViewById(R.id.TV60);
		TV50 = (TextView) findViewById(R.id.TV50);

		// All seven views share this dialog as listener, so onClick tells them apart by view id.
		TV00.setOnClickListener(this);
		TV90.setOnClickListener(this);
		TV95.setOnClickListener(this);
		TV80.setOnClickListener(this);
		TV70.setOnClickListener(this);
		TV60.setOnClickListener(this);
		TV50.setOnClickListener(this);
		
		// Trimming lets a value with stray spaces still match a band string exactly.
		ageStr=ageText.getText().toString().trim();
		// The first band string equal to ageStr wins; with no match, for example an empty ageText,
		// no view is highlighted and all keep their layout styling. Example: if ageText shows the
		// after90 string, only TV90 gets the checked background and white text.
		if (context.getResources().getString(R.string.after00).equals(ageStr)) {
			TV00.setBackgroundResource(R.drawable.age_text_view_checked);
			TV00.setTextColor(context.getResources().getColor(R.color.white));
		} else if (context.getResources().getString(R.string.after95).equals(ageStr)) {
			TV95.setBackgroundResource(R.drawable.age_text_view_checked);
			TV95.setTextColor(context.getResources().getColor(R.color.white));
		} else if (context.getResources().getString(R.string.after90).equals(ageStr)) {
			TV90.setBackgroundResource(R.drawable.age_text_view_checked);
			TV90.setTextColor(context.getResources().getColor(R.color.white));
		} else if (context.getResources().getString(R.string.after80).equals(ageStr)) {
			TV80.setBackgroundResource(R.drawable.age_text_view_checked);
			TV80.setTextColor(context.getResources().getColor(R.color.white));
		} else if (context.getResources().getString(R.string.after70).equals(ageStr)) {
			TV70.setBackgroundResource(R.drawable.age_text_view_checked);
			TV70.setTextColor(context.getResources().getColor(R.color.white));
		} else if (context.getResources().getString(R.string.after60).equals(ageStr)) {
			TV60.setBackgroundResource(R.drawable.age_text_view_checked);
			TV60.setTextColor(context.getResources().getColor(R.color.white));
		} else if (context.getResources().getString(R.string.before60).equals(ageStr)) {
			TV50.setBackgroundResource(R.drawable.age_text_view_checked);
			TV50.setTextColor(context.getResources().getColor(R.color.white));
		}
	}

	/**
	 * Every case follows the same order: style the chosen view, reset the other six, update
	 * ageText and ageStr, dismiss, then start the upload thread. Adding a band means adding its
	 * view to every case's reset list as well.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// TV95 becomes checked, and the other six, TV00 included, are reset so a previous choice
		// cannot stay highlighted.
		case R.id.TV95:
			TV95.setBackgroundResource(R.drawable.age_text_view_checked);
			TV95.setTextColor(context.getResources().getColor(R.color.white));
			TV00.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV00.setTextColor(context.getResources().getColor(R.color.black));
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
			// ageText and ageStr are set before dismiss and before the thread starts, so the
			// upload carries this click's band.
			ageText.setText(context.getResources().getString(R.string.after95));
			ageStr = context.getResources().getString(R.string.after95);
			dismiss();
			// A fresh thread per click keeps the network call off the UI thread; choosing again
			// after reopening starts another upload.
			new Thread(runnable).start();
			break;
		// Same sequence for TV90, sending the after90 string.
		case R.id.TV90:
			TV90.setBackgroundResource(R.drawable.age_text_view_checked);
			TV90.setTextColor(context.getResources().getColor(R.color.white));
			TV00.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV00.setTextColor(context.getResources().getColor(R.color.black));
			TV95.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV95.setTextColor(context.getResources().getColor(R.color.black));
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
		// Same sequence for TV80, sending the after80 string.
		case R.id.TV80:
			TV80.setBackgroundResource(R.drawable.age_text_view_checked);
			TV80.setTextColor(context.getResources().getColor(R.color.white));
			TV95.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV95.setTextColor(context.getResources().getColor(R.color.black));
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
		// Same sequence for TV70, sending the after70 string.
		case R.id.TV70:
			TV70.setBackgroundResource(R.drawable.age_text_view_checked);
			TV70.setTextColor(context.getResources().getColor(R.color.white));
			TV95.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV95.setTextColor(context.getResources().getColor(R.color.black));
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
		// Same sequence for TV60, sending the after60 string.
		case R.id.TV60:
			TV60.setBackgroundResource(R.drawable.age_text_view_checked);
			TV60.setTextColor(context.getResources().getColor(R.color.white));
			TV95.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV95.setTextColor(context.getResources().getColor(R.color.black));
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
		// TV50 maps to the before60 string, so the preselection in onCreate also checks before60
		// for this view.
		case R.id.TV50:
			TV50.setBackgroundResource(R.drawable.age_text_view_checked);
			TV50.setTextColor(context.getResources().getColor(R.color.white));
			TV95.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV95.setTextColor(context.getResources().getColor(R.color.black));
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
			ageText.setText(context.getResources().getString(R.string.before60));
			ageStr = context.getResources().getString(R.string.before60);
			dismiss();
			new Thread(runnable).start();
			break;	
		// TV00 maps to the after00 string, which is the first one tested in onCreate's
		// preselection chain.
		case R.id.TV00:
			TV00.setBackgroundResource(R.drawable.age_text_view_checked);
			TV00.setTextColor(context.getResources().getColor(R.color.white));
			TV95.setBackgroundResource(R.drawable.age_text_view_nomal);
			TV95.setTextColor(context.getResources().getColor(R.color.black));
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
			ageText.setText(context.getResources().getString(R.string.after00));
			ageStr = context.getResources().getString(R.string.after00);
			dismiss();
			new Thread(runnable).start();
			break;	
		// Clicks from any other view change nothing and send nothing.
		default:
			break;
		}
	}

	// Sends the chosen age to the server when a network is available
	Runnable runnable = new Runnable() {

		// Runs on the thread started from onClick, not on the UI thread.
		@Override
		public void run() {
			// Without a connection the choice is not sent and nothing retries it, although ageText
			// already shows the new value.
			if (NetUtils.checkNetworkConnection(context)) {
				// The username is read from WarmApplication.spf1 under Constant.mUsername; ageStr
				// goes in the fourth argument and every other argument is null.
				WarmApplication.webInterface.finishUserInfo(
						FileUtils.getMessage(WarmApplication.spf1,
								Constant.mUsername), null, null, ageStr,
						null, null, null, null);
			}
		}
	};
}
