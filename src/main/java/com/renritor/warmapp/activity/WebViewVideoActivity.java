/*
 * Full-screen page that loads the "url" extra into a WebView, with the "title" extra in the title
 * bar, and hosts HTML5 full-screen video. xWebChromeClient moves the page's full-screen video view
 * into the videoView frame and back, and xCustomView tracks whether that is happening. The back
 * area and the Back key first leave full-screen video; otherwise they blank the page and finish.
 * xWebViewClientent switches between the WebView and the error and refresh views as loads fail or
 * finish. A button toggles orientation, with islandport updated in onConfigurationChanged.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.helper.WebViewHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description：加载包含视频的网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewVideoActivity extends Activity {

	private FrameLayout videoView;
	private Button videoLandport;
	private WebView videoWebview;
	private TextView videoError,videoRefresh;
	private String title,url;
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private xWebChromeClient xwebchromeclient;
	private LinearLayout shareLL;
	private LinearLayout backLL;
	private TextView centerTitle;
	private RelativeLayout titleRL;
	private Intent intent;
	/**
	 * True means portrait, so the next button tap requests landscape. It changes only when
	 * onConfigurationChanged runs, not when the button is tapped.
	 */
	private Boolean islandport = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		// requestWindowFeature has to come before setContentView, which is why it runs before the
		// layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_web_view_video);
		initWidget();
		initClickListener();
		// 加载视频界面
		videoWebview.loadUrl(url);

	}

	// 设置监听
	private void initClickListener() {
		videoLandport.setOnClickListener(new MyClickListener());
	}

	// 加载控件
	private void initWidget() {

		videoView = (FrameLayout) findViewById(R.id.video_view);
		videoLandport = (Button) findViewById(R.id.video_landport);
		videoWebview = (WebView) findViewById(R.id.video_webview);
		videoError = (TextView) findViewById(R.id.video_error);
		videoRefresh = (TextView) findViewById(R.id.video_refresh);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		centerTitle = (TextView) findViewById(R.id.center_title);
		centerTitle.setText(title);
		backLL.setVisibility(View.VISIBLE);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		titleRL = (RelativeLayout) findViewById(R.id.titleRL);
		backLL.setOnClickListener(new View.OnClickListener() {
			// 返回上一级
			@Override
			public void onClick(View v) {
				if (inCustomView()) {
					hideCustomView();
				} else {
					// Loading about:blank replaces the page, which unloads its content, including
					// any playing video, before the activity closes.
					videoWebview.loadUrl("about:blank");
					WebViewVideoActivity.this.finish();
				}
			}
		});
		shareLL.setVisibility(View.GONE);
		videoError.setOnClickListener(new View.OnClickListener() {
		//点击刷新网页
			@Override
			public void onClick(View v) {
				// Retry blanks the page, then reloads url. The error view is swapped for the
				// refresh view while the WebView stays hidden until onPageFinished shows it.
				videoWebview.loadUrl("about:blank");
				videoWebview.loadUrl(url);
				videoError.setVisibility(View.GONE);
				videoRefresh.setVisibility(View.VISIBLE);
				videoWebview.setVisibility(View.GONE);
			}
		});
		WebSettings webSettings = videoWebview.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// LOAD_NO_CACHE makes every load go to the network, even though the app cache is enabled
		// above.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		xwebchromeclient = new xWebChromeClient();
		videoWebview.setWebChromeClient(xwebchromeclient);
		videoWebview.setWebViewClient(new xWebViewClientent());
		// This client extends and replaces the one set on the line above. It cancels any URL containing
		// neither "http:" nor "https:" anywhere, for example a custom-scheme link. All other URLs
		// load normally.
		videoWebview.setWebViewClient(new xWebViewClientent() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(!url.contains("http:") && !url.contains("https:")){
				return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent is) {
		// Every activity result is handed to WebViewHelper.payFinishActivityResult; the super
		// implementation is not called.
		WebViewHelper.payFinishActivityResult(requestCode, resultCode, is, this);
	}

	class MyClickListener implements View.OnClickListener {
		@SuppressLint("SourceLockedOrientationActivity")
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.video_landport) {
				// Example: in portrait, islandport is true, so a tap requests landscape and
				// relabels the button. After the rotation, onConfigurationChanged sets it false,
				// so the next tap requests portrait.
				if (islandport) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					videoLandport.setText("全屏不显示该按扭，点击切换竖屏");
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					videoLandport.setText("全屏不显示该按扭，点击切换横屏");
				}
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// During full-screen video, Back only leaves full screen and consumes the event. Otherwise
		// it blanks the page and finishes, but still returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
				return true;
			} else {
				videoWebview.loadUrl("about:blank");
				finish();
			}
		}
		return false;
	}

	public class xWebChromeClient extends WebChromeClient {
		private Bitmap xdefaltvideo;
		private View xprogressvideo;

		@SuppressLint("SourceLockedOrientationActivity")
		@Override
		// 播放网络视频时全屏会被调用的方法
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// 设置横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			videoWebview.setVisibility(View.GONE);
			// 如果一个视图已经存在，那么立刻终止
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			videoView.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			videoView.setVisibility(View.VISIBLE);
		}

		@SuppressLint("SourceLockedOrientationActivity")
		@Override
		// 视频播放退出全屏会被调用的
		public void onHideCustomView() {
			// Returns at once when nothing is in full screen, so calling hideCustomView a second
			// time has no effect.
			if (xCustomView == null)// 不是全屏播放状态
				return;

			// 横竖屏切换
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			xCustomView.setVisibility(View.GONE);

			// 移除全屏视频布局
			videoView.removeView(xCustomView);
			// Cleared before the callback runs, so inCustomView already reports false by then.
			xCustomView = null;
			videoView.setVisibility(View.GONE);
			xCustomViewCallback.onCustomViewHidden();
			videoWebview.setVisibility(View.VISIBLE);

		}

		@Override
		// 视频加载时进程loading
		public View getVideoLoadingProgressView() {

			// Created on first request and reused afterwards.
			if (xprogressvideo == null) {
				xprogressvideo = new ProgressBar(WebViewVideoActivity.this);
			}
			return xprogressvideo;
		}

		@Override
		// 视频加载时webview加载的图片
		public Bitmap getDefaultVideoPoster() {

			// Decoded once on first request and reused afterwards.
			if (xdefaltvideo == null) {
				xdefaltvideo = BitmapFactory.decodeResource(getResources(),
						R.drawable.videoicon);
			}
			return xdefaltvideo;
		}

		@Override
		// 设置页面标题
		public void onReceivedTitle(WebView view, String title) {
			WebViewVideoActivity.this.setTitle(title);

		}

	}

	public boolean inCustomView() {
		return (xCustomView != null);
	}

	public void hideCustomView() {
		// Delegates to the chrome client, so exiting full screen from the back area, the Back key
		// or the page all follow one path.
		xwebchromeclient.onHideCustomView();
	}

	public class xWebViewClientent extends WebViewClient {

		@Override
		// 网页加载失败
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The WebView is hidden and videoError shown; tapping videoError starts the retry set
			// up in initWidget.
			videoWebview.setVisibility(View.GONE);
			videoError.setVisibility(View.VISIBLE);
			videoRefresh.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		// 网页加载成功
		public void onPageFinished(WebView view, String url) {
				// Every finished load, including about:blank ones, shows the WebView and hides
				// both the error and refresh views.
				videoWebview.setVisibility(View.VISIBLE);
				videoError.setVisibility(View.GONE);
				videoRefresh.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every URL itself.
			return false;
		}

	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientations other than landscape and portrait leave islandport unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			islandport = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			islandport = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
