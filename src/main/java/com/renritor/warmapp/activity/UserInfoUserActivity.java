/*
 * Shows the signed-in user's stored profile: a synopsis plus sex, age and model, all read from
 * WarmApplication.spf1 through FileUtils.getMessage. onCreate binds the views and the back button
 * once. onResume calls init every time the screen comes back, so values saved in
 * ChangeSynopsisActivity or ModifyUserInfoActivity appear on return. The two edit rows get their
 * click listeners only inside init, so they do nothing until the first onResume.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description：用户简介和用户信息
 */
public class UserInfoUserActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout backLL;	//返回
	private LinearLayout shareLL;
	private LinearLayout synopsisResetImageLL;
	private LinearLayout userInfoResetImageLL;
	private TextView centerTitle;
	private TextView synopsisText;
	private TextView sexText;
	private TextView ageText;
	private TextView modelText;
	private TextView userInfoNullText;
	/**
	 * Set to this activity at the start of onCreate, before init or onClick can read it.
	 */
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_user);
		
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle = (TextView) findViewById(R.id.center_title);
		synopsisResetImageLL = (LinearLayout) findViewById(R.id.synopsis_reset_img_ll);
		userInfoResetImageLL = (LinearLayout) findViewById(R.id.userinfo_reset_img_ll);
		
		synopsisText = (TextView) findViewById(R.id.synopsis_text);
		sexText = (TextView) findViewById(R.id.sex_text);
		ageText = (TextView) findViewById(R.id.age_text);
		modelText = (TextView) findViewById(R.id.model_text);
		userInfoNullText = (TextView) findViewById(R.id.user_info_null_text);
		
		backLL.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(context.getResources().getString(R.string.my_info));

	}
	
	/**
	 * Re-reads every value from spf1 on each call rather than caching, which is what lets edits
	 * made on the edit screens show up here. If sex, age and model are all empty, the three fields
	 * hide and one placeholder message shows. Otherwise the placeholder hides and each field that
	 * has a value is made visible and filled.
	 */
	private void init() {
		synopsisResetImageLL.setOnClickListener(this);
		userInfoResetImageLL.setOnClickListener(this);
		//简介
		if(StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.descr))) {
			synopsisText.setText(FileUtils.getMessage(WarmApplication.spf1, Constant.descr));
		} else {
			synopsisText.setText(context.getResources().getString(R.string.mine_user_info_null1));
		}
		//用户信息
		if(!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.sex)) 
				&& !StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.age))
				&& !StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.model))) {
			sexText.setVisibility(View.GONE);
			ageText.setVisibility(View.GONE);
			modelText.setVisibility(View.GONE);
			userInfoNullText.setVisibility(View.VISIBLE);
			userInfoNullText.setText(context.getResources().getString(R.string.mine_user_info_null2));
		} else {
			userInfoNullText.setVisibility(View.GONE);
			if(StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.sex))) {
				sexText.setVisibility(View.VISIBLE);
				// Only the exact value "M" shows the man label; any other non-empty value, such as
				// "F", shows the women label.
				if("M".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.sex)))
					sexText.setText(context.getResources().getString(R.string.man));
				else
					sexText.setText(context.getResources().getString(R.string.women));
			}
			if(StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.age))) {
				ageText.setVisibility(View.VISIBLE);
				ageText.setText(FileUtils.getMessage(WarmApplication.spf1, Constant.age));
			}
			if(StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.model))) {
				modelText.setVisibility(View.VISIBLE);
				modelText.setText(FileUtils.getMessage(WarmApplication.spf1, Constant.model));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(context);
		// Runs after the analytics call on every resume, including the first one that follows
		// onCreate, so the profile is always refreshed before the user sees it.
		init();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(context);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_ll:
			finish();
			break;
		case R.id.synopsis_reset_img_ll:
			Intent synopsisIntent = new Intent(context, ChangeSynopsisActivity.class);
			// The synopsis goes out as the "synopsis" extra only when the label holds real text.
			// When it shows the mine_user_info_null1 placeholder, the extra is left out, so the
			// edit screen does not get the placeholder as the user's text.
			if(!context.getResources().getString(R.string.mine_user_info_null1).equals(synopsisText.getText().toString().trim()))
				synopsisIntent.putExtra("synopsis", synopsisText.getText().toString().trim());
			startActivity(synopsisIntent);
			break;
		case R.id.userinfo_reset_img_ll:
			startActivity(new Intent(context, ModifyUserInfoActivity.class));
			break;
		}
	}
	
}
