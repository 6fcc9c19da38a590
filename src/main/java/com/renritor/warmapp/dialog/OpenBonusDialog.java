/*
 * Shows a coupon popup. onCreate inflates the layout, hides the llOldOpenBonus block and wires the
 * close image, then initData fills both texts from the Coupon. The title combines the rounded
 * amount, a label for the service and coupon type, and the validity days. The explanation comes
 * from a service-specific string resource, with one fixed character range recoloured black. The
 * dialog closes on an outside tap, on back, or on the close image.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.util.StringUtils;
import com.pelleria.lib.util.entity.payment.Coupon;

public class OpenBonusDialog extends Dialog implements
		android.view.View.OnClickListener{
	private Context context;
	public boolean isOk;

	private LinearLayout llBonusUnopenLayout;
	private LinearLayout llOldOpenBonus;
	private ImageView closeImage;
	private Coupon c;
	private TextView textTV;
	private TextView amountTV;
	/**
	 * Keeps the parsed amount, but only its rounded int form is ever displayed.
	 */
	private float amountFloat;
	

	public OpenBonusDialog(Context context, int theme,Coupon c) {
		super(context, theme);
		this.context=context;
		this.c=c;
	}

	public boolean isOk(){
		return isOk;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_bonus_dialog);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		
		llBonusUnopenLayout=(LinearLayout) findViewById(R.id.llBonusUnopenLayout);
		llOldOpenBonus=(LinearLayout) findViewById(R.id.llOldOpenBonus);
		llOldOpenBonus.setVisibility(View.GONE);
		amountTV=(TextView) findViewById(R.id.tvBonusTitle);
		textTV=(TextView) findViewById(R.id.tvOpenBonusText);
		closeImage=(ImageView) findViewById(R.id.imgBonusClose);
		closeImage.setOnClickListener(this);
		initData();
	}
	
	private void initData(){
		// Fills nothing when c is null or StringUtils.isNotNull rejects the amount, so the
		// layout's own default texts stay visible.
		if(c!=null&&StringUtils.isNotNull(c.getAmount())){
			int tempInt=0;
			
				// A non-numeric amount is caught and logged, leaving tempInt at 0 so the title
				// begins with 0. Math.round rounds half up: "9.5" gives 10 and "9.4" gives 9.
				try {
					amountFloat=Float.parseFloat(c.getAmount());
					tempInt=Math.round(amountFloat);
				} catch (Exception e) {
					e.printStackTrace();
				}

			// serviceType selects the dream, consulting or live wording, and any other value gets
			// the generic label. Within a service, only the taste and warm types set the title, so
			// another type leaves amountTV unchanged while the explanation is still replaced.
			if(Constant.couponTypeDream.equals(c.getServiceType())){
				if(Constant.dreamCouponTypeTaste.equals(c.getType())){
					amountTV.setText(tempInt+"元解梦体验券\r\n有效期"+c.getValidityDays()+"天");
				}else if(Constant.dreamCouponTypeWarm.equals(c.getType())){
					amountTV.setText(tempInt+"元解梦暖心券\r\n有效期"+c.getValidityDays()+"天");
				}
				textTV.setText(context.getResources().getString(R.string.bonus_dream_explain));
				// The span is laid over a plain-string copy of the resource text. The end index is
				// exclusive, so 15..17 colours the characters at positions 15 and 16. The text
				// must be at least 17 characters long, or setSpan throws.
				SpannableStringBuilder cs=new SpannableStringBuilder(textTV.getText().toString());
				cs.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 15, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textTV.setText(cs);
			}else if(Constant.couponTypeConsulting.equals(c.getServiceType())){
				if(Constant.dreamCouponTypeTaste.equals(c.getType())){
					amountTV.setText(tempInt+"元咨询体验券\r\n有效期"+c.getValidityDays()+"天");
				}else if(Constant.dreamCouponTypeWarm.equals(c.getType())){
					amountTV.setText(tempInt+"元咨询暖心券\r\n有效期"+c.getValidityDays()+"天");
				}
				textTV.setText(context.getResources().getString(R.string.bonus_consult_explain));
				SpannableStringBuilder cs=new SpannableStringBuilder(textTV.getText().toString());
				// Each resource has its own fixed range: 14..17 here, then 11..17 and 6..15 below.
				// Editing one of these strings means re-checking its indices.
				cs.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 14, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textTV.setText(cs);
			}else if(Constant.couponTypeLive.equals(c.getServiceType())){
				if(Constant.dreamCouponTypeTaste.equals(c.getType())){
					amountTV.setText(tempInt+"元直播体验券\r\n有效期"+c.getValidityDays()+"天");
				}else if(Constant.dreamCouponTypeWarm.equals(c.getType())){
					amountTV.setText(tempInt+"元直播暖心券\r\n有效期"+c.getValidityDays()+"天");
				}
				textTV.setText(context.getResources().getString(R.string.bonus_live_explain));
				SpannableStringBuilder cs=new SpannableStringBuilder(textTV.getText().toString());
				cs.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textTV.setText(cs);
			}else{
				amountTV.setText(tempInt+"元通用券\r\n有效期"+c.getValidityDays()+"天");
				textTV.setText(context.getResources().getString(R.string.bonus_common_explain));
				SpannableStringBuilder cs=new SpannableStringBuilder(textTV.getText().toString());
				cs.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 6, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textTV.setText(cs);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int i=v.getId();
		// onCreate registers this listener only on imgBonusClose, and either close id dismisses
		// the dialog.
		if(i==R.id.close_img||i==R.id.imgBonusClose){
			this.dismiss();
		}
	}
}
