/*
 * Asks the user for a day, then shows a WebView page for that day in place of a countdown layout.
 * onDateChanged turns the picker's current year, month and day into a yyyyMMdd string and builds
 * the page URL from Constant.indexSlipe, two values stored in spf1 and that date. The button calls
 * onDateChanged itself before loading, because url is only ever built there.
 */
package com.renritor.warmapp.wight;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择器
 */
@SuppressLint("SimpleDateFormat")
public class DatePickerDialog extends Dialog implements DatePicker.OnDateChangedListener,
		View.OnClickListener {

	private Context context;
	private DatePicker datePicker;
	private Button button;
	/**
	 * Remains null until onDateChanged runs, since it is set nowhere else.
	 */
	private String url;
	private WebView webView;
	private LinearLayout countDownTimeLL;
	private String dateStr;

	public DatePickerDialog(Context context, WebView webView,
			LinearLayout countDownTimeLL, int theme) {
		super(context, theme);
		this.context = context;
		this.webView = webView;
		this.countDownTimeLL = countDownTimeLL;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_picker);
		// The dialog cannot be cancelled, so the only way to close it is the button, which always
		// loads the page.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = (int) ((Integer) Util.getWidthAndHeight(context).get(0) * 0.7);
		window.setAttributes(lp);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		button = (Button) findViewById(R.id.button);
		Calendar calendar = Calendar.getInstance();
		// Starts on today's date; init does not fire the listener, so no URL exists yet.
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			// The zero arguments are ignored; the call builds url from the picker even when the
			// user never changed the date.
			onDateChanged(datePicker, 0, 0, 0);
			webView.setVisibility(View.VISIBLE);
			countDownTimeLL.setVisibility(View.GONE);
			IndexActiviy.shareLL.setVisibility(View.VISIBLE);
			// Stores an empty string under Constant.isSliderFinish before the page loads.
			Util.addMessage(WarmApplication.spf1, Constant.isSliderFinish, "");
			webView.loadUrl(url);
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDateChanged(DatePicker arg0, int arg1, int arg2, int arg3) {
		Calendar calendar = Calendar.getInstance();
		// DatePicker and Calendar both use zero-based months, so the month passes through
		// unchanged; the time of day stays at now, but the format drops it.
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth());
		// The pattern gives eight digits: a four-digit year, then a two-digit month and a
		// two-digit day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		dateStr = sdf.format(calendar.getTime());
		// The token value is appended after a bare "&", and nextday is always 1.
		url = Constant.indexSlipe
				+ "?puburl="
				+ Util.getMessage(WarmApplication.spf1, Constant.prefix)
				+ "&"
				+ Util.getMessage(WarmApplication.spf1, Constant.token)
				+ "&nextday=1&date=" + dateStr;
	}
}
