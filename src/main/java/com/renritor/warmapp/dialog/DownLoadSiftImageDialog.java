/*
 * Offers to save an image from path in a full-width bottom sheet that opens with the share
 * animation. Save takes the file name from the path and, if the network is up, runs
 * downLoadPhotoRunnable on a new thread. That runnable saves the file into the warm/photo folder
 * on the SD path, then broadcasts a media-scan request for it. Both buttons close the dialog.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.common.WebClient;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;

public class DownLoadSiftImageDialog extends Dialog implements View.OnClickListener{
	
	private TextView saveTV;
	private Context context;
	private TextView cancleTV;
	private String path;
	private String photoName;

	public DownLoadSiftImageDialog(Context context, int theme, String path) {
		super(context, theme);
		this.context = context;
		this.path = path;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_sift_image_dialog);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		Window window = this.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.BOTTOM;
		// The width takes the full index-0 screen value, with no scaling, so the bottom sheet
		// spans the screen.
		layoutParams.width = (Integer)SystemUtils.getWidthAndHeight(context).get(0);
		window.setAttributes(layoutParams);
		window.setWindowAnimations(R.style.share_animation);
		
		saveTV = (TextView) this.findViewById(R.id.save_tv);
		cancleTV = (TextView) this.findViewById(R.id.cancle_tv);
		saveTV.setOnClickListener(this);
		cancleTV.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_tv:
			// photoName is stored in a field before the thread starts, because the runnable reads
			// it from there.
			photoName = FileUtils.getFileName(path);
			if (NetUtils.checkNetworkConnection(context)) {
				new Thread(downLoadPhotoRunnable).start();
				// The success toast names the target folder and is shown right after the thread
				// starts, before the download has finished.
				StringUtils.makeText(context, context.getResources().getString(R.string.other_photo_save_success) + FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.photoFile + "/");
			}else{
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
			}
			// The dialog closes whether or not the network was available.
			dismiss();
			break;
		case R.id.cancle_tv:
			dismiss();
			break;
		}
	}
	
	Runnable downLoadPhotoRunnable = new Runnable() {
		@Override
		public void run() {
			// The target folder is built the same way as in the toast, so the file lands where the
			// message says.
			WebClient.downLoadFile(path, FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.photoFile + "/", photoName); // 下载图片
			// The scan request is sent only after downLoadFile returns, and points at the full
			// file path, for example <sd>/<warmFile>/<photoFile>/<photoName>.
			Uri uri = Uri.parse("file://"+FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.photoFile + "/" + photoName);
			Intent update = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri); // 加入系统库
			context.sendBroadcast(update);
		}
	};
}
