/*
 * Presents a centred two-choice dialog at 70% of screen width and stores the tapped choice in
 * isOk. A caller reads it through isOk() once the dialog has been dismissed.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.util.SystemUtils;

public class NoVoluntaryDialog extends Dialog implements android.view.View.OnClickListener{
	private Context context;
	private TextView tv1;
	private TextView tv3;
	/**
	 * Set only by a tap. Cancelling with back leaves it at false, or at whatever an earlier
	 * showing stored.
	 */
	private boolean isOk;

	public NoVoluntaryDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}

	public boolean isOk(){
		return isOk;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_voluntary_dialog);
		setCanceledOnTouchOutside(false);  
		setCancelable(true);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		double v = ((Integer) SystemUtils.getWidthAndHeight(context).get(0)).intValue() * 0.7;
		wl.width =(int) v;
		window.setAttributes(wl);

		tv1=(TextView) findViewById(R.id.tv1);
		tv3=(TextView) findViewById(R.id.tv3);
		tv1.setOnClickListener(this);
		tv3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// tv1 stores true and tv3 stores false, and both then dismiss, so the result is ready when
		// dismissal is observed.
		switch (v.getId()) {
		case R.id.tv1:
			isOk=true;
			this.dismiss();
			break;
		case R.id.tv3:
			isOk=false;
			this.dismiss();
			break;
		}
	}
}
