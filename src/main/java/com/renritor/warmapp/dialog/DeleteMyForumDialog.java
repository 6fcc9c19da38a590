/*
 * Confirms deleting one of the user's forum entries. It removes the entry from the caller's list
 * and dismisses at once, while a worker thread sends the delete. The forumType given at
 * construction chooses between deleting a post and deleting a reply, both keyed by the entry's
 * instance id.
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

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.entity.ForumDetail;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.SystemUtils;

import java.util.List;

public class DeleteMyForumDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Button okButton;
	private Button cancelButton;
	private List<ForumDetail> list;
	private ForumDetail fd;
	private String forumType;

	public DeleteMyForumDialog(Context context, int theme,
			List<ForumDetail> list, ForumDetail fd, String forumType) {
		super(context, theme);
		this.context = context;
		this.list = list;
		this.fd = fd;
		this.forumType = forumType;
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
			// A null fd skips both the request and the list change, and the dialog is still
			// dismissed.
			if (null != fd) {
				new MyThread(fd.getInstanceId(), forumType).start();
				if (null != list) {
					list.remove(fd);
				}
			}
			dismiss();
			break;
		}
	}

	class MyThread extends Thread {
		private String id;
		private String forumType;

		public MyThread(String id, String forumType) {
			this.id = id;
			this.forumType = forumType;
		}

		@Override
		public void run() {
			super.run();
			// With no connection nothing is sent and no message is shown, even though the entry is
			// already gone from the list.
			if (NetUtils.checkNetworkConnection(context)) {
				// Calling equals on the constant means a null forumType goes to deleteReply, as
				// does any value other than replyTypePost.
				if (Constant.replyTypePost.equals(forumType)) {
					WarmApplication.webInterface.deletePost(id);
				} else {
					WarmApplication.webInterface.deleteReply(id);
				}
			}
		}
	}
}
