/*
 * Shows a centred dialog with one button, sized to 70% of screen width. When preView is false,
 * tapping the button opens a preview activity for the given DreamService, chosen by its version,
 * and finishes the host activity. When preView is true, the button only closes the dialog.
 */
package com.renritor.warmapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.renritor.warmapp.R;
import com.renritor.warmapp.activity.DreamPreviewActivity;
import com.renritor.warmapp.activity.DreamPreviewActivity2;
import com.renritor.warmapp.activity.DreamPreviewActivity3;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.util.SystemUtils;

public class NeedAnswerDialog extends Dialog implements android.view.View.OnClickListener{
	private Context context;
	private Button button;
	private boolean preView = false;
	private DreamService ds;

	public NeedAnswerDialog(Context context, int theme,DreamService ds,boolean preView) {
		super(context, theme);
		this.context=context;
		this.ds=ds;
		this.preView=preView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.need_answer_dialog);
		setCanceledOnTouchOutside(false);  
		setCancelable(true);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		// Takes 70% of the first entry from getWidthAndHeight, cast to Integer, and truncates it.
		// For example, 1080 gives 756.0, which becomes 756.
		double v = ((Integer) SystemUtils.getWidthAndHeight(context).get(0)).intValue() * 0.7;
		wl.width =(int) v;
		window.setAttributes(wl);

		button=(Button) findViewById(R.id.button);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			if(!preView){
				Intent intent=null;
				// Version "3.3" opens DreamPreviewActivity2 and "3.5" opens DreamPreviewActivity3.
				// Any other value, including null, falls through to DreamPreviewActivity, since
				// equals is called on the literal.
				if("3.3".equals(ds.getVersion())){
					intent=new Intent(context, DreamPreviewActivity2.class);
				}else if("3.5".equals(ds.getVersion())){
					intent=new Intent(context, DreamPreviewActivity3.class);
				}else{
					intent=new Intent(context, DreamPreviewActivity.class);
				}
				Bundle bundle=new Bundle();
				// The service travels inside a nested Bundle under the key "bundle", so the
				// receiver must read that bundle first and then take "ds" from it.
				bundle.putSerializable("ds", ds);
				intent.putExtra("bundle", bundle);
				// Right after starting, context is cast to Activity and finished, so this dialog
				// must be built with an Activity context.
				context.startActivity(intent);
				((Activity)context).finish();
			}else{
				this.dismiss();
			}
			break;
		}
	}
}
