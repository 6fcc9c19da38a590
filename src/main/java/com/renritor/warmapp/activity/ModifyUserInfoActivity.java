/*
 * Shows the signed-in user's stored profile (login name, sex, age, model and email) and opens an
 * editor for each field. The values are read from WarmApplication.spf1 in onResume rather than
 * onCreate. That way, changes saved by the choice dialogs or by ChangeNickNameActivity appear when
 * the screen comes back to the front. The sex, age and model dialogs receive the matching TextView
 * to update, and the email row opens ChangeNickNameActivity.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.dialog.AgeChoiceDialog;
import com.renritor.warmapp.dialog.ModelChoiceDialog;
import com.renritor.warmapp.dialog.SexChoiceDialog;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak") public class ModifyUserInfoActivity extends Activity implements View.OnClickListener{

	private Context context;
	
	private LinearLayout shareLL;
	private LinearLayout backLL;
	private TextView centerTitle;
	private RelativeLayout sexRL;
	private RelativeLayout ageRL;
	private RelativeLayout userModelRL;
	private RelativeLayout emailRL;
	
	private TextView loginNameTV;
	private TextView sexTV;
	private TextView ageTV;
	private TextView modelTV;
	private TextView emailTV;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.user_info);
		
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		centerTitle = (TextView) findViewById(R.id.center_title);
		
		sexRL = (RelativeLayout) findViewById(R.id.sex_RL);
		ageRL = (RelativeLayout) findViewById(R.id.age_RL);
		userModelRL = (RelativeLayout) findViewById(R.id.user_model_RL);
		emailRL = (RelativeLayout) findViewById(R.id.user_email_RL);
		
		loginNameTV = (TextView) findViewById(R.id.login_name_TV);
		sexTV = (TextView) findViewById(R.id.sex_TV);
		ageTV = (TextView) findViewById(R.id.age_TV);
		modelTV = (TextView) findViewById(R.id.model_TV);
		emailTV = (TextView) findViewById(R.id.email_TV);
		
		// The share control is hidden on this screen; back is the only title-bar action.
		shareLL.setVisibility(View.GONE);
		backLL.setOnClickListener(this);
		sexRL.setOnClickListener(this);
		ageRL.setOnClickListener(this);
		userModelRL.setOnClickListener(this);
		emailRL.setOnClickListener(this);
		
		centerTitle.setText(getResources().getString(R.string.user_info));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		
		// A registName that starts with "ThirdParty" is split on "|", and its second field picks
		// the label. For example, "ThirdParty|" followed by Constant.sina shows the sina label,
		// Constant.weixin shows the weixin label, and any other value shows the QQ label. With
		// fewer than two fields the view is left unchanged, and any other name is shown as is.
		if (StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))) {
			if (FileUtils.getMessage(WarmApplication.spf1, Constant.registName).startsWith("ThirdParty")) {
				String[] namePackage = FileUtils.getMessage(WarmApplication.spf1, Constant.registName).split("\\|");
				if (namePackage.length >= 2) {
					if (Constant.sina.equals(namePackage[1])) {
						loginNameTV.setText(getResources().getString(R.string.sina));
					}else if (Constant.weixin.equals(namePackage[1])) {
						loginNameTV.setText(getResources().getString(R.string.weixin));
					}else {
						loginNameTV.setText(getResources().getString(R.string.QQ));
					}
				}
			}else {
				loginNameTV.setText(FileUtils.getMessage(WarmApplication.spf1, Constant.registName));
			}
		}
		
		// Only "M" and "F" change the text; any other or missing value keeps the view's current
		// text.
		String sexType = FileUtils.getMessage(WarmApplication.spf1, Constant.sex);
		if ("M".equals(sexType)) {
			sexTV.setText(getResources().getString(R.string.man));
		}else if ("F".equals(sexType)) {
			sexTV.setText(getResources().getString(R.string.women));
		}
		
		// An empty stored value leaves the view's current text, which is the same rule used for
		// model and email below.
		if (StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.age))) {
			ageTV.setText(FileUtils.getMessage(WarmApplication.spf1, Constant.age));
		}
		
		if (StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.model))) {
			modelTV.setText(FileUtils.getMessage(WarmApplication.spf1, Constant.model));
		}
		
		if (StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.email))) {
			emailTV.setText(FileUtils.getMessage(WarmApplication.spf1, Constant.email));
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.sex_RL:
			SexChoiceDialog sexDialog = new SexChoiceDialog(context, R.style.shareDialog,sexTV);
			sexDialog.show();
			break;
		case R.id.age_RL:
			AgeChoiceDialog ageDialog = new AgeChoiceDialog(context, R.style.shareDialog,ageTV);
			ageDialog.show();
			break;
		case R.id.user_model_RL:
			ModelChoiceDialog modelDialog = new ModelChoiceDialog(context, R.style.shareDialog,modelTV);
			modelDialog.show();
			break;
		case R.id.user_email_RL:
			Intent changeEmailIntent = new Intent(context,ChangeNickNameActivity.class);
			// flag 2 is the value this screen uses when opening the editor for email.
			changeEmailIntent.putExtra("flag",2);
			// The current email is passed as "str" only when the row does not show the no_set
			// placeholder, so the placeholder is never sent as an email.
			if (!getResources().getString(R.string.no_set).equals(emailTV.getText().toString().trim())) {
				changeEmailIntent.putExtra("str",emailTV.getText().toString().trim());
			}
			startActivity(changeEmailIntent);
			break;
		}
	}
	
}
