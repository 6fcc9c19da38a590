/*
 * Deprecated empty Activity whose click handler does nothing.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.view.View;

@Deprecated
public class ChatActivity extends Activity implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	}
}
