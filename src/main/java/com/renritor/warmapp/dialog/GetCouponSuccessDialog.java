/*
 * Same behaviour as GetCouponDialog2, built from the get_coupon_success_dialog layout, so only the
 * layout's text differs.
 */
package com.renritor.warmapp.dialog;

import android.content.Context;

import com.renritor.warmapp.R;

/**
 * 领券成功：说明文字写在布局里。button2 去描述梦境（用券解梦），button1 关闭（与 GetCouponFinishDialog 相同）
 */
public class GetCouponSuccessDialog extends GetCouponDialog2 {

	public GetCouponSuccessDialog(Context context, int theme) {
		super(context, theme, R.layout.get_coupon_success_dialog);
	}
}
