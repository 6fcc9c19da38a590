/*
 * Opens a collected item's page in a WebView. The URL comes from the "url" extra, and the item id
 * comes from the "id" extra or, failing that, from the RelaxItem in the "bundle" extra. The app's
 * JavaScript bridges are attached only if BannerDetailActivity.isBaseOrigin accepts the URL. The
 * share button passes the id to ShareDialog and is hidden when no id is known.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.dialog.ShareDialog;
import com.renritor.warmapp.entity.RelaxItem;
import com.renritor.warmapp.helper.WebViewHelper;
import com.renritor.warmapp.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class CollectDetailActivity extends Activity implements View.OnClickListener {
	private LinearLayout backLL, shareLL;
	private WebView webView;
	private RelaxItem ri;
	private Context context;
	private ProgressBar progressBar;
	private String id, url;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.collect_detail);
		Intent intent = getIntent();
		Bundle mbundle = intent.getBundleExtra("bundle");
		if (mbundle != null) {
			ri = (RelaxItem) mbundle.getSerializable("ri");
		}
		url = intent.getStringExtra("url");
		id = intent.getStringExtra("id");
		// An id extra that StringUtils.isNotNull rejects is replaced by the item's id when an item
		// was passed; otherwise it is left as it is.
		if (!StringUtils.isNotNull(id)) {
			if (ri != null) {
				id = ri.getId();
			}
		}
		webView = (WebView) findViewById(R.id.web_view);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		backLL.setVisibility(View.VISIBLE);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		backLL.setOnClickListener(this);
		shareLL.setOnClickListener(this);
		WebViewHelper.setWebViewSetting(webView, context, url);
		// Same host check as BannerDetailActivity. The bridges are added before loadUrl so the
		// first page loaded sees them.
		if (BannerDetailActivity.isBaseOrigin(url)) {
			webView.addJavascriptInterface(
					new WebViewHelper.NuanAppInterface(webView, context),
					Constant.appInterface);
			webView.addJavascriptInterface(
					new WebViewHelper.NuanApp(webView, context), "nuanApp");
		}
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewHelper.NuanWebViewClient(
				progressBar, this));
		webView.setWebChromeClient(new WebViewHelper.NuanWebChrome(progressBar,
				this));

		// Only a null id hides share; an empty id from the extra, with no item passed, leaves the
		// button visible.
		if (id == null) {
			shareLL.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, Intent intent) {
		// Every result is handed to WebViewHelper.payFinishActivityResult; super is not called.
		WebViewHelper.payFinishActivityResult(requestCode, resultCode, intent,
				this);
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
		case R.id.share_LL:
			Intent intent3 = new Intent(context, ShareDialog.class);
			intent3.putExtra("id", id);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the back button, the key never walks WebView history: it always finishes the
		// activity and still passes the event on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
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
