/*
 * Same notice as GetCouponDialog2, built from the get_coupon_dialog3 layout, so only the layout's
 * text differs.
 */
package com.renritor.warmapp.dialog;

import android.content.Context;

import com.renritor.warmapp.R;

/**
 * 领券结果 503 的提示：说明文字写在布局里。button2 去描述梦境，button1 关闭（与 GetCouponFinishDialog 相同）
 */
public class GetCouponDialog3 extends GetCouponDialog2 {

	public GetCouponDialog3(Context context, int theme) {
		super(context, theme, R.layout.get_coupon_dialog3);
	}
}
