/*
 * Opens the page named by the intent's url extra in a WebView, with the title extra in the title
 * bar and a progress bar shown only while a page loads. Back, from either the title bar button or
 * the device key, first steps back through the page history and closes the screen only when there
 * is none left. Analytics sessions go to MobclickAgent on resume and pause, and the WebView is
 * destroyed with the activity.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 通用H5页面：打开 intent 中的 "url"，标题栏显示 "title"
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebviewActivity extends Activity implements View.OnClickListener {
	private Context context;
	private LinearLayout backLL, shareLL;
	private TextView centerTitle;
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.webview_activity);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");

		webView = (WebView) findViewById(R.id.web_view);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		centerTitle = (TextView) findViewById(R.id.center_title);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		centerTitle.setText(title);
		backLL.setVisibility(View.VISIBLE);
		shareLL.setVisibility(View.GONE);
		backLL.setOnClickListener(this);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// At 100 the load is done and the bar hides; any lower value, for example 40,
				// shows it again when a new navigation starts.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				this.finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the activity is not finished while page history
		// remains; with no history the default handling closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}
}
