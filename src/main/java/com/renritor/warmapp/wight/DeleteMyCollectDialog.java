/*
 * Confirms removing one item from the user's collection, then calls webInterface.collect on a
 * worker thread. onClick starts MyThread and closes the dialog at once; the thread posts its
 * outcome to handler, which shows a toast on the thread that created the dialog. The result
 * message carries a Boolean in obj, and the no-network case sends the empty message 200.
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

import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.util.Util;

public class DeleteMyCollectDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Parsed as an int in MyThread, so it must hold a decimal integer.
	 */
	private String id;

	/**
	 * What-code of the result message; its obj must be a Boolean, since the handler casts it.
	 */
	private final int success = 1;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
				// The dialog was already dismissed in onClick before the thread started, so this
				// call has nothing to close.
				DeleteMyCollectDialog.this.dismiss();
				// Unboxes the value that MyThread boxed into msg.obj.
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

	public DeleteMyCollectDialog(Context context, int theme, String id) {
		super(context, theme);
		this.context = context;
		this.id = id;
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
			// The thread keeps a reference to the dialog's handler and context, so its result is
			// still shown after the dismiss that follows.
			new MyThread(id).start();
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

		public MyThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			super.run();
			if (Util.checkNetworkConnection(context)) {
				// Integer.parseInt throws NumberFormatException if id is null or not numeric; the
				// exception ends the thread before any message is sent.
				boolean flag = WarmApplication.webInterface.collect(
						Integer.parseInt(id), 0);
				Message msg = new Message();
				msg.what = success;
				msg.obj = flag;
				handler.sendMessage(msg);
			} else {
				// Sends only the what-code, with no obj, which the handler's 200 case does not
				// read.
				handler.sendEmptyMessage(200);
			}
		}
	}
}
