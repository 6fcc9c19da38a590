/*
 * Runs as an Activity shown as a full-width bottom sheet with one row per share target and a
 * cancel link. onCreate builds a ShareControl from the launching intent, and each row hands its
 * matching share platform to ShareControl.click. onActivityResult forwards results to UMShareAPI
 * so the share library receives the replies from the apps it opened.
 */
package com.renritor.warmapp.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.control.ShareControl;
import com.renritor.warmapp.util.SystemUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends Activity implements View.OnClickListener {

	private LinearLayout sinaLL;
	private LinearLayout friendCricleLL;
	private LinearLayout weixinLL;
	private LinearLayout qqLL;
	private LinearLayout qqZoneLL;

	private TextView cancle;

	private Context context = null;
	
	/**
	 * Built once in onCreate from the launching intent, so the share content comes from whoever
	 * started this activity.
	 */
	private ShareControl shareControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.share_dialog);
		Intent intent = getIntent();
		shareControl = new ShareControl(context,intent);
		Window window = this.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		// No scaling here, unlike the dialogs: the window takes the full first value from
		// getWidthAndHeight.
		lp.width = (int) (((Integer) SystemUtils.getWidthAndHeight(context)
				.get(0)));
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.share_animation);

		sinaLL = (LinearLayout) findViewById(R.id.sina_LL);
		friendCricleLL = (LinearLayout) findViewById(R.id.friend_cricle_LL);
		weixinLL = (LinearLayout) findViewById(R.id.weixin_LL);
		qqLL = (LinearLayout) findViewById(R.id.qq_LL);
		qqZoneLL = (LinearLayout) findViewById(R.id.qq_zone_LL);
		cancle = (TextView) findViewById(R.id.share_cancle);

		sinaLL.setOnClickListener(this);
		weixinLL.setOnClickListener(this);
		friendCricleLL.setOnClickListener(this);
		qqLL.setOnClickListener(this);
		qqZoneLL.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sina_LL:
			shareControl.click(SHARE_MEDIA.SINA);
			break;
		case R.id.friend_cricle_LL:
			shareControl.click(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.weixin_LL:
			shareControl.click(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.qq_LL:
			shareControl.click(SHARE_MEDIA.QQ);
			break;
		case R.id.qq_zone_LL:
			shareControl.click(SHARE_MEDIA.QZONE);
			break;
		case R.id.share_cancle:
			// Cancel finishes the activity; the share rows leave it open.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Re-enables the weibo and both WeChat rows each time the activity returns to the foreground,
	 * such as after a share app closes; the two QQ rows are not touched here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		sinaLL.setEnabled(true);
		friendCricleLL.setEnabled(true);
		weixinLL.setEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the share library would not receive the result of a share or
		// login started in another app.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
