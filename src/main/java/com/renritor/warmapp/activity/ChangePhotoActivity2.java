/*
 * Shows another user's photo and nickname from the launching intent and lets the viewer save that
 * photo to local storage. The "photo" extra is a path relative to WebImplement.BASE_URL. Saving
 * starts a background download into a fixed folder on the SD path, then a media-scan broadcast so
 * the file can appear in media listings. The success toast appears as soon as the thread starts
 * and does not wait for the download to end.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.common.WebClient;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class ChangePhotoActivity2 extends Activity implements View.OnClickListener {

	private Context context;
	/**
	 * photoName is taken from photoPath on each save tap and read by the download thread.
	 */
	private String photoPath, photoName, nickNameStr;
	private TextView nickName;
	private ImageView image;
	private Button saveButton;
	private LinearLayout finishLL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setContentView(R.layout.change_photo2);

		Intent intent = getIntent();
		if (intent != null) {
			photoPath = WebImplement.BASE_URL + intent.getStringExtra("photo");
			nickNameStr = intent.getStringExtra("nickName");
		}

		image = (ImageView) findViewById(R.id.image);
		nickName = (TextView) findViewById(R.id.nick_name);
		saveButton = (Button) findViewById(R.id.save_button);
		finishLL = (LinearLayout) findViewById(R.id.finish_ll);

		// The image view's height is set to the first entry of the list from
		// SystemUtils.getWidthAndHeight. Its width comes from the layout.
		ViewGroup.LayoutParams lp = image.getLayoutParams();
		lp.height = (Integer) SystemUtils.getWidthAndHeight(context).get(0);
		image.setLayoutParams(lp);

		saveButton.setOnClickListener(this);
		finishLL.setOnClickListener(this);

		ImageLoader.getInstance().displayImage(photoPath, image);
		nickName.setText(nickNameStr);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish_ll:
			finish();
			break;
		case R.id.save_button:
			// The local file name comes from the full remote URL, so saving the same photo again
			// targets the same file name.
			photoName = FileUtils.getFileName(photoPath);
			if (NetUtils.checkNetworkConnection(context)) {
				new Thread(downLoadPhotoRunnable).start();
				StringUtils.makeText(context, getResources().getString(R.string.other_photo_save_success)
						+ FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.photoFile + "/");
			} else {
				StringUtils.makeText(context, getResources().getString(R.string.no_net));
			}
			break;
		}
	}

	Runnable downLoadPhotoRunnable = new Runnable() {
		@Override
		public void run() {
			// The target folder is built as SD path + "/" + warmFile + "/" + photoFile + "/"; the
			// scan URI below must use the same string plus the file name.
			WebClient.downLoadFile(photoPath,
					FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.photoFile + "/", photoName);
			Uri uri = Uri.parse("file://" + FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.photoFile
					+ "/" + photoName);
			// The scan request is sent only after downLoadFile returns, because it runs next on
			// the same thread.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
