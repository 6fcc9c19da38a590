/*
 * Shows a plain about screen on the shared title bar: it hides the share control, sets the title,
 * prints the app version name prefixed with "V", and closes itself when the back area is tapped.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.util.Util;

/**
 * 关于界面
 * 
 *
 */
public class AboutActivity extends Activity implements View.OnClickListener{
	private Context context;
	private LinearLayout backLL,shareLL;
	private TextView centerTitle;
	private TextView versionText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.about);
		backLL=(LinearLayout)findViewById(R.id.back_ll);
		shareLL=(LinearLayout)findViewById(R.id.share_LL);
		centerTitle=(TextView)findViewById(R.id.center_title);
		versionText=(TextView)findViewById(R.id.version_text);
		backLL.setOnClickListener(this);
		// The title bar layout includes a share control that this screen does not use, so it is
		// hidden.
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(getResources().getString(R.string.about));
		versionText.setText("V"+Util.getAppVersionName());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		}
	}
}
