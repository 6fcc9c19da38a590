/*
 * Shows a new-version notice built from a VersionInfo, and starts DownLoadApkService with the
 * download URL when the user accepts. Each decision compares Util.getAppVersionCode with
 * vi.getNosupportVersion: if the installed code is not above it, the dialog cannot be cancelled,
 * the point warning is shown, and the cancel button closes the app's activities instead of only
 * the dialog.
 */
package com.renritor.warmapp.wight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.entity.VersionInfo;
import com.renritor.warmapp.service.DownLoadApkService;
import com.renritor.warmapp.util.Util;

/**
 * 检查更新dialog
 */
@SuppressLint("NewApi")
public class CheckVersionDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Button cancelButton;
	private Button okButton;
	private TextView name;
	private TextView point;
	private TextView content;
	private VersionInfo vi;
	private Intent intent;

	public CheckVersionDialog(Context context, int theme,VersionInfo vi) {
		super(context, theme);
		this.context = context;
		this.vi = vi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_version);
		// Strictly greater is required, e.g. an installed code of 12 against a nosupport value of
		// 12 makes the dialog non-cancellable, shows the warning, and makes cancel call
		// finishAffinity.
		setCanceledOnTouchOutside(Util.getAppVersionCode()>vi.getNosupportVersion());
		setCancelable(Util.getAppVersionCode()>vi.getNosupportVersion());
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Example: an element of 1080 gives a width of 864.
		lp.width = (int) ((Integer) Util.getWidthAndHeight(context).get(0) * 0.8);
		window.setAttributes(lp);
		name = (TextView) findViewById(R.id.name);
		point = (TextView) findViewById(R.id.point);
		content = (TextView) findViewById(R.id.content);
		cancelButton = (Button) findViewById(R.id.cancel);
		okButton = (Button) findViewById(R.id.ok);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		name.setText(context.getResources().getString(R.string.new_version)+vi.getLatestVersionName());
		content.setText(vi.getUpdateDesc());
		if(Util.getAppVersionCode()<=vi.getNosupportVersion()){
			point.setVisibility(View.VISIBLE);
		}
		// Stopping the service here ensures that a download already running does not keep going
		// alongside the one the ok button may start with this URL.
		intent = new Intent(context, DownLoadApkService.class);
		context.stopService(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// The cast requires the dialog to have been built with an Activity context;
			// finishAffinity finishes that activity and those below it in its task that share its
			// affinity.
			if(Util.getAppVersionCode()<=vi.getNosupportVersion()){
				((Activity) context).finishAffinity();
			}
			dismiss();
			break;
		case R.id.ok:
			// The service receives the URL under the extra key "path".
			intent.putExtra("path", vi.getDownloadUrl());
			context.startService(intent);
			dismiss();
			break;
		default:
			break;
		}
	}
}
