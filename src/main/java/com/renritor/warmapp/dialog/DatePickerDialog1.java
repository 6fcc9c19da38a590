/*
 * Shows a month calendar anchored to the bottom of the screen at full screen width, and turns a
 * tapped day into a page load in the caller's WebView. The caller passes in three things: the
 * selected date as a yyyyMMdd string or null, the WebView to load, and the countdown layout to
 * hide. onCreate wires the KCalendar day-click and month-change listeners and the two arrow
 * buttons. An accepted tap records the day in date, dismisses the dialog and loads the matching
 * URL, while taps on neighbouring-month cells only page the calendar.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.renritor.warmapp.wight.KCalendar;

import java.util.List;

public class DatePickerDialog1 extends Dialog implements View.OnClickListener {
	private Context context;
	private TextView monthText;
	private KCalendar calendar;
	private RelativeLayout lastMonthRL;
	private RelativeLayout nextMonthRL;
	private int currentYear;
	private int currentMonth;
	private String date;
	private WebView webView;
	private LinearLayout countDownTimeLL;

	/**
	 * Holds the constructor's date until a day is accepted, after which it holds the last accepted
	 * yyyyMMdd string; it stays null if none was given and none was picked.
	 */
	public String getDate() {
		return date;
	}

	public DatePickerDialog1(Context context, int theme, String date,
			WebView webView, LinearLayout countDownTimeLL) {
		super(context, theme);
		this.context = context;
		this.date = date;
		this.webView = webView;
		this.countDownTimeLL = countDownTimeLL;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popupwindow_calendar);// 自定义对话框的布局

		setCanceledOnTouchOutside(true);// 设置点击外面关闭
		setCancelable(true);// 设置点击返回键关闭

		// 设置window属性
		Window window = getWindow();
		WindowManager.LayoutParams a = window.getAttributes();
		a.gravity = Gravity.BOTTOM; // 设置dialog 浮现在底部
		List<Integer> list = SystemUtils.getWidthAndHeight(this.context);
		a.width = list.get(0);// 设置dialog宽度为屏幕的宽度
		window.setAttributes(a);
		window.setWindowAnimations(R.style.share_animation);

		monthText = (TextView) findViewById(R.id.popupwindow_calendar_month);
		calendar = (KCalendar) findViewById(R.id.popupwindow_calendar);
		lastMonthRL = (RelativeLayout) findViewById(R.id.popupwindow_calendar_last_month);
		nextMonthRL = (RelativeLayout) findViewById(R.id.popupwindow_calendar_next_month);

		int year = calendar.getCalendarYear();
		currentYear = year;
		int month = calendar.getCalendarMonth();
		currentMonth = month;
		// The header starts at the calendar's own year and month, and a non-null date then
		// overrides it.
		monthText.setText(year + "年" + month + "月");
		if (null != date) {
			// date is parsed by fixed positions, so it must start with at least six digits;
			// "20150425" gives year 2015 and month 4, and that month is shown with the full
			// string's day highlighted.
			int year1 = Integer.parseInt(date.substring(0, 4));
			int month1 = Integer.parseInt(date.substring(4, 6));
			monthText.setText(year1 + "年" + month1 + "月");
			calendar.showCalendar(year1, month1);
			calendar.setCalendarDayBgColor(date,
					R.drawable.calendar_date_focused);
		}

		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				int month1;
				int day;
				int year1 = Integer.parseInt(dateFormat.substring(0, 4));
				month1 = Integer.parseInt(dateFormat.substring(4, 6));
				day = Integer.parseInt(dateFormat.substring(6, 8));
				// A tap on a neighbouring-month cell only pages the calendar, and the -11 tests
				// cover the year wrap: with month 1 shown, tapping month 12 gives 1 - 12 = -11 and
				// steps back, while with month 12 shown, tapping month 1 gives 1 - 12 = -11 and
				// steps forward.
				if ((calendar.getCalendarMonth() - month1 == 1)
						|| (calendar.getCalendarMonth() - month1 == -11)) {
					calendar.lastMonth();
				} else if ((month1 - calendar.getCalendarMonth() == 1)
						|| (month1 - calendar.getCalendarMonth() == -11)) {
					calendar.nextMonth();
				} else {
					// Later days are refused only when the tap falls in the current year and
					// month; a toast is shown and the dialog stays open.
					if ((year1 == DateUtils.getCurrentYear())
							&& (month1 == DateUtils.getCurrentMonth())
							&& ((day - DateUtils.getCurrentDay()) > 0)) {
						StringUtils
								.makeText(
										context,
										context.getResources().getString(
												R.string.can_not_next_date));
						return;
					} else if ((year1 == 2015) && (month1 == 4)) {
						day = day - 22;
						if (day < 0) {
							StringUtils
									.makeText(
											context,
											context.getResources()
													.getString(
															R.string.can_not_prev_date));
							return;
						}
					}
					dismiss();
					// Clearing every highlight first leaves only the accepted day marked.
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateFormat,
							R.drawable.calendar_date_focused);
					date = dateFormat;// 最后返回给全局 date
					// The query joins the token message stored in spf1 with nextday=1, the chosen
					// date, the login state and the app version name.
					String url = Constant.indexSlipe
							+ "?"
							+ FileUtils.getMessage(WarmApplication.spf1,
									Constant.token) + "&nextday=1&date="
							+ date + "&isLogin=" + AppUtils.isLogin()
							+ "&versionName="
							+ SystemUtils.getAppVersionName();
					// The WebView is shown and the countdown layout hidden so the new page takes
					// the countdown's place; the shared isSliderFinish entry is emptied just
					// before loading.
					webView.setVisibility(View.VISIBLE);
					countDownTimeLL.setVisibility(View.GONE);
					IndexActiviy.shareLL.setVisibility(View.VISIBLE);
					FileUtils.addMessage(WarmApplication.spf1,
							Constant.isSliderFinish, "");
					webView.loadUrl(url);
				}
			}
		});
		calendar
				.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
					@Override
					public void onCalendarDateChanged(int year, int month) {
						// Rewrites the header from the year and month that KCalendar reports after
						// a change.
						monthText.setText(year + "年" + month + "月");
					}
				});
		nextMonthRL.setOnClickListener(this);
		lastMonthRL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The arrow buttons only page the calendar; selection and dismissal happen in the
		// day-click listener.
		switch (v.getId()) {
		case R.id.popupwindow_calendar_last_month:
			calendar.lastMonth();
			break;
		case R.id.popupwindow_calendar_next_month:
			calendar.nextMonth();
			break;
		}
	}
}
