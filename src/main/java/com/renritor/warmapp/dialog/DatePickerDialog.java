/*
 * Date-picker dialog that acts when its button is pressed: it builds a page URL from the picked
 * date and the stored user data, then loads that URL into the WebView the caller passed in. It
 * also shows that WebView and hides the caller's countdown layout. Neither back nor an outside
 * touch cancels it, so the button is the only way to close it. The url field is rebuilt by
 * onDateChanged on each picker change and once more just before loading.
 */
package com.renritor.warmapp.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.LinearLayout;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class DatePickerDialog extends Dialog implements OnDateChangedListener,
		OnClickListener {

	private DatePicker datePicker;
	private Button button;
	private Context context;
	private String dateStr;
	private WebView webView;
	private LinearLayout countDownTimeLL;
	/**
	 * Null until onDateChanged first runs; onClick calls that method before loadUrl, so the URL is
	 * always built by then.
	 */
	private String url;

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
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		Window window = getWindow();
		WindowManager.LayoutParams lay = window.getAttributes();
		lay.gravity = Gravity.CENTER;
		int width = (SystemUtils.getWidthAndHeight(context)).get(0);
		lay.width = (int) (width * 0.7);
		window.setAttributes(lay);

		datePicker = (DatePicker) findViewById(R.id.date_picker);
		button = (Button) findViewById(R.id.button);
		Calendar calendar = Calendar.getInstance();
		// The picker starts on today's date, with Calendar.MONTH zero-based as DatePicker expects,
		// and reports each change to onDateChanged.
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), this);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			// The arguments are placeholders, because onDateChanged ignores them and reads the
			// picker directly; this call only refreshes dateStr and url.
			onDateChanged(datePicker, 0, 0, 0);
			webView.setVisibility(View.VISIBLE);
			countDownTimeLL.setVisibility(View.GONE);
			// IndexActiviy.shareLL is a static view outside this dialog and must be non-null when
			// the button is pressed.
			IndexActiviy.shareLL.setVisibility(View.VISIBLE);
			FileUtils.addMessage(WarmApplication.spf1, Constant.isSliderFinish, "");
			webView.loadUrl(url);
			dismiss();
			break;
		}
	}

	@Override
	public void onDateChanged(DatePicker datePicker1, int arg1, int arg2,
			int arg3) {
		// getMonth() is zero-based and Calendar.set takes it as is, so month index 0 with day 7
		// formats as the four-digit year followed by 0107. The time of day that Calendar keeps is
		// dropped by the yyyyMMdd pattern.
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth());
		dateStr = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
		// The stored token value is appended directly after the question mark, followed by
		// nextday=1, the yyyyMMdd date, isLogin from AppUtils.isLogin() and versionName, all
		// concatenated as is.
		url = Constant.indexSlipe + "?"
				+ FileUtils.getMessage(WarmApplication.spf1, Constant.token)
				+ "&nextday=" + 1 + "&" + "date=" + dateStr + "&isLogin="
				+ AppUtils.isLogin() + "&" + "versionName="
				+ SystemUtils.getAppVersionName();
	}

}
