/*
 * Shows a centred coupon dialog with a price line and two buttons. One button only closes it. The
 * other opens DescriptionDreamActivity with a true isShow extra and then closes. The price text is
 * built from the dreamPrice value that FileUtils reads from WarmApplication.spf1. When
 * StringUtils.isNotNull rejects that value, a fixed ￥50 amount is shown instead.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.DescriptionDreamActivity;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;

public class GetCouponFinishDialog extends Dialog implements View.OnClickListener {

	private Button button1, button2;
	private TextView price;
	private Context context;

	public GetCouponFinishDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_coupon_fail_dialog);
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The window is wider than the consultant dialogs, at 90% of the first value from
		// SystemUtils.getWidthAndHeight; for example, 1080 gives 972.
		lp.width = (int) (((Integer) SystemUtils.getWidthAndHeight(context)
				.get(0)) * 0.9);
		window.setAttributes(lp);

		price = (TextView) findViewById(R.id.price);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);

		// The stored price is read twice, once for the test and once for the text. A stored "30"
		// yields text3 + amount_code + "30" + yuan.
		if (StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1,
				Constant.dreamPrice)))
			price.setText(context.getString(R.string.get_coupon_fail_dialog_text3)
					+ context.getString(R.string.amount_code)
					+ FileUtils.getMessage(WarmApplication.spf1,
							Constant.dreamPrice)
					+ context.getString(R.string.yuan));
		else
			price.setText(context.getString(R.string.get_coupon_fail_dialog_text3)
					+ "￥50" + context.getString(R.string.yuan));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button2:
			// The activity is started with isShow set to true before the dialog is dismissed.
			Intent intent = new Intent(context, DescriptionDreamActivity.class);
			intent.putExtra("isShow", true);
			context.startActivity(intent);
			dismiss();
			break;
		// This button only closes the dialog.
		case R.id.button1:
			dismiss();
			break;
		default:
			break;
		}
	}
}
