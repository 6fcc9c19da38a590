/*
 * Shows the signed-in consultant's profile and reloads it from the server each time the screen
 * resumes. onResume shows a progress dialog and starts a thread running getConsultantRunnable,
 * which fetches a ConsultantUser by the stored username into cu and posts a message to handler. On
 * the main thread, handler closes the dialog and either calls init to fill the text views or shows
 * an error or no-network toast. Tapping the synopsis row opens ChangeSynopsisActivity, and because
 * loading repeats in onResume, the profile is read again on return.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.entity.ConsultantUser;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.pelleria.lib.util.entity.consultant.Consultant;
import com.pelleria.lib.util.entity.user.User;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 个人信息 咨询师个人信息
 */
public class UserInfoConsultantActivity extends Activity implements View.OnClickListener {
	private Context context;
	private LinearLayout backLL,shareLL;
	private TextView centerTitle;
	private TextView nameTV ,sexTV ,birthdayTV ,levelTV ,warmLevelTV ,philosophyTV ,primaryFieldTV
	,specialtyTV ,synopsisTV;
	private LinearLayout synopsisResetImgLL;
	/**
	 * Written on the worker thread and read by handler and init on the main thread. It is null
	 * after a failed fetch.
	 */
	private ConsultantUser cu;

	// 咨询师数据请求标记
	private final int getConsultantSuccess = 0;
	private CustomProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		progressDialog = AppUtils.createDialog(context);
		setContentView(R.layout.user_info_consultant);
	
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle = (TextView) findViewById(R.id.center_title);
		nameTV = (TextView) findViewById(R.id.name_tv);
		sexTV = (TextView) findViewById(R.id.sex_tv);
		birthdayTV = (TextView) findViewById(R.id.birthday_tv);
		levelTV = (TextView) findViewById(R.id.level_tv);
		warmLevelTV = (TextView) findViewById(R.id.warm_level_tv);
		philosophyTV = (TextView) findViewById(R.id.philosophy_tv);
		synopsisTV = (TextView) findViewById(R.id.synopsis_tv);
		primaryFieldTV = (TextView) findViewById(R.id.primary_field_tv);
		specialtyTV = (TextView) findViewById(R.id.specialty_tv);
		synopsisResetImgLL = (LinearLayout) findViewById(R.id.synopsis_reset_img_ll);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(context.getResources().getString(R.string.my_info));
		backLL.setOnClickListener(this);
		synopsisResetImgLL.setOnClickListener(this);
	}
	/**
	 * Each view is set only when its value is non-empty, so missing data leaves the layout's
	 * initial text in place.
	 */
	private void init(){
		if(cu != null){
			User user = cu.getUser();
			Consultant consultant = cu.getConsultant();
			if(consultant != null){
				if(StringUtils.isNotNull(consultant.getName())){
					nameTV.setText(consultant.getName());
				}
				if(user != null&&StringUtils.isNotNull(user.getSexDisplay())){
					sexTV.setText(user.getSexDisplay());
				}
				if(StringUtils.isNotNull(consultant.getBirthday())){
					// Example: "1990-05-03 08:00:00" is shown as "1990年05月03日".
					Date date = DateUtils.parseDate(consultant.getBirthday(), "yyyy-MM-dd HH:mm:ss");
					birthdayTV.setText(DateUtils.parseString(date, "yyyy年MM月dd日"));
				}
				if(StringUtils.isNotNull(consultant.getCertificationLevel())){
					levelTV.setText(consultant.getCertificationLevel());
				}
				if(StringUtils.isNotNull(consultant.getLevelTitle())){
					warmLevelTV.setText(consultant.getLevelTitle());
				}
				if(StringUtils.isNotNull(consultant.getPrinciple())){
					philosophyTV.setText(consultant.getPrinciple());
				}
				if(StringUtils.isNotNull(consultant.getDescr())){
					specialtyTV.setText(consultant.getDescr());
				}
				if(StringUtils.isNotNull(consultant.getPrimaryField())){
					primaryFieldTV.setText(consultant.getPrimaryField());
				}
				if(StringUtils.isNotNull(consultant.getSpecialty())){
					specialtyTV.setText(consultant.getSpecialty());
				}

				// The synopsis is read from the value stored under Constant.descr, not from the
				// fetched consultant, and it is shown only when consultant is non-null.
				if(StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.descr))){
					synopsisTV.setText(FileUtils.getMessage(WarmApplication.spf1, Constant.descr));
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.synopsis_reset_img_ll:
			Intent intent = new Intent(context, ChangeSynopsisActivity.class);
			// The current synopsis is passed on unless it equals the consultant_info_no_set text,
			// so the editor gets no "synopsis" extra when none is set.
			if(!context.getResources().getString(R.string.consultant_info_no_set).equals(synopsisTV.getText().toString().trim())){
				intent.putExtra("synopsis",synopsisTV.getText().toString().trim());
			}
			startActivity(intent);
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context); // 统计时长

		// Every resume shows the dialog and starts a fresh request; the handler dismisses it on
		// either outcome.
		progressDialog.show();
		new Thread(getConsultantRunnable).start();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }
		
	Runnable getConsultantRunnable = new Runnable() {
		@Override
		public void run() {
			boolean isOnline = NetUtils.checkNetworkConnection(context);
			if (isOnline) {
				cu = WarmApplication.webInterface
						.getConsultantByUserName(FileUtils.getMessage(
								WarmApplication.spf1, Constant.mUsername));
				// Code 0 is sent even when cu comes back null; handler tells the two cases apart
				// by checking cu.
				handler.sendEmptyMessage(getConsultantSuccess);
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};
	
	/**
	 * Created during construction on the main thread, so its messages are handled there, where
	 * views may be updated.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case getConsultantSuccess:
				// Dismisses only a showing dialog, and only while the activity is not finishing.
				if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
					progressDialog.dismiss();
				}
				if(cu != null){
					init();
				}else{
					StringUtils.makeText(context, context.getResources().getString(R.string.error));
				}
				break;
			case 200:
				if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
					progressDialog.dismiss();
				}
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
				break;
			}
		};
	};
}
