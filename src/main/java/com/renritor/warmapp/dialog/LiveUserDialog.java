/*
 * A centered dialog, 70% of the screen wide, that shows a user's profile (photo, alias, sex, age,
 * description). For anyone other than the stored current user, it adds a button row that opens the
 * user's home page or follows or unfollows them. The follow button label and isFlowed come from
 * isFollowedByCurrent when the dialog is built. Tapping that button shows a toast, sends the
 * attention request on a background thread and dismisses at once without waiting for a result.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.entity.user.User;

import java.util.List;

public class LiveUserDialog extends Dialog implements View.OnClickListener {
	
	private Context context;
	private ImageView photoIV;
	private TextView aliasTV;
	private TextView sexTV;
	private TextView ageTV;
	private TextView descrTV;
	private Button leftButton,rightButton;
	private LinearLayout closeLL,buttonLL;
	private User user;
	/**
	 * Mirrors isFollowedByCurrent at build time and only chooses the toast text in onClick.
	 */
	private boolean isFlowed = false;
	private View line;

	public LiveUserDialog(Context context, int theme,User user) {
		super(context, theme);
		this.context = context;
		this.user = user;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_user_dialog);
		// A touch outside does not close the dialog, but the back key does.
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		List<Integer> widthAndHeight = SystemUtils.getWidthAndHeight(context);
		// For example, a 1080-pixel screen width gives (int)(1080 * 0.7) = 756.
		lp.width = (int)(widthAndHeight.get(0)*0.7);
		window.setAttributes(lp);

		initView();
		initData();
	}
	
	private void initView(){		
		photoIV = (ImageView) findViewById(R.id.photo_iv);
		aliasTV = (TextView) findViewById(R.id.alias_tv);
		sexTV = (TextView) findViewById(R.id.sex_tv);
		ageTV = (TextView) findViewById(R.id.age_tv);
		descrTV = (TextView) findViewById(R.id.descr_tv);
		
		leftButton = (Button) findViewById(R.id.cancel_button);
		rightButton = (Button) findViewById(R.id.ok_button);
		closeLL = (LinearLayout) findViewById(R.id.close_ll);
		line = findViewById(R.id.line);
		buttonLL = (LinearLayout) findViewById(R.id.button_ll);
		
		closeLL.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}
	
	private void initData(){
		// no follow buttons when viewing one's own profile
		if(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername).equals(user.getUsername())){
			line.setVisibility(View.GONE);
			buttonLL.setVisibility(View.GONE);
		}else {
			line.setVisibility(View.VISIBLE);
			buttonLL.setVisibility(View.VISIBLE);
		}
		
		// The photo value is appended to WebImplement.BASE_URL to form the image address.
		ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + user.getPhoto(), photoIV);
		
		if(StringUtils.isNotNull(user.getAlias())){
			aliasTV.setVisibility(View.VISIBLE);
			aliasTV.setText(user.getAlias());
		}else {
			aliasTV.setVisibility(View.GONE);
		}
		
		if(StringUtils.isNotNull(user.getSex())){
			sexTV.setVisibility(View.VISIBLE);
			// "M" shows the man label; any other non-empty value shows the women label.
			if("M".equals(user.getSex())){
				sexTV.setText(context.getResources().getString(R.string.man));
			}else {
				sexTV.setText(context.getResources().getString(R.string.women));
			}
		}else {
			sexTV.setVisibility(View.GONE);
		}
		
		if(StringUtils.isNotNull(user.getAge())){
			ageTV.setVisibility(View.VISIBLE);
			ageTV.setText(user.getAge());
		}else {
			ageTV.setVisibility(View.GONE);
		}
		
		// An empty description leaves the view's text as it was.
		if(StringUtils.isNotNull(user.getDescr())){
			descrTV.setText(user.getDescr());
		}	
		
		if(user.isFollowedByCurrent()){
			isFlowed = true;
			rightButton.setText(context.getResources().getString(R.string.attention_cancel));
		}else {
			isFlowed = false;
			rightButton.setText(context.getResources().getString(R.string.attention));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_ll:
			dismiss();
			break;
		
		case R.id.cancel_button:
			// The left button opens the user's home activity rather than only closing the dialog.
			AppUtils.goToHomeActivity(context, user.getUsername());
			dismiss();
			break;
			
		case R.id.ok_button:
			if(!AppUtils.isLogin()){
				AppUtils.goToLogin(context);
				return;
			}
			if(!AppUtils.isHaveAlias()){
				AppUtils.goToSetAlias(context);
				return;
			}
			// The toast is picked from the state before the request; the same attention call is
			// made in both cases, and isFlowed is not updated afterwards.
			if(isFlowed){
				StringUtils.makeText(context, context.getResources().getString(R.string.attention_cancel));
			}else {
				StringUtils.makeText(context, context.getResources().getString(R.string.attention_ok));
			}
			new Thread(attentionRunnable).start();
			dismiss();			
			break;

		default:
			break;
		}
	}
	
	Runnable attentionRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Without a network connection nothing is sent, and the user gets no notice.
			if (NetUtils.checkNetworkConnection(context)) {
				WarmApplication.webInterface.attention(user.getUsername());
			} 
		}
	};
}
