/*
 * Asks the user to confirm deleting a consulting record and, on OK, deletes it on the server from
 * a worker thread. The worker posts its outcome to handler. On success handler removes the record
 * from the caller's list; in every case it shows a toast for success, failure or no network, and
 * then dismisses the dialog. Both list and cr belong to the caller, so a successful delete changes
 * the caller's list directly.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.pelleria.lib.util.entity.consultant.ConsultingRecord;

import java.util.List;

public class DeleteConsultingRecordDialog extends Dialog implements
		View.OnClickListener {

	private Context context;
	private Button okButton;
	private Button cancelButton;
	private List<ConsultingRecord> list;
	private ConsultingRecord cr;

	public DeleteConsultingRecordDialog(Context context, int theme,
			List<ConsultingRecord> list, ConsultingRecord cr) {
		super(context, theme);
		this.context = context;
		this.list = list;
		this.cr = cr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_my_forum_dialog);

		setCanceledOnTouchOutside(true);// 设置点击外面关闭
		setCancelable(true);// 设置点击返回键关闭

		// 设置window属性
		Window window = getWindow();
		WindowManager.LayoutParams a = window.getAttributes();
		a.gravity = Gravity.CENTER; // 设置dialog 居中显示
		List<Integer> list = SystemUtils.getWidthAndHeight(this.context);
		a.width = (int) (list.get(0) * 0.7);// 设置dialog宽度为屏幕宽度的0.7
		window.setAttributes(a);

		okButton = (Button) findViewById(R.id.ok_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			dismiss();
			break;
		case R.id.ok_button:
			// With no service attached nothing is started and the dialog stays open; otherwise the
			// service id, not the record, identifies what the server deletes.
			if (null != cr.getService()) {
				new MyThread(cr.getService().getId()).start();
			}
			break;
		}
	}

	class MyThread extends Thread {
		private int id;
		private boolean flag;

		public MyThread(int id) {
			this.id = id;
		}

		@Override
		public void run() {
			super.run();
			// The web call runs on this worker thread, and only the exact string "true" counts as
			// success, so null or any other reply becomes false.
			if (NetUtils.checkNetworkConnection(context)) {
				String result = WarmApplication.webInterface
						.deleteConsultingRecord(id);
				if ("true".equals(result)) {
					flag = true;
				} else {
					flag = false;
				}
				Message msg = new Message();
				// success is the case the handler switches on; 200 means no network.
				msg.what = success;
				msg.obj = flag;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	}

	/**
	 * A case label needs a compile-time constant, and a final field with a literal initializer is
	 * one.
	 */
	private final int success = 1;
	/**
	 * Built with the no-argument Handler constructor, it handles messages on the Looper of the
	 * thread that constructs the dialog, so the list change and the toasts happen there rather
	 * than on the worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
				boolean flag = (Boolean) msg.obj;
				if (flag) {
					// remove(Object) matches by equals, so cr must still be in the caller's list
					// for anything to be removed.
					list.remove(cr);
					StringUtils
							.makeText(
									context,
									context.getResources().getString(
											R.string.delete_success));
					dismiss();
				} else {
					StringUtils.makeText(context, context.getResources()
							.getString(R.string.error));
					dismiss();
				}
				break;
			case 200:
				StringUtils.makeText(context,
						context.getResources().getString(R.string.no_net));
				dismiss();
			default:
				break;
			}
		}
	};
}
