/*
 * Shows a centered two-button dialog. button2 sets isOk to true and dismisses, while button1 only
 * dismisses, and the back key also closes it with isOk left false, so callers read isOk() after
 * dismissal to learn which way it closed.
 */
package com.renritor.warmapp.dialog;

import android.annotation.SuppressLint;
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

@SuppressLint("HandlerLeak")
public class ChoiceAnswerDialog extends Dialog implements View.OnClickListener{
	
	private Context context;
	private Button button1,button2;
	private boolean isOk=false;
	
	public boolean isOk() {
		return isOk;
	}

	public ChoiceAnswerDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_answer_dialog);
	
		// Outside touches are ignored, so only a button or the back key closes it.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		Window window=getWindow();
		WindowManager.LayoutParams l=window.getAttributes();
		l.gravity=Gravity.CENTER;
		// Example: a first value of 720 from getWidthAndHeight gives a width of (int)(0.9*720) =
		// 648.
		l.width=(int) (0.9*(Integer)SystemUtils.getWidthAndHeight(context).get(0));
		window.setAttributes(l);
		
		button1=(Button)findViewById(R.id.button1);
		button2=(Button)findViewById(R.id.button2);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button2:
			isOk=true;
			dismiss();
			break;
		case R.id.button1:
			dismiss();
			break;

		default:
			break;
		}
	}
}
