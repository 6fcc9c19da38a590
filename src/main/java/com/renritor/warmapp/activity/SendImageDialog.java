/*
 * Shows a full-width bottom dialog where the user picks a gallery image (request 1) or takes a
 * photo (request 2), previews it, and returns the choice to the caller. onClick starts the picker
 * or camera, and onActivityResult fills the preview and sets isCamare and uriS. Send then writes
 * either the camera file path or the gallery uri into the launching intent and finishes. Send
 * relies on one of the two requests having completed first.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.ImageUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SendImageDialog extends Activity implements View.OnClickListener {
	private Context context;
	private Intent intent;
	private TextView sendTV, fromPhotoTV, cameraTV, cancelTV;
	/**
	 * Camera captures are stored in this directory under the SD root, and it is created on demand
	 * when a capture starts.
	 */
	private String photoPath = FileUtils.getSDPath() + "/"+ Constant.warmFile + "/" + Constant.chatImage + "/";
	private String photoName;
	private File camareFile;
	private Uri uri = null;
	/**
	 * Keeps the uri chosen from the gallery, which send returns as its "uri" extra.
	 */
	private Uri uriS = null;
	private ImageView image;
	private LinearLayout photoLL;
	/**
	 * Set only in onActivityResult, this flag decides whether send returns "path" or "uri".
	 */
	private boolean isCamare = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		intent = getIntent();
		setContentView(R.layout.send_image_dialog);
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		params.gravity = Gravity.BOTTOM;
		// The first value of the list from getWidthAndHeight sets the window width, and gravity
		// pins the window to the bottom of the screen.
		params.width = (Integer)SystemUtils.getWidthAndHeight(context).get(0);
		win.setAttributes(params);

		win.setWindowAnimations(R.style.share_animation);  
		
		sendTV = (TextView)findViewById(R.id.send);
		fromPhotoTV = (TextView)findViewById(R.id.from_photo);
		cameraTV = (TextView)findViewById(R.id.camera);
		cancelTV = (TextView)findViewById(R.id.cancel);
		image = (ImageView)findViewById(R.id.image);
		photoLL = (LinearLayout)findViewById(R.id.photo_ll);
		
		sendTV.setOnClickListener(this);
		fromPhotoTV.setOnClickListener(this);
		cameraTV.setOnClickListener(this);
		cancelTV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.from_photo:// 选择照片
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			Intent itt = new Intent(Intent.ACTION_PICK, uri);
			startActivityForResult(itt, 1);
			break;
		case R.id.camera:// 拍摄照片
			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			it.putExtra("orientation", 0);
			// A millisecond timestamp gives each capture its own file name, so earlier photos are
			// not overwritten.
			photoName = System.currentTimeMillis() + ".jpg";
			File file = new File(photoPath);

			// mkdir creates only the last directory level of photoPath.
			if (!file.exists())
				file.mkdir();

			camareFile = new File(file, photoName);

			// Passing a file Uri as EXTRA_OUTPUT makes the camera write the full image into
			// camareFile. The same uri is kept for the media-scan broadcast.
			uri = Uri.fromFile(camareFile);
			it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(it, 2);
			break;
		case R.id.send:
			// The intent that started this activity is reused as the reply, carrying isCamare plus
			// either a path or a uri.
			if (isCamare) {
				if (intent != null) {
					intent.putExtra("isCamare", true);
					intent.putExtra("path", camareFile.getAbsolutePath());
					setResult(RESULT_OK, intent);
				}
			} else {
				if (intent != null) {
					intent.putExtra("isCamare", false);
					intent.putExtra("uri", uriS.toString());
					setResult(RESULT_OK, intent);
				}
			}
			finish();
			break;
		case R.id.cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bmp = null;
		// A cancelled or failed pick leaves the preview and the stored state unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				isCamare = false;
				photoLL.setVisibility(View.VISIBLE);
				uri = data.getData();
				uriS = uri;
				// The DATA column of the media record gives a file path that getDiskBitmap can
				// decode.
				Cursor cursor = getContentResolver().query(uriS, null, null, null,null);// 根据Uri从数据库中找

				if (cursor != null && cursor.moveToFirst()) {// 判断游标是否为空
					String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					bmp = ImageUtils.getDiskBitmap(filePath);
					image.setImageBitmap(bmp);
				}
				break;
			case 2:
				isCamare = true;
				// The broadcast asks the media scanner to index the new photo so that it shows up
				// in the gallery.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				if (camareFile != null && StringUtils.isNotNull(camareFile.getAbsolutePath())) {
					photoLL.setVisibility(View.VISIBLE);
					bmp = ImageUtils.getDiskBitmap(camareFile.getAbsolutePath());
					image.setImageBitmap(bmp);
				} else if(uri != null) {
					uriS = uri;
					photoLL.setVisibility(View.VISIBLE);
					try {
						bmp = MediaStore.Images.Media.getBitmap(getContentResolver(),uriS);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					image.setImageBitmap(bmp);
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is tracked by pairing this call with onPause.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
