/*
 * Confirms and deletes one forum reply through the web interface on a worker thread, then reports
 * the result from a Handler. A successful delete does not edit any list; it stores a refresh flag
 * in spf1 and leaves any reload to code that reads Constant.isRefrashForumList.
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

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.entity.ForumReply;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;

import java.util.List;

public class DeleteForumReplyDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Button okButton;
	private Button cancelButton;
	private ForumReply fr;

	public DeleteForumReplyDialog(Context context, int theme, ForumReply fr) {
		super(context, theme);
		this.context = context;
		this.fr = fr;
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
			// The reply id is passed as a string, and each OK tap starts another thread, because
			// the dialog stays open until a result arrives.
			new MyThread(fr.getId() + "").start();
			break;
		}
	}

	class MyThread extends Thread {
		private String id;
		private boolean flag;

		public MyThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			super.run();
			if (NetUtils.checkNetworkConnection(context)) {
				// deleteReply returns the success flag directly, unlike the string reply checked
				// for consulting records.
				flag = WarmApplication.webInterface.deleteReply(id);
				Message msg = new Message();
				msg.what = success;
				msg.obj = flag;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	}

	private final int success = 1;
	/**
	 * Suppresses lint's warning about a non-static Handler subclass; the handler runs on the
	 * Looper of the thread that constructs the dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
				// The dialog closes before the toast on both success and failure.
				dismiss();
				boolean flag = (Boolean) msg.obj;
				if (flag) {
					// Storing "true" under this key marks the forum list as needing a refresh for
					// whichever code reads it.
					FileUtils.addMessage(WarmApplication.spf1,
							Constant.isRefrashForumList, "true");
					StringUtils
							.makeText(
									context,
									context.getResources().getString(
											R.string.delete_success));
				} else {
					StringUtils.makeText(context, context.getResources()
							.getString(R.string.error));
				}
				break;
			// Without a network only a toast is shown and the dialog stays open, so OK can be
			// tapped again.
			case 200:
				StringUtils.makeText(context, context.getResources()
						.getString(R.string.no_net));
				break;
			default:
				break;
			}
		}
	};
}
