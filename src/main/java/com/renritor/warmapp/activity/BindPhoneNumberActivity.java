/*
 * Lets the user bind a phone number to the account using an image captcha and an SMS code. On
 * create it shows a progress dialog and starts two background jobs: one asks whether a phone is
 * already bound, and the other loads the captcha image. Every worker thread reports back by
 * posting a Message to the shared handler, keyed by the "what" codes 1–6, 100 and 200. The handler
 * then updates the views on the UI thread. After a code is sent, a timer task counts down
 * getCodeLimitTime once per second, and the handler resets the button when the count reaches zero.
 * Once the binding succeeds, the bound number is shown and the commit button just closes the
 * screen.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.entity.ImageVerifyCode;
import com.renritor.warmapp.entity.httpEntity.HttpResult;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机号
 * */
public class BindPhoneNumberActivity extends Activity implements View.OnClickListener{

	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private Context context;
	private CustomProgressDialog progressDialog;
	private String phoneNumberStr;
	private String codeStr;
	private EditText phoneNumberET;
	private EditText codeET;
	private TextView getCodeButton;
	private Button commitButton;
	private String getCodeStr;
	/**
	 * Seconds left before another SMS code may be requested. GetCodeTimeTask decrements it on the
	 * timer thread, and cancleTime puts it back to 60 on the UI thread.
	 */
	private int getCodeLimitTime = 60;
	private GetCodeTimeTask getCodeTimeTask;
	/**
	 * These two codes, like 1–4, 100 and 200, must stay distinct because the handler switches on
	 * msg.what.
	 */
	private static final int GET_IMAGE_CODE_SUCCESS = 5;
	private static final int SEND_CODE_SUCCESS = 6;

	private LinearLayout editLL;
	private LinearLayout textLL;
	private TextView phoneTV;
	//是否已绑定
	private boolean isBinded;

	//图形验证码
	private ImageView ivImageCode;
	private EditText etImageCode;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		// Kept in a field so the worker threads and the handler can reach resources and toasts.
		context = this;
		
		// Must exist before initData, which shows it right away.
		progressDialog = AppUtils.createDialog(context);
		
		setContentView(R.layout.bind_phone_number);
		
		initView();
		
		initData();

