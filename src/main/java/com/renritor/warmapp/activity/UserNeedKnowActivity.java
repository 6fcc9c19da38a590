/*
 * Static "must know" screen showing the user_need_know_activity layout; it hides the title bar's
 * share button and closes when the back area is tapped.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.renritor.warmapp.R;

/**
 * @Description：用户必知
 */

public class UserNeedKnowActivity extends Activity {
	
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		setContentView(R.layout.user_need_know_activity);
		
		LinearLayout shareLL = (LinearLayout) findViewById(R.id.share_LL);
		LinearLayout backLL = (LinearLayout) findViewById(R.id.back_ll);
		
		shareLL.setVisibility(View.GONE);
		
		backLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

}
