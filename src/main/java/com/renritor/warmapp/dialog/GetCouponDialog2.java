/*
 * Base for the coupon result notices: subclasses pass only a layout id, and onCreate inflates it,
 * sizes the window and wires button1 and button2. button2 opens DescriptionDreamActivity with
 * isShow set, and button1 only closes.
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

import com.renritor.warmapp.R;
import com.renritor.warmapp.activity.DescriptionDreamActivity;
import com.renritor.warmapp.util.SystemUtils;

/**
 * 领券结果 502 的提示：说明文字写在布局里。button2 去描述梦境，button1 关闭（与 GetCouponFinishDialog 相同）
 */
public class GetCouponDialog2 extends Dialog implements View.OnClickListener {

	private Button button1, button2;
	private Context context;
	/**
	 * Any layout passed here must define button1 and button2, or findViewById returns null and
	 * wiring the listeners fails.
	 */
	private int layout;

	public GetCouponDialog2(Context context, int theme) {
		this(context, theme, R.layout.get_coupon_dialog2);
	}

	/** The sibling coupon notices (GetCouponDialog3, GetCouponSuccessDialog) differ only in their layout. */
	protected GetCouponDialog2(Context context, int theme, int layout) {
		super(context, theme);
		this.context = context;
		this.layout = layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		// 90% of the screen width; e.g. 1080 px gives 972 px.
		lp.width = (int) (((Integer) SystemUtils.getWidthAndHeight(context)
				.get(0)) * 0.9);
		window.setAttributes(lp);

		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button2:
			Intent intent = new Intent(context, DescriptionDreamActivity.class);
			// DescriptionDreamActivity receives isShow = true.
			intent.putExtra("isShow", true);
			context.startActivity(intent);
			// The activity is started before dismiss; context must be able to start activities,
			// such as an Activity.
			dismiss();
			break;
		case R.id.button1:
			dismiss();
			break;
		default:
			break;
		}
	}
}
