/*
 * Lets the user replace the profile photo: the current photo is loaded from the server, a new one
 * is taken with the camera or picked from the gallery, cropped to a 300 by 300 square by a crop
 * activity, then Base64-encoded and uploaded on a background thread. The uri field carries the
 * crop target from the click or album step to the crop result, and photoStr carries the encoded
 * image to the upload runnable. The upload outcome returns through the handler on the main thread,
 * which refreshes the image and closes the page on success.
 */
package com.renritor.warmapp.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.ImageUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

/**
 * 更改头像相关页面
 * 
 */
public class ChangePhotoActivity1 extends Activity implements View.OnClickListener {
	private ImageView imageView;
	private Button takePhotoButton, albumButton, saveButton, cancelButton;
	private Context context;
	/**
	 * Base64 text of the cropped bitmap, set only when the crop result (request code 3) arrives;
	 * whether it is set decides if save uploads or just closes.
	 */
	private String photoStr;
	/**
	 * Permission request code; it arrives in onRequestPermissionsResult, so it does not collide
	 * with activity request code 1 in onActivityResult.
	 */
	private static final int OPEN_CAMERA = 1;
	private File cameraFile;
	private String photoPath = FileUtils.getSDPath() + "/" + Constant.warmFile
			+ "/" + Constant.photoFile + "/";
	/**
	 * File the camera writes to and the crop writes its output to; replaced on each take-photo
	 * click and on each album result.
	 */
	private Uri uri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.change_photo1);
		imageView = (ImageView) findViewById(R.id.image);
		takePhotoButton = (Button) findViewById(R.id.take_photo_button);
		albumButton = (Button) findViewById(R.id.album_button);
		saveButton = (Button) findViewById(R.id.save_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		takePhotoButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		List<Integer> dataList = SystemUtils.getWidthAndHeight(context);
		// Only the height is changed, set to the first value returned by getWidthAndHeight.
		params.height = dataList.get(0);
		imageView.setLayoutParams(params);
		// Both caches are cleared so the photo is fetched again from the server even if the stored
		// photo path is unchanged.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().displayImage(
				WebImplement.BASE_URL
						+ FileUtils.getMessage(WarmApplication.spf1, Constant.photo), imageView);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case OPEN_CAMERA:
			// Only one permission is requested, so only index 0 is read; uri was already set in
			// onClick before the request, so showCamera can use it here.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 用户同意使用camera
				showCamera();
			} else {
				Toast.makeText(this, "相机权限禁用了。请务必开启相机权", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	private void showCamera() {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		// EXTRA_OUTPUT makes the camera write the image to the file at uri; the result comes back
		// as request code 2.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 2);
	}

	public void onClick(View v) {
		Intent getAlbum = null;
		switch (v.getId()) {
		case R.id.take_photo_button:
			File dir = new File(photoPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// A millisecond timestamp name gives each capture its own file.
			cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
			uri = Uri.fromFile(cameraFile);
			// On API 23 and above, if permission is requested, the method returns and capture
			// resumes in onRequestPermissionsResult.
			if (Build.VERSION.SDK_INT >= 23) {
				int checkCallPhonePermission = ContextCompat
						.checkSelfPermission(ChangePhotoActivity1.this,
								Manifest.permission.CAMERA);
				if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(ChangePhotoActivity1.this,
							new String[] { Manifest.permission.CAMERA },
							OPEN_CAMERA);
					return;
				} else {// 有调起相机拍照。
					showCamera();
				}
			} else {
				showCamera();
			}
			break;
		case R.id.album_button:
			getAlbum = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 1 is handled as the album branch in onActivityResult.
			startActivityForResult(getAlbum, 1);
			break;
		case R.id.save_button:
			// Without a cropped photo there is nothing to upload, so save only closes the page.
			if (StringUtils.isNotNull(photoStr)) {
				new Thread(runnable).start();
			} else {
				ChangePhotoActivity1.this.finish();
			}

			break;
		case R.id.cancel_button:
			ChangePhotoActivity1.this.finish();
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	/**
	 * Message codes for the handler, separate from the request codes.
	 */
	private final int photoSuccess = 1;
	private final int photoFail = 2;
	/**
	 * Built during field initialization on the UI thread, so handleMessage runs there and can
	 * update views after the worker thread posts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == photoSuccess) {
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiscCache();
				ImageLoader.getInstance().displayImage(
						WebImplement.BASE_URL
								+ FileUtils.getMessage(WarmApplication.spf1, Constant.photo),
						imageView);
				ChangePhotoActivity1.this.finish();
			} else if (msg.what == photoFail) {
				StringUtils.makeText(context, getResources().getString(R.string.commit_fail));
			}
		}

	};

	protected void onActivityResult(final int requestCode,
			final int resultCode, Intent data) {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		WLOG.d("requestCode:" + requestCode);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The picked image's content URI is the crop input; a fresh file is made here as crop
			// output.
			case 1:
				File dir = new File(photoPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
				uri = Uri.fromFile(cameraFile);
				cropImageUri(data.getData(), 300, 300, 3);
				break;
			case 2:
				// The scan broadcast lets the captured file be indexed; the crop then reads from
				// and writes to this same file.
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				cropImageUri(uri, 300, 300, 3);
				break;
			case 3:
				// The crop wrote its result to the file at uri, so the bitmap is read from there
				// and encoded for upload.
				if (uri != null) {
					Bitmap bm = ImageUtils.getBitmapFromUri(uri, context);
					imageView.setImageBitmap(bm);
					photoStr = ImageUtils.Bitmap2StrByBase64(bm);
				}
				break;
			}
		}
		// Cancelled results reach here with no field changed.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	Runnable runnable = new Runnable() {
		public void run() {
			// When offline no message is posted, so the page neither closes nor shows the failure
			// text.
			if (NetUtils.checkNetworkConnection(context)) {
				String result = WarmApplication.webInterface.finishPhoto(
						FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername),
						photoStr);
				// Only the exact reply "true" counts as success; any other value, including null,
				// is sent as photoFail.
				handler.sendEmptyMessage("true".equals(result) ? photoSuccess : photoFail);
			}
		}
	};

	/**
	 * 裁剪
	 * 
	 * @param uri
	 * @param outputX
	 *            outputY 裁剪图片宽高
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		// Asks for a 1:1 crop scaled to outputX by outputY (300 by 300 from both callers), saved
		// as JPEG to this.uri rather than to the input uri.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, this.uri);
		// With return-data off, the result is read from the output file, not from the returned
		// intent.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}
}
