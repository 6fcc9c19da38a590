/*
 * A two-tab header strip: each tab is a button plus an underline view, kept at matching indexes in
 * btnList and lineList. Selecting a tab turns the previous one black and hides its line, then
 * colors the new one with textColor and shows its line. setSelectButton also notifies the
 * listener.
 */
package com.renritor.warmapp.wight;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renritor.warmapp.R;

import java.util.ArrayList;
import java.util.List;

public class ListTitleButton extends LinearLayout {

	private List<Button> btnList;
	private List<View> lineList;
	/**
	 * Index into both lists of the highlighted tab; it starts at 0 and only the two select methods
	 * change it.
	 */
	private int currentSelectTag;
	private int textColor;
	private int lineBackgroundColor;
	private Context context;
	private Button btnButton1;
	private View vwLine1;
	private Button btnButton2;
	private View vwLine2;
	private OnButtonSelectListener listener;

	public abstract static class OnButtonSelectListener {
		public abstract void onClick(int position);
	}

	public void setOnButtonSelectListener(OnButtonSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Position must be 0 or 1, the only entries the lists hold.
	 */
	public void setButtonText(int position, String text) {
		btnList.get(position).setText(text);
	}

	//设置按钮文字颜色
	public void setButtonTextColor(int textColor) {
		// Recolors every button, unselected ones too, until the next selection sets the old one
		// back to black.
		this.textColor = textColor;
		for (int i = 0; i < btnList.size(); i++) {
			btnList.get(i).setTextColor(textColor);
		}
	}

	//设置按钮下划线颜色
	public void setLinesColor(int backgroundColor) {
		this.lineBackgroundColor = backgroundColor;
		for (int i = 0; i < lineList.size(); i++) {
			lineList.get(i).setBackgroundColor(backgroundColor);
		}
	}

	public ListTitleButton(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public ListTitleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public ListTitleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * Buttons and lines are added in the same order, so one index names a tab; each click listener
	 * captures its own final index.
	 */
	private void initView() {
		btnList = new ArrayList<>();
		lineList = new ArrayList<>();
		currentSelectTag = 0;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_list_select_button, this);
		textColor = getResources().getColor(R.color.main_color);
		lineBackgroundColor = getResources().getColor(R.color.main_color);
		btnButton1 = (Button) findViewById(R.id.btnButton1);
		vwLine1 = findViewById(R.id.vwLine1);
		btnButton2 = (Button) findViewById(R.id.btnButton2);
		vwLine2 = findViewById(R.id.vwLine2);
		btnList.add(btnButton1);
		btnList.add(btnButton2);
		lineList.add(vwLine1);
		lineList.add(vwLine2);
		for (int i = 0; i < btnList.size(); i++) {
			final int tag = i;
			btnList.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setSelectButton(tag);
				}
			});
		}
	}
	//显示选中并回调
	public void setSelectButton(int position) {
		//取消颜色
		btnList.get(currentSelectTag).setTextColor(Color.BLACK);
		lineList.get(currentSelectTag).setVisibility(View.GONE);
		//显示颜色
		btnList.get(position).setTextColor(textColor);
		lineList.get(position).setVisibility(View.VISIBLE);
		currentSelectTag = position;
		if (listener != null) {
			listener.onClick(position);
		}
	}
	//显示选中不回调
	public void setSelectButtonDontListener(int position) {
		//取消颜色
		btnList.get(currentSelectTag).setTextColor(Color.BLACK);
		lineList.get(currentSelectTag).setVisibility(View.GONE);
		//显示颜色
		btnList.get(position).setTextColor(textColor);
		lineList.get(position).setVisibility(View.VISIBLE);
		// Same update as setSelectButton, but the listener is never called.
		currentSelectTag = position;
	}

}
