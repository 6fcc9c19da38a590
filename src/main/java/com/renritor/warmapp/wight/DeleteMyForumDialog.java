/*
 * Confirms deletion of one of the user's own posts or replies and performs it on a worker thread.
 * The type given at construction chooses deletePost or deleteReply. onClick starts MyThread and
 * dismisses immediately, and the thread reports back through handler, which toasts success, error,
 * or no network on the thread that created the dialog. This file uses the same layout and message
 * protocol as the collect-deletion dialog.
 */
package com.renritor.warmapp.wight;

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
import com.renritor.warmapp.util.Util;

/**
 * 删除我的帖子dialog
 */
public class DeleteMyForumDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Passed as a string directly to deletePost or deleteReply.
	 */
	private String id;
	/**
	 * Compared with Constant.replyTypePost, and any other value leads to deleteReply.
	 */
	private String type;

	/**
	 * What-code of the result message, whose obj must be a Boolean.
	 */
	private final int success = 1;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
				// Has nothing to close, because onClick dismissed the dialog before the thread's
				// result arrived.
				DeleteMyForumDialog.this.dismiss();
				boolean flag = (Boolean) msg.obj;
				if (flag) {
					Util.makeText(context, context.getResources().getString(
							R.string.delete_success));
				} else {
					Util.makeText(context,
							context.getResources().getString(R.string.error));
				}
				break;
			case 200:
				Util.makeText(context,
						context.getResources().getString(R.string.no_net));
				break;
			default:
				break;
			}
		}
	};

	public DeleteMyForumDialog(Context context, int theme, String id,
			String type) {
		super(context, theme);
		this.context = context;
		this.id = id;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_my_forum_dialog);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = (int) ((Integer) Util.getWidthAndHeight(context).get(0) * 0.7);
		window.setAttributes(lp);
		okButton = (Button) findViewById(R.id.ok_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_button:
			// id and type are copied into the thread as it is built, so the request uses the
			// values from construction time.
			new MyThread(id, type).start();
			dismiss();
			break;
		case R.id.cancel_button:
			dismiss();
			break;
		default:
			break;
		}
	}

	class MyThread extends Thread {
		private String id;
		private String type;

		public MyThread(String id, String type) {
			this.id = id;
			this.type = type;
		}

		@Override
		public void run() {
			super.run();
			if (Util.checkNetworkConnection(context)) {
				boolean flag;
				// Only an exact match on the post constant deletes a post; everything else is
				// treated as a reply.
				if (Constant.replyTypePost.equals(type)) {
					flag = WarmApplication.webInterface.deletePost(id);
				} else {
					flag = WarmApplication.webInterface.deleteReply(id);
				}
				Message msg = new Message();
				msg.what = success;
				msg.obj = flag;
				// A Boolean is sent as a success message, and the handler then decides between the
				// delete_success toast and the error toast.
				handler.sendMessage(msg);
			} else {
				// Sends the what-code only; the handler answers with the no_net toast.
				handler.sendEmptyMessage(200);
			}
		}
	}
}
