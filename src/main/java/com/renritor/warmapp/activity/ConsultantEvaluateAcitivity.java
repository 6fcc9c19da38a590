/*
 * Shows one consulting record's customer, photo and service duration, and lets the user submit a
 * written evaluation of it. onCreate reads the record from the intent, init binds the views and
 * fills them through initData, and the title-bar commit button starts a worker thread running
 * commitRunnable. The thread posts a result code to handler: 1 toasts success and closes with
 * RESULT_OK, while 100 (request failed) and 200 (no network) keep the screen open with an error
 * toast. A record that already carries a summary is shown read-only with the commit button hidden.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.entity.consultant.ConsultingRecord;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 咨询评价
 * 
 */
public class ConsultantEvaluateAcitivity extends Activity implements View.OnClickListener {
	private Context context;
	private LinearLayout backLL;
	private TextView centerTitle;
	private Button rightButton;
	private ImageView providerPhotoImage;
	private TextView providerNameTV;
	private TextView providerDescTV;
	private TextView timeTV;
	private EditText contentET;
	private TextView countTV; // 限制字数
	/**
	 * Record being evaluated, deserialized in onCreate; it stays null when the intent has no
	 * "bundle" extra, and initData then fills nothing.
	 */
	private ConsultingRecord cr;
	private Intent intent;
	private int count = 200;
	private String contentStr;
	private int size;
	/**
	 * Message code for a successful commit; the handler also uses the literal codes 100 for a
	 * refused or failed request and 200 for no network.
	 */
	private final int commitSuccess = 1;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		progressDialog = AppUtils.createDialog(context);
		setContentView(R.layout.consultant_evaluate);
		intent = getIntent();
		// The record travels as a Serializable under key "cr" inside a Bundle stored as the
		// "bundle" extra, not as a top-level extra.
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle != null) {
			cr = (ConsultingRecord) bundle.getSerializable("cr");
		}
		init();
	}

	private void init() {
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		centerTitle = (TextView) findViewById(R.id.center_title);
		rightButton = (Button) findViewById(R.id.right_button);
		backLL.setOnClickListener(this);
		centerTitle.setText(getResources().getString(R.string.evaluate));
		rightButton.setText(getResources().getString(R.string.commit));
		rightButton.setOnClickListener(this);
		providerPhotoImage = (ImageView) findViewById(R.id.provider_photo_img);
		providerNameTV = (TextView) findViewById(R.id.provider_name_tv);
		providerDescTV = (TextView) findViewById(R.id.descr_tv);
		timeTV = (TextView) findViewById(R.id.time_tv);
		contentET = (EditText) findViewById(R.id.content);
		countTV = (TextView) findViewById(R.id.count);
		initData();
		AppUtils.limitTextCount(contentET, countTV, 200);
	}

	private void initData() {
		if (cr != null && cr.getService() != null && cr.getService().getProvider() != null) {
			providerDescTV.setText(cr.getService().getCustomer().getDescr());
			providerNameTV.setText(AppUtils.getUserSexInfo(context, cr.getService().getCustomer()));
			String url = WebImplement.BASE_URL + cr.getService().getCustomer().getPhoto();
			ImageLoader.getInstance().displayImage(url, providerPhotoImage);

			// 咨询时长
			long serviceEnd;
			if (StringUtils.isNotNull(cr.getService().getEndTime())) {
				serviceEnd = DateUtils.parseDate(cr.getService().getEndTime(), "yyyy-MM-dd HH:mm:ss").getTime();
			} else {
				serviceEnd = new Date().getTime();
			}

			long serviceStart;
			// The start falls back to the expected start time when no actual start is stored.
			if (StringUtils.isNotNull(cr.getService().getStartTime())) {
				serviceStart = DateUtils.parseDate(cr.getService().getStartTime(), "yyyy-MM-dd HH:mm:ss").getTime();
			} else {
				serviceStart = DateUtils.parseDate(cr.getService().getExpectedStartTime(), "yyyy-MM-dd HH:mm:ss")
						.getTime();
			}
			// Both times are parsed as "yyyy-MM-dd HH:mm:ss"; e.g. 10:00:00 to 10:45:00 passes
			// 2,700,000 ms to DateUtils.parseHour.
			timeTV.setText("咨询时长" + DateUtils.parseHour(serviceEnd - serviceStart));

			// A stored summary is shown in the editor with focus turned off and the commit button
			// hidden, so this screen cannot send it again.
			if (StringUtils.isNotNull(cr.getService().getSummary())) {
				// 隐藏提交按钮
				rightButton.setVisibility(View.GONE);
				contentET.setText(cr.getService().getSummary());
				contentET.setFocusable(false);
			} else {
				rightButton.setVisibility(View.VISIBLE);
				contentET.setFocusable(true);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.right_button:
			// Stored in a field because commitRunnable reads it on the worker thread; trimming
			// makes whitespace-only input count as empty, which only shows a toast.
			contentStr = contentET.getText().toString().trim();
			if (!StringUtils.isNotNull(contentStr)) {
				StringUtils.makeText(context, context.getResources().getString(R.string.consult_evaluate_content_null));
				return;
			}
			// The dialog opens before the request starts, and each handler branch dismisses it.
			progressDialog.show();
			new Thread(commitRunnable).start();
			break;

		}
	}

	/**
	 * The same Runnable instance is passed to a new Thread on each commit click.
	 */
	Runnable commitRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				// This runs on a worker thread. The outcome is posted to the handler because views
				// may only be changed on the main thread. A refused or failed request posts 100.
				if ("true".equals(WarmApplication.webInterface.commitConsultantReport(cr.getService().getId(), contentStr))) {
					handler.sendEmptyMessage(commitSuccess);
				} else {
					handler.sendEmptyMessage(100);
				}
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case commitSuccess:
				// setResult runs before finish so the starting activity receives RESULT_OK.
				if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
					progressDialog.dismiss();
				}
				StringUtils.makeText(context, getResources().getString(R.string.commit_success));
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case 100:
				progressDialog.dismiss();
				StringUtils.makeText(context, getResources().getString(R.string.error));
				break;
			case 200:
				progressDialog.dismiss();
				StringUtils.makeText(context, getResources().getString(R.string.no_net));
				break;
			}

		}
	};

	/**
	 * Pairs with onPause so MobclickAgent records the time this screen is visible.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
