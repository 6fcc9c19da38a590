/*
 * Shows fixed introduction text in a scrollable popup sized from the screen. init builds the popup
 * once, from the constructor, and show sets the text and drops the popup below the anchor view.
 */
package com.renritor.warmapp.control;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.util.SystemUtils;

/**
 * 直播简介控制类
 */
public class LiveIntroduceControl {

	private Context context;
	private View view;
	private PopupWindow liveIntroducePop;
	private TextView textView;

	private String content;

	public LiveIntroduceControl(Context context, View view, String content) {
		this.context = context;
		this.view = view;
		this.content = content;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		double width = SystemUtils.getWidthAndHeight(context).get(0);
		double height = SystemUtils.getWidthAndHeight(context).get(1);

		View liveIntroducePopView = LayoutInflater.from(context).inflate(
				R.layout.live_introduce_pop, null);

		// 90% of the screen width by 50% of its height. The popup is focusable and has a
		// transparent background, with outside touches enabled so tapping elsewhere can close it.
		liveIntroducePop = new PopupWindow(liveIntroducePopView,
				(int) (width * 0.9), (int) (height * 0.5), true);
		liveIntroducePop.setOutsideTouchable(true);
		liveIntroducePop.setBackgroundDrawable(new ColorDrawable(0));

		textView = (TextView) liveIntroducePopView.findViewById(R.id.text);
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	/**
	 * 显示
	 */
	public void show() {
		textView.setText(content);
		// Example: a 1080-wide screen gives a 972-wide popup and an offset of (1080 - 972) / 3 =
		// 36.
		int xoff = (SystemUtils.getWidthAndHeight(context).get(0) - liveIntroducePop
				.getWidth()) / 3;
		// 以viewToAnchor的左下角为基点进行偏移
		liveIntroducePop.showAsDropDown(view, xoff, 0);
	}

}
