/*
 * Confirms and submits a dream evaluation. OK starts commitRunnable on a new thread, which sends
 * sc through webInterface.dreamEvaluate, stores the reply in comment and posts a code to handler.
 * On success the handler flags the dream record list for refresh and may open BonusActivity with a
 * returned coupon. It then sets the caller's intent i as the result and finishes the host. The
 * context must therefore be an Activity.
 */
package com.renritor.warmapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.BonusActivity;
import com.renritor.warmapp.entity.DreamRecord;
import com.renritor.warmapp.entity.ServiceComment;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;

public class EvaluateDreamDialog extends Dialog implements View.OnClickListener{

	private Button okButton, cancelButton;
	private Context context;
	/**
	 * Besides this code, 100 means the server returned null and 200 means there was no network.
	 */
	private final int commitSuccess = 1;
	private ServiceComment sc;
	/**
	 * The worker thread writes this field and handler reads it. handler reads it only under
	 * commitSuccess, which is posted only when it is non-null.
	 */
	private ServiceComment comment;
	private Intent i;
	private DreamRecord dr;

	public EvaluateDreamDialog(Context context, ServiceComment sc, Intent i, DreamRecord dr, int theme) {
		super(context, theme);
		this.context = context;
		this.sc = sc;
		this.i = i;
		this.dr = dr;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_dream_dialog);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		Window window = this.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = (int) ((Integer)SystemUtils.getWidthAndHeight(context).get(0) * 0.7); /// 设置dialog宽度
		window.setAttributes(layoutParams);
		okButton = (Button) findViewById(R.id.ok_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_button:
			// The dialog closes at once; the outcome is reported later through handler toasts, or
			// by finishing the host.
			new Thread(commitRunnable).start();
			dismiss();
			break;
		case R.id.cancel_button:
			dismiss();
			break;
		}
	}
	
	Runnable commitRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				comment = WarmApplication.webInterface.dreamEvaluate(sc);
				if (comment != null) {
					handler.sendEmptyMessage(commitSuccess);
				}else{
					handler.sendEmptyMessage(100);
				}
			}else{
				handler.sendEmptyMessage(200);
			}
		}
	};
	
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case commitSuccess:
				// An empty content in the reply means success; non-empty content is shown as a
				// toast, and the host activity stays open.
				if (!StringUtils.isNotNull(comment.getContent())) {
					// The refresh flag is stored as the string "true" in spf1 for the record list
					// to pick up.
					FileUtils.addMessage(WarmApplication.spf1, Constant.isRefrashDreamRecordList, "true");
					//获得了优惠券
					if (comment.getCoupon() != null) {
						StringUtils.makeText(context, context.getResources().getString(R.string.commit_success));
						Intent intent = new Intent(context, BonusActivity.class);
						// The coupon travels as a Serializable under "coupon" inside a Bundle,
						// which is put in the intent as the extra "bundle".
						Bundle bundle = new Bundle();
						bundle.putSerializable("coupon", comment.getCoupon());
						intent.putExtra("bundle", bundle);
						context.startActivity(intent);
						StringUtils.makeText(context, context.getResources().getString(R.string.commit_success));
					}
					if (dr != null && dr.getDreamService() != null) {
						// The id is turned into a string by concatenation and written into i, the
						// caller's own intent object, which is then returned as the RESULT_OK
						// data.
						i.putExtra("dreamId", dr.getDreamService().getId() + "");
					}
					((Activity)context).setResult(Activity.RESULT_OK, i);
					((Activity)context).finish();
				}else{
					StringUtils.makeText(context, comment.getContent());
				}
				break;
			case 100:
				StringUtils.makeText(context, context.getResources().getString(R.string.error));
				break;
			case 200:
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
				break;
			}
		}
	};
}
