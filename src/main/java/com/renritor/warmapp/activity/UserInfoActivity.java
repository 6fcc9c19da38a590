/*
 * Displays the user's profile fields and lets each one be edited. onCreate only binds views and
 * click handlers. onResume rereads every field from the WarmApplication.spf1 preferences, so
 * values changed in other screens appear when the user returns. Sex, age and model are picked in
 * dialogs. Phone and email open ChangeNickNameActivity with a flag that names the field. The
 * logout row opens OutLoginDialog.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import com.renritor.warmapp.util.Util;
import com.renritor.warmapp.wight.AgeChoiceDialog;
import com.renritor.warmapp.wight.ModelChoiceDialog;
import com.renritor.warmapp.wight.OutLoginDialog;
import com.renritor.warmapp.wight.SexChoiceDialog;

/**
 * 用户信息界面
 *
 */
@SuppressLint("HandlerLeak")
public class UserInfoActivity extends Activity implements View.OnClickListener{
    private Context context;
	private LinearLayout shareLL,backLL;
	private TextView centerTitle;
	private RelativeLayout sexRL,ageRL,userModelRL,phoneRL,emailRL,outLoginRL;
	private TextView loginNameTV,sexTV,ageTV,modelTV,phoneTV,emailTV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.user_info);
		shareLL=(LinearLayout)findViewById(R.id.share_LL);
		backLL=(LinearLayout)findViewById(R.id.back_ll);
		centerTitle=(TextView)findViewById(R.id.center_title);
		sexRL=(RelativeLayout)findViewById(R.id.sex_RL);
		ageRL=(RelativeLayout)findViewById(R.id.age_RL);
		userModelRL=(RelativeLayout)findViewById(R.id.user_model_RL);
		phoneRL=(RelativeLayout)findViewById(R.id.user_phone_RL);
		emailRL=(RelativeLayout)findViewById(R.id.user_email_RL);
		outLoginRL=(RelativeLayout)findViewById(R.id.out_login_RL);
		loginNameTV=(TextView)findViewById(R.id.login_name_TV);
		sexTV=(TextView)findViewById(R.id.sex_TV);
		ageTV=(TextView)findViewById(R.id.age_TV);
		modelTV=(TextView)findViewById(R.id.model_TV);
		phoneTV=(TextView)findViewById(R.id.phone_TV);
		emailTV=(TextView)findViewById(R.id.email_TV);
		shareLL.setVisibility(View.GONE);
		backLL.setOnClickListener(this);
		sexRL.setOnClickListener(this);
		ageRL.setOnClickListener(this);
		userModelRL.setOnClickListener(this);
		phoneRL.setOnClickListener(this);
		emailRL.setOnClickListener(this);
		outLoginRL.setOnClickListener(this);
		centerTitle.setText(getResources().getString(R.string.user_info));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty registName is shown as the login name. A value starting with ThirdParty is
		// instead shown as the label of its login source.
		if(Util.isNotNull(Util.getMessage(WarmApplication.spf1, Constant.registName))){
			if(Util.getMessage(WarmApplication.spf1, Constant.registName).startsWith("ThirdParty")){
				// split takes a regular expression, so the bar is escaped; unescaped, it would
				// match the empty string and split between every character. For a stored value
				// ThirdParty|X, strs[1] is X.
				String[] strs=Util.getMessage(WarmApplication.spf1, Constant.registName).split("\\|");
				// With no source part after the bar, the login name view keeps whatever text it
				// already had.
				if(strs.length>=2){
					if(Constant.sina.equals(strs[1])){
						loginNameTV.setText(getResources().getString(R.string.sina));
					}else if(Constant.weixin.equals(strs[1])){
						loginNameTV.setText(getResources().getString(R.string.weixin));
					}else{
						loginNameTV.setText(getResources().getString(R.string.QQ));
					}
				}
			}else {
				loginNameTV.setText(Util.getMessage(WarmApplication.spf1, Constant.registName));
			}
		}
		// Sex is stored as M or F. Any other value, including none, leaves the label unchanged.
		if("M".equals(Util.getMessage(WarmApplication.spf1, Constant.sex))){
			sexTV.setText(getResources().getString(R.string.man));
		}else if("F".equals(Util.getMessage(WarmApplication.spf1, Constant.sex))){
			sexTV.setText(getResources().getString(R.string.women));
		}
		// Empty fields are skipped, so their views keep their current text. The phone and email
		// click handlers below compare that text against the no_set string.
		if(Util.isNotNull(Util.getMessage(WarmApplication.spf1, Constant.age))){
			ageTV.setText(Util.getMessage(WarmApplication.spf1, Constant.age));
		}
		if(Util.isNotNull(Util.getMessage(WarmApplication.spf1, Constant.model))){
			modelTV.setText(Util.getMessage(WarmApplication.spf1, Constant.model));
		}
		if(Util.isNotNull(Util.getMessage(WarmApplication.spf1, Constant.phone))){
			phoneTV.setText(Util.getMessage(WarmApplication.spf1, Constant.phone));
		}
		if(Util.isNotNull(Util.getMessage(WarmApplication.spf1, Constant.email))){
			emailTV.setText(Util.getMessage(WarmApplication.spf1, Constant.email));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.sex_RL:
			// Sex, age and model are chosen in dialogs with the shareDialog style, each given the
			// TextView of its row.
			Dialog sexChoiceDialog=new SexChoiceDialog(context, R.style.shareDialog,sexTV);
			sexChoiceDialog.show();
			break;
		case R.id.age_RL:
			Dialog ageChoiceDialog=new AgeChoiceDialog(context, R.style.shareDialog,ageTV);
			ageChoiceDialog.show();
			break;
		case R.id.user_model_RL:
			Dialog modelChoiceDialog=new ModelChoiceDialog(context, R.style.shareDialog,modelTV);
			modelChoiceDialog.show();
			break;
		case R.id.user_phone_RL:
			// flag 1 marks the phone field for ChangeNickNameActivity; the email row below uses 2.
			Intent intent1=new Intent(context, ChangeNickNameActivity.class);
			intent1.putExtra("flag", 1);
			// The current value is passed as str only when the label holds something other than
			// the no_set text, so the placeholder is never sent as a value. Trimming keeps
			// surrounding spaces from defeating the comparison.
			if(!getResources().getString(R.string.no_set).equals(phoneTV.getText().toString().trim())){
				intent1.putExtra("str", phoneTV.getText().toString().trim());
			}
			startActivity(intent1);
			break;
		case R.id.user_email_RL:
			Intent intent2=new Intent(context, ChangeNickNameActivity.class);
			intent2.putExtra("flag", 2);
			if(!getResources().getString(R.string.no_set).equals(emailTV.getText().toString().trim())){
				intent2.putExtra("str", emailTV.getText().toString().trim());
			}
			startActivity(intent2);
			break;
		case R.id.out_login_RL:
			// Logging out is handled entirely by OutLoginDialog; this screen only opens it.
			Dialog outLoginDialog=new OutLoginDialog(context, R.style.shareDialog);
			outLoginDialog.show();
			break;
		}
	}
	


}
