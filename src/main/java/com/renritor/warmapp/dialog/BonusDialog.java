/*
 * Shows a bonus prompt whose two open controls, bonus_ll and btnBonusOpen, set isOk to true and
 * dismiss, while the two close controls, close_img and imgBonusClose, only dismiss. onCreate
 * enlarges two character ranges of the layout's text, then initView hides rlOldBonusLayout and
 * wires the second pair of controls. A caller reads isOk after dismissal; the back key or an
 * outside touch also dismisses with it left false.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.util.AppUtils;

/**
 * 现金红包弹出提示框
 */
public class BonusDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private ImageView closeImage;
	/**
	 * Public, so it can be read directly as well as through isOk().
	 */
	public boolean isOk;
	private LinearLayout bonusLL;
	private TextView textView;
	// 未打开
	private LinearLayout rlBonusUnopenLayout;
	private ImageView imgBonusImage;
	private TextView tvBonusTitle;
	private Button btnBonusOpen;
	private ImageView imgBonusClose;

	// 上一笔红包
	private LinearLayout rlOldBonusLayout;

	public boolean isOk() {
		return isOk;
	}

	public BonusDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonus_dialog);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		bonusLL = (LinearLayout) findViewById(R.id.bonus_ll);
		textView = (TextView) findViewById(R.id.text);
		closeImage = (ImageView) findViewById(R.id.close_img);
		bonusLL.setOnClickListener(this);
		closeImage.setOnClickListener(this);
		SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText().toString());
		// Character ranges 9 to 10 and 13 to 14 (end index exclusive) are drawn at 26sp converted
		// to pixels; the layout text must have at least 15 characters, or setSpan throws
		// IndexOutOfBoundsException.
		builder.setSpan(new AbsoluteSizeSpan(AppUtils.sp2px(context, 26)), 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new AbsoluteSizeSpan(AppUtils.sp2px(context, 26)), 13, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
		initView();
	}

	/**
	 * Must run after setContentView, since it looks up views in bonus_dialog.
	 */
	private void initView() {
		// 未打开
		rlBonusUnopenLayout = (LinearLayout) findViewById(R.id.rlBonusUnopenLayout);
		imgBonusImage = (ImageView) findViewById(R.id.imgBonusImage);
		tvBonusTitle = (TextView) findViewById(R.id.tvBonusTitle);
		btnBonusOpen = (Button) findViewById(R.id.btnBonusOpen);
		imgBonusClose = (ImageView) findViewById(R.id.imgBonusClose);
		// 上一笔红包
		rlOldBonusLayout = (LinearLayout) findViewById(R.id.rlOldBonusLayout);
		
		// 初始未打开的红包
		rlOldBonusLayout.setVisibility(View.GONE);

		btnBonusOpen.setOnClickListener(this);
		imgBonusClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// bonus_ll and btnBonusOpen share this branch by falling through.
		case R.id.bonus_ll:
		case R.id.btnBonusOpen:
			isOk = true;
			dismiss();
			break;
		case R.id.close_img:
		case R.id.imgBonusClose:
			dismiss();
			break;
		}

	}

}
