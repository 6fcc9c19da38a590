/*
 * Confirms removing an item from the user's collection and updates the local list at once. OK
 * starts a worker that calls collect with the parsed id and 0. It then removes ri from the
 * caller's list when both are non-null and dismisses without waiting. The server's outcome is
 * never reported back.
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

import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.entity.RelaxItem;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.SystemUtils;

import java.util.List;

public class DeleteMyCollectDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Button okButton;
	private Button cancelButton;
	private List<RelaxItem> list;
	private RelaxItem ri;
	private String id;

	public DeleteMyCollectDialog(Context context, int theme, String id,
			List<RelaxItem> list, RelaxItem ri) {
		super(context, theme);
		this.context = context;
		this.id = id;
		this.list = list;
		this.ri = ri;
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
			// The local removal does not depend on the network call: with no connection the thread
			// sends nothing, but ri is still removed.
			new MyThread(id).start();
			if (null != list) {
				if (null != ri) {
					list.remove(ri);
				}
			}
			dismiss();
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
			if (NetUtils.checkNetworkConnection(context)) {
				// id must parse as an int; a non-numeric id throws NumberFormatException on this
				// worker thread.
				WarmApplication.webInterface.collect(Integer.parseInt(id), 0);
			}
		}
	}
}
