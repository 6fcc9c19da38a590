/*
 * Shows a centered feedback box that caps its text field at 200 characters and keeps a live count
 * of the characters left. When the user commits, it sends the trimmed text from a background
 * thread. onCreate sizes the window, wires both buttons and attaches the TextWatcher. onClick
 * copies the text into feedBackStr before starting runnable, which reads that field, so the field
 * must be set first.
 */
package com.renritor.warmapp.wight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.util.Util;

public class FeedBackDialog extends Dialog implements android.view.View.OnClickListener{

	private EditText editText;
	private TextView textCount;
	/**
	 * This field is also the limit the watcher checks: afterTextChanged reads this field, not the
	 * count parameter of onTextChanged.
	 */
	private int count = 200; // 输入框可输入的字数
	private Button commitButton;
	private Button cancleButton;
	/**
	 * Holds the characters left, recomputed after every edit, and turns negative once the limit is
	 * passed.
	 */
	private int size;
	private Context context;

	private String feedBackStr;

	public FeedBackDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/******************************************************** 意见反馈 ********************************************************/
	
	/** 提交意见反馈线程 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Only the feedback text is sent and every other argument is null or zero. It runs on
			// the thread started in onClick, not on the UI thread.
			WarmApplication.webInterface.feedback(null, 0, 0, 0, 0, 0, feedBackStr);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_dialog);
		setCanceledOnTouchOutside(true);
		setCancelable(true);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// For example, a first value of 1080 gives 864.
		lp.width = (int) (((Integer) Util.getWidthAndHeight(context).get(0)) * 0.8); // 宽度设置为屏幕的0.8
		window.setAttributes(lp);

		editText = (EditText) findViewById(R.id.edit_text);
		textCount = (TextView) findViewById(R.id.count_text);
		commitButton = (Button) findViewById(R.id.commit_button);
		cancleButton = (Button) findViewById(R.id.cancle_button);
		commitButton.setOnClickListener(this);
		cancleButton.setOnClickListener(this);

		TextWatcher cWatcher = new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// With 201 characters typed, size is 200 - 201 = -1, so the else branch trims the
				// text back.
				size = count - temp.length();
				if (size >= 0) {
					textCount.setText(size + "");
					textCount.setTextColor(Color.parseColor("#908e8e"));
				} else {
					// 超出字数时删除光标前刚输入的字符
					selectionStart = editText.getSelectionStart();
					selectionEnd = editText.getSelectionEnd();
					// Removes the character just before the cursor, which is the one just typed.
					s.delete(selectionStart - 1, selectionEnd);
					// setText fires this watcher again on the trimmed text, so the lines after it
					// finish the outer call and leave the counter at "0" in red.
					editText.setText(s);
					editText.setSelection(selectionStart - 1);
					textCount.setText("0");
					textCount.setTextColor(Color.RED);
				}
			}
		};
		editText.addTextChangedListener(cWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_button:
			// The text is trimmed before the check, so surrounding spaces are never sent.
			feedBackStr = editText.getText().toString().trim();
			if (Util.isNotNull(feedBackStr)) {
				Util.makeText(context, context.getResources().getString(R.string.commit_success));
				// The success message is shown before the request runs, and the request's result
				// is not checked.
				new Thread(runnable).start();
				dismiss();
			} else
				Util.makeText(context, context.getResources().getString(R.string.feed_back_null));

			break;

		case R.id.cancle_button:
			dismiss();
			break;
		default:
			break;
		}
	}

}
