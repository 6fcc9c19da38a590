/*
 * A deprecated activity type that implements the view click-listener interface.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.view.View;

/**
 * 呼叫心魂 页面
 * @deprecated
 * */
@Deprecated
public class CallActivity extends Activity implements View.OnClickListener{

	@Override
	public void onClick(View v) {
	}
}
