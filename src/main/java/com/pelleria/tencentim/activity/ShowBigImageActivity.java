/*
 * Shows an image full screen in a zoomable PhotoView and closes on any tap. onCreate reads the
 * path, urlImage and showType extras, then showUrl puts up a default drawable, replaces it with
 * the local file or the given URL image, and starts a worker thread. That thread asks the static
 * largeImageListener for a bigger image and loads it, signalling the progress bar through a
 * main-thread Handler.
 */
package com.pelleria.tencentim.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.pelleria.lib.util.ImageUtils;
import com.pelleria.tencentim.R;
import com.pelleria.tencentim.wight.bigimage.PhotoView;
import com.pelleria.tencentim.wight.bigimage.PhotoViewAttacher;

import java.io.Serializable;

/**
 * 点击图片后，图片显示，支持缩放等操作 基于photoview
 *
 */
public class ShowBigImageActivity extends Activity {
	private static final String TAG = "ShowBigImage";
	private PhotoView image;
	private int default_res = R.drawable.default_image;
	private String localFilePath;
	private Bitmap bitmap;
	private ProgressBar loadLocalPb;

	private static final int PB_VISIBLE = 1;
	private static final int PB_GONE = 2;
	private String localImagePath;
	private LargeImage urlImage;
	/**
	 * Static, so every instance shares it and it must be assigned before the activity starts; when
	 * it is null the worker thread does nothing.
	 */
	public static GetLargeImageListener largeImageListener;
	private String showType;
	private boolean isDownloaded;
	private ProgressDialog pd;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_show_big_image1);
		super.onCreate(savedInstanceState);
		image = (PhotoView) findViewById(R.id.big_image);
		loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);
		
		Intent intent = getIntent();
		//本地或网络地址
		localImagePath = intent.getStringExtra("path");
		urlImage = (LargeImage) intent.getSerializableExtra("urlImage");
		showType = intent.getStringExtra("showType");
		// 点击图片，图片退出
		image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float v, float v1) {
				ShowBigImageActivity.this.finish();
			}
		});
		image.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float v, float v1) {
				ShowBigImageActivity.this.finish();
			}
		});
		showUrl();
	}


	/**
	 * When showType is local, the file at path is decoded from disk; any other value uses urlImage
	 * and is skipped when its url is null; the worker thread starts in either case.
	 */
	private void showUrl(){
		// 先显示默认图片
		image.setImageResource(default_res);
		// 本地图片直接从磁盘读取
		if(showType.equals("local")){
			image.setImageBitmap(ImageUtils.getDiskBitmap(localImagePath));
		}else{
			if (urlImage.url != null) {
				loadLocalPb.setVisibility(View.VISIBLE);
				ImageUtils.displayImage(urlImage.path,urlImage.url,urlImage.fileName,image);
				loadLocalPb.setVisibility(View.GONE);
			}
		}
		//开启线程从链接获取大图显示
		new Thread(getLargeImageRunnable).start();
	}
	
	private Runnable getLargeImageRunnable = new Runnable(){

		@Override
		public void run() {
			LargeImage url  = null;
			if(largeImageListener != null){
				 url = largeImageListener.getLargeImageUrl();
				 handler.sendEmptyMessage(PB_VISIBLE);
				if (url != null) {
					ImageUtils.displayImage(url.path,url.url,url.fileName,image);
				}
				handler.sendEmptyMessage(PB_GONE);

			}
				
		}};
	/**
	 * Created with no Looper argument in a field initializer, so it binds to the thread that
	 * constructs the activity and applies the progress bar changes there rather than on the
	 * worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PB_VISIBLE:
				loadLocalPb.setVisibility(View.VISIBLE);
				break;
			case PB_GONE:
				loadLocalPb.setVisibility(View.GONE);
				break;
			}
		}
	};
    public abstract static class GetLargeImageListener implements Serializable {
         public abstract LargeImage getLargeImageUrl();
    }
    public static class LargeImage implements Serializable {
       public String path;
       public String url;
       public String fileName;
    }

	/**
	 * Sets RESULT_OK only when isDownloaded is true; otherwise the activity finishes with its
	 * default result.
	 */
	@Override
	public void onBackPressed() {
		if (isDownloaded) {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
