/*
 * Confirmation dialog for deleting one test record on the server. OK starts a worker thread that
 * calls deleteTest with the record's id when a network is available, and posts the outcome to
 * handler. handler runs on the thread that built the dialog, shows a toast and always dismisses.
 * It holds no list, so the caller refreshes its own data after the dialog closes.
 */
package com.renritor.warmapp.dialog;

import android.annotation.SuppressLint;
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
import com.renritor.warmapp.entity.TestI;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;

import java.util.List;

/**
 * 请求服务器删除一条测评记录；关闭后由调用方刷新列表
 */
public class DeleteTestRecordDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Only the id of this record is used.
	 */
	private TestI ti;

	public DeleteTestRecordDialog(Context context, int theme, TestI ti) {
		super(context, theme);
		this.context = context;
		this.ti = ti;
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
			// The dialog stays open while the request runs; handler closes it when the result
			// arrives.
			new MyThread(ti.getId()).start();
			break;
		}
	}

	class MyThread extends Thread {
		private int id;

		public MyThread(int id) {
			this.id = id;
		}

		@Override
		public void run() {
			super.run();
			if (NetUtils.checkNetworkConnection(context)) {
				String result = WarmApplication.webInterface.deleteTest(id);
				Message msg = new Message();
				msg.what = success;
				// Only the exact string "true" counts as success; null, "false" or any other reply
				// is reported as an error.
				msg.obj = "true".equals(result);
				handler.sendMessage(msg);
			} else {
				// Code 200 means no network; handler shows the no-network toast and closes.
				handler.sendEmptyMessage(200);
			}
		}
	}

	private final int success = 1;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
				// Unboxes the Boolean that MyThread stored in msg.obj.
				boolean flag = (Boolean) msg.obj;
				if (flag) {
					StringUtils.makeText(context, context.getResources()
							.getString(R.string.delete_success));
				} else {
					StringUtils.makeText(context, context.getResources()
							.getString(R.string.error));
				}
				dismiss();
				break;
			case 200:
				StringUtils.makeText(context, context.getResources()
						.getString(R.string.no_net));
				dismiss();
				break;
			default:
				break;
			}
		}
	};
}
