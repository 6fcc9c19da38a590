/*
 * Builds a 6-row by 7-column grid of TextViews once in init, then refills their texts, colours and
 * dates in fillCalendar whenever the month changes. cellDates holds each cell's yyyyMMdd string,
 * which the click listeners read and which keys the dayBgMap backgrounds; applyDayBg reapplies
 * those after every refill or map change. showCalendar, lastMonth and nextMonth notify the
 * date-change listener, while the initial fill in init does not.
 */
package com.renritor.warmapp.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 月历控件：一行星期标题加6行×7列日期，周日在第一列。本月之外的日期(上月末、下月初)用灰色显示，
 * 点击任一格回调OnCalendarClickListener.onCalendarClick(行, 列, "yyyyMMdd")；
 * 切换月份(showCalendar/lastMonth/nextMonth)回调OnCalendarDateChangedListener。月份从1开始。
 */
public class KCalendar extends LinearLayout {

	private static final int ROW_COUNT = 6;
	private static final int COL_COUNT = 7;
	private static final String[] WEEK_TITLES = { "日", "一", "二", "三", "四", "五", "六" };
	/** 每个日期格的高度(dp) */
	private static final int CELL_HEIGHT_DP = 40;

	/**
	 * The month currently shown, 1-12, is updated by every fillCalendar.
	 */
	private int calendarYear;
	private int calendarMonth;
	private TextView[][] cells = new TextView[ROW_COUNT][COL_COUNT];
	/** 每格对应的日期，格式yyyyMMdd */
	private String[][] cellDates = new String[ROW_COUNT][COL_COUNT];
	/** 设置了背景的日期(yyyyMMdd)及其背景资源 */
	private Map<String, Integer> dayBgMap = new HashMap<String, Integer>();

	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public KCalendar(Context context) {
		super(context);
		init(context);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KCalendar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// 40 dp converted to pixels, used as the fixed height of every title and date cell; each
		// cell gets width 0 and weight 1, so the seven columns share the row width equally.
		int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CELL_HEIGHT_DP,
				getResources().getDisplayMetrics());

		LinearLayout titleRow = new LinearLayout(context);
		titleRow.setOrientation(HORIZONTAL);
		for (int col = 0; col < COL_COUNT; col++) {
			TextView title = new TextView(context);
			title.setGravity(Gravity.CENTER);
			title.setText(WEEK_TITLES[col]);
			title.setTextColor(getResources().getColor(R.color.main_text_color));
			titleRow.addView(title, new LayoutParams(0, cellHeight, 1));
		}
		addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		for (int row = 0; row < ROW_COUNT; row++) {
			LinearLayout rowLayout = new LinearLayout(context);
			rowLayout.setOrientation(HORIZONTAL);
			for (int col = 0; col < COL_COUNT; col++) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				final int r = row;
				final int c = col;
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The date is read at click time, so after a month switch the same cell
						// reports its new date.
						if (onCalendarClickListener != null && cellDates[r][c] != null) {
							onCalendarClickListener.onCalendarClick(r, c, cellDates[r][c]);
						}
					}
				});
				cells[row][col] = cell;
				rowLayout.addView(cell, new LayoutParams(0, cellHeight, 1));
			}
			addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		Calendar today = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added to match this class's 1-12 months.
		fillCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	/**
	 * 显示某年某月
	 *
	 * @param month 1-12
	 */
	public void showCalendar(int year, int month) {
		// The month is not range-checked here; lastMonth and nextMonth do the year wrap
		// themselves.
		fillCalendar(year, month);
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
		}
	}

	/**
	 * 上一月
	 */
	public void lastMonth() {
		// Month 1 of year Y goes to month 12 of Y-1, just as month 12 goes to month 1 of Y+1
		// below.
		if (calendarMonth == 1) {
			showCalendar(calendarYear - 1, 12);
		} else {
			showCalendar(calendarYear, calendarMonth - 1);
		}
	}

	/**
	 * 下一月
	 */
	public void nextMonth() {
		if (calendarMonth == 12) {
			showCalendar(calendarYear + 1, 1);
		} else {
			showCalendar(calendarYear, calendarMonth + 1);
		}
	}

	private void fillCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;

		Calendar calendar = Calendar.getInstance();
		// clear drops the current time of day, so only the set year, month and day remain.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		// Cells before the 1st are filled from the end of the previous month, so the grid always
		// starts on a Sunday.
		int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		calendar.add(Calendar.DAY_OF_MONTH, -offset);

		int currentMonthColor = getResources().getColor(R.color.main_text_color);
		int otherMonthColor = getResources().getColor(R.color.gray);
		// 42 cells always cover the month: at most 6 leading days plus 31 days fill 37 cells, and
		// the rest spill into the next month.
		for (int row = 0; row < ROW_COUNT; row++) {
			for (int col = 0; col < COL_COUNT; col++) {
				int cellYear = calendar.get(Calendar.YEAR);
				int cellMonth = calendar.get(Calendar.MONTH) + 1;
				int cellDay = calendar.get(Calendar.DAY_OF_MONTH);
				cellDates[row][col] = String.format(Locale.US, "%04d%02d%02d", cellYear, cellMonth, cellDay);
				TextView cell = cells[row][col];
				cell.setText(String.valueOf(cellDay));
				// Only the month number is compared, and the 42-day span cannot reach the same
				// month of another year, so this is enough to grey out the leading and trailing
				// days.
				cell.setTextColor(cellMonth == month ? currentMonthColor : otherMonthColor);
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		applyDayBg();
	}

	private void applyDayBg() {
		for (int row = 0; row < ROW_COUNT; row++) {
			for (int col = 0; col < COL_COUNT; col++) {
				Integer bg = dayBgMap.get(cellDates[row][col]);
				if (bg != null) {
					cells[row][col].setBackgroundResource(bg);
				} else {
					// Resetting cells without an entry clears backgrounds left from the previous
					// month's dates in the same cells.
					cells[row][col].setBackgroundResource(0);
				}
			}
		}
	}

	/**
	 * 给某一天设置背景
	 *
	 * @param date yyyyMMdd
	 * @param resId 背景资源(drawable或color)
	 */
	public void setCalendarDayBgColor(String date, int resId) {
		// A null date or one shorter than 8 characters is ignored, and longer ones keep only their
		// first 8, so a yyyyMMddHHmm string marks its day. Setting the same date again replaces
		// its background.
		if (date == null || date.length() < 8) {
			return;
		}
		dayBgMap.put(date.substring(0, 8), resId);
		applyDayBg();
	}

	/**
	 * 清除所有日期的背景
	 */
	public void removeAllBgColor() {
		dayBgMap.clear();
		applyDayBg();
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	public int getCalendarMonth() {
		return calendarMonth;
	}

	public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}

	/**
	 * 日期点击回调
	 */
	public interface OnCalendarClickListener {
		/**
		 * @param row 行(0-5)
		 * @param col 列(0-6，0为周日)
		 * @param dateFormat 该格的日期，yyyyMMdd
		 */
		void onCalendarClick(int row, int col, String dateFormat);
	}

	/**
	 * 月份切换回调
	 */
	public interface OnCalendarDateChangedListener {
		/**
		 * @param month 1-12
		 */
		void onCalendarDateChanged(int year, int month);
	}
}