		// These captcha views are looked up after initData. That ordering is fine because only the
		// image thread, started below, posts the message that touches ivImageCode.
		ivImageCode = (ImageView) findViewById(R.id.ivImageCode);
		etImageCode = (EditText) findViewById(R.id.etImageCode);
		ivImageCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap starts a fresh thread that fetches a new captcha; the image arrives
				// through GET_IMAGE_CODE_SUCCESS.
				new Thread(getImageCodeRunnable).start();
			}
		});
		new Thread(getImageCodeRunnable).start();
	}
	
	/**
	 * 初始化view
	 * 
	 * */
	private void initView(){
		centerTitle = (TextView) findViewById(R.id.center_title);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		
		editLL = (LinearLayout) findViewById(R.id.edit_ll);
		textLL = (LinearLayout) findViewById(R.id.text_ll);
		
		phoneNumberET = (EditText) findViewById(R.id.phone_et);
		codeET = (EditText) findViewById(R.id.code_et);
		getCodeButton = (TextView) findViewById(R.id.get_code_button);
		commitButton = (Button) findViewById(R.id.commit_button);
		
		phoneTV = (TextView) findViewById(R.id.phone_tv);
		
		centerTitle.setText(context.getResources().getString(R.string.bind_phone_number));
		shareLL.setVisibility(View.GONE);
		
		backLL.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 * */
	private void initData(){
			// The isBindingPhone case in the handler dismisses this dialog when the query result
			// comes back.
			progressDialog.show();
			new Thread(isBindingPhoneRunnable).start();
	}
	
	//验证码倒计时
	public static final int getCodeTime = 1;
	//获取验证码成功
	public static final int getCodeSuccess = 2;
	//查询是否绑定手机成功
	public static final int isBindingPhone = 3;
	//申请绑定手机成功
	public static final int bindingSuccess = 4;
	/**
	 * The handler is built without a Looper argument, so it binds to the thread creating the
	 * activity. That means every case below runs on the UI thread, even when a worker thread sent
	 * the message.
	 */
	Handler handler = new Handler(){
		public void handleMessage(final Message msg) {
			switch(msg.what){
				case getCodeTime:
					// Worked example: the first tick comes 1 s after a send and lowers 60 to 59,
					// so the button shows "59秒". After the 60th tick the value is 0, and
					// cancleTime restores the label and the count.
					if(getCodeLimitTime != 0){
						getCodeButton.setText(getCodeLimitTime+"秒");
					}else{
						cancleTime();
					}
				break;
				case getCodeSuccess:
					String str = (String)msg.obj;
					getCodeStr = str;
				break;
				case isBindingPhone:
					if(progressDialog != null && (progressDialog.isShowing()) && !isFinishing()){
						progressDialog.dismiss();
					}
					String bindingMess = (String)msg.obj;
					// A non-empty reply is taken as the bound number; a null or empty reply shows
					// the input form.
					isBinding(bindingMess);
				break;
				case bindingSuccess:
					if(progressDialog != null && (progressDialog.isShowing()) && !isFinishing()){
						progressDialog.dismiss();
					}
					String bindResult = (String)msg.obj;
					if(StringUtils.isNotNull(bindResult)){
						// The server signals success with the literal string "true". The bound
						// view then shows the number the user typed; any other non-empty reply is
						// shown as its own error text.
						if("true".equals(bindResult)){
							isBinding(phoneNumberStr);
						}else{
							StringUtils.makeText(context, bindResult);
						}
					}else{
						StringUtils.makeText(context, context.getResources().getString(R.string.error));
					}
					
				break;
				// This code may carry server error text or nothing. It also re-enables the
				// get-code button, so the user can retry after a failed send.
				case 100:		//请求失败
					String errorMess = null;
					if(msg.obj != null){
						errorMess = (String) msg.obj;
					}
					if(progressDialog != null && (progressDialog.isShowing()) && !isFinishing()){
						progressDialog.dismiss();
					}
					if(errorMess != null){
						StringUtils.makeText(context, errorMess);
					}else{
						StringUtils.makeText(context, getResources().getString(R.string.error));
					}
					getCodeButton.setEnabled(true);
				break;
				// Sent by every worker when NetUtils reports no connection.
				case 200:		//无网络信号
					if(progressDialog != null && (progressDialog.isShowing()) && !isFinishing()){
						progressDialog.dismiss();
					}
					StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
				break;
				case GET_IMAGE_CODE_SUCCESS:
					ImageVerifyCode imageCode = (ImageVerifyCode) msg.obj;
					String imageString = imageCode.getImage();
					// Drops everything up to the first comma, such as a "data:image/png;base64,"
					// prefix. If there is no comma, indexOf gives -1 and substring(0) keeps the
					// whole string.
					byte[] imageByte = Base64.decode(imageString.substring(imageString.indexOf(",")+1), Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
					ivImageCode.setImageBitmap(bitmap);
				break;
				case SEND_CODE_SUCCESS:
					// Greys out and disables the button while the countdown runs; cancleTime turns
					// it back on.
					getCodeButton.setBackgroundResource(R.drawable.get_code_nomal);
					getCodeButton.setTextColor(context.getResources().getColor(R.color.edit_text_hint_color));
					getCodeButton.setEnabled(false);
				break;
			}
		}
	};

	//根据已绑定的手机号切换显示，并设置isBinded
	private void isBinding(String mess){
		if(StringUtils.isNotNull(mess)){
			isBinded = true;
			editLL.setVisibility(View.GONE);
			textLL.setVisibility(View.VISIBLE);
			phoneTV.setText(context.getResources().getString(R.string.phone)+"："+mess);
		}else{
			isBinded = false;
			editLL.setVisibility(View.VISIBLE);
			textLL.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_ll:
				finish();
			break;
			case R.id.get_code_button:
					// The checks run in order: phone not empty, phone format, then captcha text.
					// The first failure shows a toast and stops.
					phoneNumberStr = phoneNumberET.getText().toString().trim();
					if(!StringUtils.isNotNull(phoneNumberStr)){
						StringUtils.makeText(context, context.getResources().getString(R.string.phone_null));
						return;
					}
					if(!StringUtils.matchPhone(phoneNumberStr)){
						StringUtils.makeText(context, context.getResources().getString(R.string.phone_form_error));
						return;
					}
					String imageCode = etImageCode.getText().toString().trim();
					if(!StringUtils.isNotNull(imageCode)){
						StringUtils.makeText(context, "请输入图形验证码!");
						return;
					}
					new GetCodeThread(phoneNumberStr,imageCode).start();
			break;
			case R.id.commit_button:
					// Once bound, the commit button only closes the screen.
					if(isBinded){
						finish();
						return;
					}
					phoneNumberStr = phoneNumberET.getText().toString().trim();
					codeStr = codeET.getText().toString().trim();
					if(!StringUtils.isNotNull(phoneNumberStr)){
						StringUtils.makeText(context, context.getResources().getString(R.string.phone_null));
						return;
					}
					if(!StringUtils.isNotNull(codeStr)){
						StringUtils.makeText(context, context.getResources().getString(R.string.yzb_code_null));
						return;
					}
					if(!StringUtils.matchPhone(phoneNumberStr)){
						StringUtils.makeText(context, context.getResources().getString(R.string.phone_form_error));
						return;
					}
					// The bindingSuccess or 200 case in the handler dismisses this dialog.
					progressDialog.show();
					new BindPhoneThread(phoneNumberStr,codeStr).start();
			break;
		}
	}
	
	/**
	 * 取消计时
	 * */
	private void cancleTime(){
		// Restores the counter, the button style and its label, then hands the timer task to
		// AppUtils.releaseTask.
		getCodeLimitTime = 60;
		getCodeButton.setBackgroundResource(R.drawable.get_code_pressed);
		getCodeButton.setTextColor(context.getResources().getColor(R.color.main_color));
		getCodeButton.setText(context.getResources().getString(R.string.yzb_get_code_text));
		getCodeButton.setEnabled(true);
		AppUtils.releaseTask(getCodeTimeTask);
	}
	
	/**
	 * 获取验证码类
	 * */
	class GetCodeThread extends Thread{
		private String phoneNumber;
		private String imageCode;
		public GetCodeThread(String phoneNumber,String imageCode){
			this.phoneNumber = phoneNumber;
			this.imageCode = imageCode;
		}
		/**
		 * Any reply other than "success" is forwarded as error text under code 100.
		 */
		@Override
		public void run() {
			boolean isOnline = NetUtils.checkNetworkConnection(context);
			if(isOnline){
				String code = WarmApplication.webInterface.getBindPhoneNumberCode(phoneNumber,imageCode);
				if(!code.equals("success")){
					Message message = new Message();
					message.what = 100;
					message.obj = code;
					handler.sendMessage(message);
				}else{
					// Timer(true) runs on a daemon thread. The lock on the activity lets a task
					// left by an earlier send be cancelled before the new one is scheduled, with
					// its first tick after 1000 ms and then every 1000 ms.
					Timer timer = new Timer(true);
					synchronized (BindPhoneNumberActivity.this) {
						if(getCodeTimeTask != null){
							getCodeTimeTask.cancel();
						}
						getCodeTimeTask = new GetCodeTimeTask();
						timer.schedule(getCodeTimeTask, 1000, 1000);
					}
					// Tells the handler to disable the button while the countdown runs.
					handler.sendEmptyMessage(SEND_CODE_SUCCESS);
				}
			}else{
				handler.sendEmptyMessage(200);
			}
		}
	}
	
	/**
	 * 申请绑定类
	 * */
	class BindPhoneThread extends Thread{
		private String phoneNumber;
		private String contentCode;
		public BindPhoneThread(String phoneNumber,String contentCode){
			this.phoneNumber = phoneNumber;
			this.contentCode = contentCode;
		}
		@Override
		public void run() {
			boolean isOnline = NetUtils.checkNetworkConnection(context);
			if(isOnline){
				// The raw reply is forwarded as-is; the bindingSuccess case decides between
				// success and an error message.
				String flag = WarmApplication.webInterface.bindingPhoneNumber(phoneNumber,contentCode);
				Message message = new Message();
				message.what = bindingSuccess;
				message.obj = flag;
				handler.sendMessage(message);
			}else{
				handler.sendEmptyMessage(200);
			}
		}
	}
		
	/**
	 * 验证码倒计时类
	 * */
	class GetCodeTimeTask extends TimerTask{
		@Override
		public void run() {
			// The count changes here on the timer thread; only the handler touches the views.
			getCodeLimitTime--;
			handler.sendEmptyMessage(getCodeTime);
		}
	}
	
	/**
	 * 查询用户是否已经绑定手机号类
	 * */
	Runnable isBindingPhoneRunnable = new Runnable(){
		@Override
		public void run() {
			// The reply string is passed to the handler under isBindingPhone, where isBinding
			// interprets it.
			boolean isOnline = NetUtils.checkNetworkConnection(context);
			if(isOnline){
				String bindingMess = WarmApplication.webInterface.isBindingPhoneNumber();
				Message message = new Message();
				message.what = isBindingPhone;
				message.obj = bindingMess;
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * 加载图形验证码
	 */
	Runnable getImageCodeRunnable = new Runnable() {
		@Override
		public void run() {
			boolean isOnline = NetUtils.checkNetworkConnection(context);
			if (isOnline) {
				HttpResult<ImageVerifyCode> imageCode = WarmApplication.webInterface.getImageCode();
				// Response code 200 carries the image. Otherwise the response's message string
				// goes to the handler under code 100.
				if (imageCode.getCode() == 200) {
					ImageVerifyCode imageVerifyCode = imageCode.getResult();
					Message message = new Message();
					message.what = GET_IMAGE_CODE_SUCCESS;
					message.obj = imageVerifyCode;
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = 100;
					message.obj = imageCode.getStr();
					handler.sendMessage(message);
				}
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng analytics onResume here and onPause below are called as a pair around the
		// visible period.
		MobclickAgent.onResume(context);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
