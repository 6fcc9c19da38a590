/*
 * Asks the user to confirm downloading an audio file of the given size. On OK it hides and
 * disables the caller's download button and shows its progress text. It then broadcasts a
 * Constant.begin_download intent carrying path and id, records an analytics event named with the
 * title, and closes. Cancel just closes the dialog.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class DownLoadAudioConfirmDialog extends Dialog implements View.OnClickListener{
	
	private Context context;
	private TextView sizeTV;
	private String size;
	private Button okButton, cancelButton;
	private TextView progressTV;
	private ImageView downLoadButton;
	private String path;
	private String id;
	private String title;

	public DownLoadAudioConfirmDialog(Context context, int theme, String size, TextView progressTV, ImageView downLoadButton, String path, String id, String title) {
		super(context, theme);
		this.context = context;
		this.size = size;
		this.progressTV = progressTV;
		this.downLoadButton = downLoadButton;
		this.path = path;
		this.id= id;
		this.title = title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.down_load_audio_confirm_dialog);
		// Touching outside does not close the dialog, but the back key still does, because it
		// stays cancelable.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		// Only the width is set, to 70% of the index-0 screen value; the height keeps the window's
		// default.
		layoutParams.width = (int) ((Integer)SystemUtils.getWidthAndHeight(context).get(0) * 0.7); /// 设置dialog宽度
		window.setAttributes(layoutParams);
		sizeTV = (TextView) findViewById(R.id.message);
		// size is appended as given after the audio_size text, with no formatting.
		sizeTV.setText(context.getResources().getString(R.string.audio_size) + size);
		okButton = (Button) this.findViewById(R.id.ok);
		cancelButton = (Button) this.findViewById(R.id.cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// The button is hidden and disabled before the broadcast, so it cannot be pressed
			// again while the download is pending.
			progressTV.setVisibility(View.VISIBLE);
			downLoadButton.setVisibility(View.GONE);
			downLoadButton.setEnabled(false);
			Intent intent = new Intent();
			intent.setAction(Constant.begin_download);
			intent.putExtra("path", path);
			intent.putExtra("id", id);
			// The broadcast returns at once, so the dialog never learns whether any receiver
			// started the download.
			context.sendBroadcast(intent);
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", title);
			// The event's attribute map holds only the title, under "name".
			MobclickAgent.onEvent(context, "decomperssionDownLoad", map);
			dismiss();
			break;
		case R.id.cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
}
