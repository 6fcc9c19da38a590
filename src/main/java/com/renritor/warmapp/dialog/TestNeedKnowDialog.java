/*
 * Notice that shows the test_need_know layout in a window sized from the screen, and closes on its
 * button or the back key.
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
import com.renritor.warmapp.util.SystemUtils;

/**
 * 测评须知，说明文字写在布局里，按钮关闭
 */
public class TestNeedKnowDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Button button;

	public TestNeedKnowDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_need_know);
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		// Index 0 of getWidthAndHeight is the width and index 1 the height.
		layoutParams.width = (int) (((Integer) SystemUtils.getWidthAndHeight(context).get(0)) * 0.9);
		// Fixed height at 80% of the screen; e.g. a 1920 px screen gives 1536 px, so long layout
		// text must scroll inside it.
		layoutParams.height = (int) (((Integer) SystemUtils.getWidthAndHeight(context).get(1)) * 0.8);
		window.setAttributes(layoutParams);

		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			dismiss();
			break;
		}
	}
}
