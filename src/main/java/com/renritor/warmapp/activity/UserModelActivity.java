/*
 * Lets the user pick one of four user types and sends the choice to the server. The "sex" extra
 * picks the man or women layout, which differ in their four description views, and the ids looked
 * up afterwards are shared by both. Tapping a row highlights it and stores its label in
 * userModelStr. The finish button shows the progress dialog and starts runnable on a new thread.
 * runnable calls finishUserInfo and posts the outcome to handler, which closes the screen on
 * "true" and shows a toast otherwise.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description：修改用户类型
 */
@SuppressLint("HandlerLeak")
public class UserModelActivity extends Activity implements View.OnClickListener{

	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private Context context;
	private CustomProgressDialog progressDialog;
	private LinearLayout beginnerRL;
	private LinearLayout enthusiastRL;
	private LinearLayout doyenRL;
	private LinearLayout seekHelpRL;
	private Button finishButton;
	/**
	 * Holds the localized label text of the selected row, not an id. It stays null until a row is
	 * tapped, and that null is what finishUserInfo receives if finish is pressed first.
	 */
	private String userModelStr;
	/**
	 * Message.what for a completed request; the no-network case uses the literal 200 in both
	 * runnable and handler.
	 */
	private final int success = 1;
	//男版
	private TextView mDescTV1, mDescTV2, mDescTV3, mDescTV4;
	//女版
	private TextView wDescTV1, wDescTV2, wDescTV3, wDescTV4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		progressDialog = AppUtils.createDialog(this);
		// Stays "" when there is no intent, and getStringExtra gives null when the extra is
		// absent. Either way, anything but "M" selects the women layout.
		String sex = "";
		if(getIntent() != null)
			sex = getIntent().getStringExtra("sex");
		if("M".equals(sex)) {
			setContentView(R.layout.user_model_man);
			mDescTV1 = (TextView) findViewById(R.id.m_desc_tv1);
			mDescTV2 = (TextView) findViewById(R.id.m_desc_tv2);
			mDescTV3 = (TextView) findViewById(R.id.m_desc_tv3);
			mDescTV4 = (TextView) findViewById(R.id.m_desc_tv4);
			// ScrollingMovementMethod lets each long description scroll inside its own TextView.
			mDescTV1.setMovementMethod(ScrollingMovementMethod.getInstance());
			mDescTV2.setMovementMethod(ScrollingMovementMethod.getInstance());
			mDescTV3.setMovementMethod(ScrollingMovementMethod.getInstance());
			mDescTV4.setMovementMethod(ScrollingMovementMethod.getInstance());
		} else {
			setContentView(R.layout.user_model_women);
			wDescTV1 = (TextView) findViewById(R.id.w_desc_tv1);
			wDescTV2 = (TextView) findViewById(R.id.w_desc_tv2);
			wDescTV3 = (TextView) findViewById(R.id.w_desc_tv3);
			wDescTV4 = (TextView) findViewById(R.id.w_desc_tv4);
			wDescTV1.setMovementMethod(ScrollingMovementMethod.getInstance());
			wDescTV2.setMovementMethod(ScrollingMovementMethod.getInstance());
			wDescTV3.setMovementMethod(ScrollingMovementMethod.getInstance());
			wDescTV4.setMovementMethod(ScrollingMovementMethod.getInstance());
		}
		
		// These lookups run after setContentView, so both the man and women layouts must define
		// every one of these ids.
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle = (TextView) findViewById(R.id.center_title);
		beginnerRL = (LinearLayout) findViewById(R.id.beginner_RL);
		enthusiastRL = (LinearLayout) findViewById(R.id.enthusiast_RL);
		doyenRL = (LinearLayout) findViewById(R.id.doyen_RL);
		seekHelpRL = (LinearLayout) findViewById(R.id.seek_help_RL);
		finishButton = (Button) findViewById(R.id.finish_button);
		
		centerTitle.setText(getResources().getString(R.string.finish_user_model));
		shareLL.setVisibility(View.GONE);
		
		backLL.setOnClickListener(this);
		beginnerRL.setOnClickListener(this);
		enthusiastRL.setOnClickListener(this);
		doyenRL.setOnClickListener(this);
		seekHelpRL.setOnClickListener(this);
		finishButton.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_ll :
			finish();
			break;
		case R.id.finish_button:
			//完善用户信息
			progressDialog.show();
			new Thread(runnable).start();
			break;
		case R.id.beginner_RL:
			//初学者
			beginnerRL.setBackgroundResource(R.drawable.user_model_bg);
			enthusiastRL.setBackgroundResource(R.color.white);
			doyenRL.setBackgroundResource(R.color.white);
			seekHelpRL.setBackgroundResource(R.color.white);
			userModelStr = getResources().getString(R.string.beginner);
			break;
		case R.id.enthusiast_RL:
			//达人
			enthusiastRL.setBackgroundResource(R.drawable.user_model_bg);
			beginnerRL.setBackgroundResource(R.color.white);
			doyenRL.setBackgroundResource(R.color.white);
			seekHelpRL.setBackgroundResource(R.color.white);
			userModelStr = getResources().getString(R.string.enthusiast);
			break;
		case R.id.doyen_RL:
			//专家
			doyenRL.setBackgroundResource(R.drawable.user_model_bg);
			enthusiastRL.setBackgroundResource(R.color.white);
			beginnerRL.setBackgroundResource(R.color.white);
			seekHelpRL.setBackgroundResource(R.color.white);
			userModelStr = getResources().getString(R.string.doyen);
			break;
		case R.id.seek_help_RL:
			//求帮扶
			seekHelpRL.setBackgroundResource(R.drawable.user_model_bg);
			enthusiastRL.setBackgroundResource(R.color.white);
			doyenRL.setBackgroundResource(R.color.white);
			beginnerRL.setBackgroundResource(R.color.white);
			userModelStr = getResources().getString(R.string.seek_help);
			break;
		default:
			break;
		}
	}

	/**
	 * Created as a field, so it is bound to the main thread's looper. handleMessage therefore runs
	 * on the UI thread, where finish and toasts are allowed.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
				//完善用户型号：true
				if("true".equals((String) msg.obj)) {
					finish();
				} else {
					StringUtils.makeText(context, getResources().getString(R.string.error));
				}
				break;
			case 200:
				//无网络
				StringUtils.makeText(context, getResources().getString(R.string.no_net));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on the worker thread started from onClick and reaches the UI only by posting messages
	 * to handler.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			//检查网络
			if(NetUtils.checkNetworkConnection(context)){
				// The username comes from spf1 and userModelStr fills the user-type slot; the
				// other six arguments are passed as null.
				String result = WarmApplication.webInterface.finishUserInfo(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername), 
						null, null, null, userModelStr, null, null, null);
				Message msg = new Message();
				msg.what = success;
				msg.obj = result;
				handler.sendMessage(msg);
			}else
				handler.sendEmptyMessage(200);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(context);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(context);
	}

}
