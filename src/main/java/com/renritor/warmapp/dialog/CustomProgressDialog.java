/*
 * Loading dialog with a spinning image and an optional line of text. onCreate inflates the layout
 * and shows the text only when msg is non-empty. onStart starts the animation resource anim and
 * onStop clears it, so a dialog that is shown and hidden repeatedly starts spinning afresh each
 * time. Touching outside does not close it; the back key does.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.util.StringUtils;

/**
 * 加载中对话框：一张转动的图片，下面可带一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	private Context context;
	/**
	 * Animation resource id handed to AnimationUtils each time the dialog starts.
	 */
	private int anim;
	private String msg;
	private ImageView image;
	private TextView message;

	public CustomProgressDialog(Context context, int theme, int anim) {
		// A null message hides the text line.
		this(context, theme, anim, null);
	}

	public CustomProgressDialog(Context context, int theme, int anim, String msg) {
		super(context, theme);
		this.context = context;
		this.anim = anim;
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_progress_dialog);
		setCanceledOnTouchOutside(false);
		setCancelable(true);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);

		image = (ImageView) findViewById(R.id.image);
		message = (TextView) findViewById(R.id.message);
		if (StringUtils.isNotNull(msg)) {
			message.setText(msg);
			message.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the empty line takes no space below the image.
			message.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 每次显示时重新开始转动
		image.startAnimation(AnimationUtils.loadAnimation(context, anim));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the animation stops it while the dialog is hidden, and the next onStart loads
		// it again.
		image.clearAnimation();
	}
}
