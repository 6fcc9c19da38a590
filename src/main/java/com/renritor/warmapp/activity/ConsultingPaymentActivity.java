/*
 * Deprecated empty Activity; its click listener ignores every click.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.view.View;

@Deprecated
public class ConsultingPaymentActivity extends Activity implements
		View.OnClickListener {
	@Override
	public void onClick(View v) {
	}
}
