/*
 * Shows a bonus screen that starts closed. When the user taps to open it, the screen switches to
 * an opened layout showing a coupon's amount. The coupon comes from the "coupon" entry of the
 * intent's "bundle" extra. The title bar reuses the shared back button and hides the share area.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.pelleria.lib.util.entity.payment.Coupon;
import com.umeng.analytics.MobclickAgent;

public class BonusActivity extends Activity implements View.OnClickListener{

	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private Context context;
	private ImageView openBonus;
	private FrameLayout unOpenFL;
	private LinearLayout openedLL;
	private TextView couponAmount;
	private Coupon coupon;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		context = this;
		
		setContentView(R.layout.bonus);
		
		// When the extra is missing, coupon stays null and the opened view shows no amount text.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(bundle != null){
			coupon = (Coupon) bundle.getSerializable("coupon");
		}
		
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle = (TextView) findViewById(R.id.center_title);
		backLL.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(getResources().getString(R.string.bonus));
		
		openBonus = (ImageView) findViewById(R.id.open_bonus);
		unOpenFL = (FrameLayout) findViewById(R.id.unopen_fl);
		openedLL = (LinearLayout) findViewById(R.id.openedLL);
		couponAmount = (TextView) findViewById(R.id.coupon_amount);
		
		// Only this image and the back area are routed to onClick.
		openBonus.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session calls, paired with onPause below.
		MobclickAgent.onResume(context);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.back_ll:
				finish();
			break;
			case R.id.open_bonus:
				// Hides the unopened layout and shows the opened one, with the amount text (when a
				// coupon is present) prefixed by the amount_code string.
				unOpenFL.setVisibility(View.GONE);
				openedLL.setVisibility(View.VISIBLE);
				if(coupon != null){
					couponAmount.setText(getResources().getString(R.string.amount_code)+coupon.getAmount());
				}
			break;
		}
	}
}
