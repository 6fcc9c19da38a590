/*
 * Shows a non-cancelable update prompt with the new version name and description, revealing a
 * notice when the installed version code is at or below the nosupport value. On create it stops
 * DownLoadApkService and checks, without any UI, whether installs are allowed, clearing the static
 * install flag if not. OK either starts the service with the download URL or, while the flag is
 * false, asks for install permission again; Cancel also finishes the host Activity when the
 * installed version is unsupported.
 */
package com.renritor.warmapp.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.R;
import com.renritor.warmapp.entity.VersionInfo;
import com.renritor.warmapp.service.DownLoadApkService;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.SystemUtils;

@SuppressLint("NewApi")
public class CheckVersionDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private VersionInfo vi;
	private TextView name, point, content;
	private Button cancelButton, okButton;
	private Intent intent;
	/**
	 * Static and starts true; this class only ever writes false to it, so a false value carries
	 * over into later instances.
	 */
	public static boolean install = true;
	private static final int INSTALL = 0x0101;
	/**
	 * Public request code for the unknown-sources settings screen so the Activity's result handler
	 * can match it; INSTALL is the code for the runtime permission request.
	 */
	public static final int installResult = 19900;

	public CheckVersionDialog(Context context, int theme, VersionInfo vi) {
		super(context, theme);
		this.context = context;
		this.vi = vi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_version);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		Window window = getWindow();
		WindowManager.LayoutParams l = window.getAttributes();
		// Example: an Activity context with a first value of 1000 gives a width of 800; any other
		// context gets a fixed 300dp converted to pixels.
		if (context instanceof Activity) {
			l.width = (int) (0.8 * (Integer) SystemUtils.getWidthAndHeight(context).get(0));
		} else {
			l.width = AppUtils.dp2px(context, 300);
		}
		window.setAttributes(l);
		name = (TextView) findViewById(R.id.name);
		point = (TextView) findViewById(R.id.point);
		content = (TextView) findViewById(R.id.content);

		cancelButton = (Button) findViewById(R.id.cancel);
		okButton = (Button) findViewById(R.id.ok);

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		name.setText(context.getResources().getString(R.string.new_version) + vi.getLatestVersionName());
		content.setText(vi.getUpdateDesc());
		if (SystemUtils.getAppVersionCode() <= vi.getNosupportVersion()) {
			point.setVisibility(View.VISIBLE);
		}
		intent = new Intent(context, DownLoadApkService.class);
		context.stopService(intent);
		getInstall(false);

	}

	/**
	 * open=false only updates the flag; open=true also prompts the user. API 26 and up asks the
	 * package manager, API 23 to 25 checks REQUEST_INSTALL_PACKAGES and requests it with INSTALL,
	 * and below 23 nothing changes. The prompting paths require context to be an Activity.
	 */
	private void getInstall(boolean open) {
		if (Build.VERSION.SDK_INT >= 26) {
			boolean b = context.getPackageManager().canRequestPackageInstalls();
			if (!b) {
				CheckVersionDialog.install = false;
				if (open) {
					Toast.makeText(context, "请允许APP安装更新...", Toast.LENGTH_LONG).show();
					Uri packageUri = Uri.parse("package:" + context.getPackageName());
					Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
					((Activity) context).startActivityForResult(intent, installResult);
				}
			}
		} else if (Build.VERSION.SDK_INT >= 23) {
			String[] permissions = { Manifest.permission.REQUEST_INSTALL_PACKAGES };
			for (String str : permissions) {
				if (context.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
					CheckVersionDialog.install = false;
					((Activity) context).requestPermissions(permissions, INSTALL);
					return;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel) {
			if (SystemUtils.getAppVersionCode() <= vi.getNosupportVersion()) {
				((Activity) context).finish();
			}
			dismiss();
		} else if (id == R.id.ok) {
			if (install) {
				intent.putExtra("path", vi.getDownloadUrl());
				context.startService(intent);
				dismiss();
			} else {
				getInstall(true);
			}

		}
	}

}
