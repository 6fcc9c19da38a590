/*
 * Empty activity whose click handler does nothing; it is marked deprecated.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.view.View;

@Deprecated
public class SendImageDialog1 extends Activity implements View.OnClickListener{

	@Override
	public void onClick(View v) {
	}

}
