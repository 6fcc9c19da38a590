/*
 * Share screen that sends a recommendation to a chosen platform. Each of five rows passes its
 * SHARE_MEDIA constant to a ShareControl built from the launching Intent. The back row finishes
 * the activity. onActivityResult forwards results to UMShareAPI so the share SDK receives the
 * callback from the target app.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.control.ShareControl;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class RecomendActivity extends Activity implements View.OnClickListener {

	private ShareControl shareControl;
	private Context context;
	private LinearLayout backLL, shareLL, sinaLL, friendCricleLL, weixinLL, qqLL, qqZoneLL;
	private TextView centerTitle;



	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must be set before initView, which reads the title string through context.
		context = this;
		setContentView(R.layout.recoment);

		initView();

		Intent intent = getIntent();
		// ShareControl receives the launching Intent, so whatever the caller put in it configures
		// the share.
		shareControl = new ShareControl(context, intent);
	}

	private void initView() {
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle = (TextView) findViewById(R.id.center_title);
		sinaLL = (LinearLayout) findViewById(R.id.sina_LL);
		friendCricleLL = (LinearLayout) findViewById(R.id.friend_cricle_LL);
		weixinLL = (LinearLayout) findViewById(R.id.weixin_LL);
		qqLL = (LinearLayout) findViewById(R.id.qq_LL);
		qqZoneLL = (LinearLayout) findViewById(R.id.qq_zone_LL);

		centerTitle.setText(context.getResources().getString(R.string.recommend));
		shareLL.setVisibility(View.GONE);

		backLL.setOnClickListener(this);
		sinaLL.setOnClickListener(this);
		weixinLL.setOnClickListener(this);
		friendCricleLL.setOnClickListener(this);
		qqLL.setOnClickListener(this);
		qqZoneLL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every share row maps to exactly one SHARE_MEDIA value; all sharing work happens inside
		// ShareControl.click.
		case R.id.friend_cricle_LL:
			shareControl.click(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.weixin_LL:
			shareControl.click(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.sina_LL:
			shareControl.click(SHARE_MEDIA.SINA);
			break;
		case R.id.qq_LL:
			shareControl.click(SHARE_MEDIA.QQ);
			break;
		case R.id.qq_zone_LL:
			shareControl.click(SHARE_MEDIA.QZONE);
			break;
		case R.id.share_cancle:
			finish();
			break;
		case R.id.back_ll:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-enables three of the five share rows each time the screen resumes; qqLL and qqZoneLL
		// are not reset here.
		sinaLL.setEnabled(true);
		friendCricleLL.setEnabled(true);
		weixinLL.setEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WLOG.d("RecomemdActivity:ActivityResult");
		// Passes every result to the share SDK unfiltered, which lets it complete share callbacks
		// that return through this activity.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

}
