/*
 * Shows a message in a centered dialog with one button, whose label is replaced by buttonStr when
 * that passes StringUtils.isNotNull. Only the button sets isOk to true before dismissing, so a
 * caller checking isOk() after dismissal can tell a button press from a back-key cancel.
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
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;

public class AlertMessageDialog extends Dialog implements View.OnClickListener{

	private boolean isOk;
	private Context context;
	private String message;
	private TextView text;
	private Button button;
	private String buttonStr;
	
	public boolean isOk() {
		return isOk;
	}

	public AlertMessageDialog(Context context, int theme, String message,String buttonStr) {
		super(context, theme);
		this.context=context;
		this.message=message;
		this.buttonStr=buttonStr;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_message_dialog);
		// Touches outside are ignored, but the back key still cancels and leaves isOk false.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		Window window=getWindow();
		WindowManager.LayoutParams l=window.getAttributes();
		l.gravity=Gravity.CENTER;
		// Example: a first value of 1080 from getWidthAndHeight gives a width of (int)(0.85*1080)
		// = 918.
		l.width=(int) (0.85*(Integer)SystemUtils.getWidthAndHeight(context).get(0));
		window.setAttributes(l);
		text=(TextView)findViewById(R.id.message);
		button=(Button)findViewById(R.id.button);
		if(StringUtils.isNotNull(buttonStr)){
			button.setText(buttonStr);
		}
		text.setText(message);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.button:
				isOk=true;
				dismiss();
				break;
		}
		
	}

}
