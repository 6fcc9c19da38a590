/*
 * Shows a banner's article in a WebView. onCreate reads the Banner from the "bundle" extra, builds
 * the URL from its article source, and attaches the app's JavaScript bridges only when that URL is
 * judged to be on the backend host. The back button and the hardware back key walk WebView history
 * before closing. Share opens ShareDialog with the banner. onResume and onPause measure the time
 * on screen and report it to Umeng. isBaseOrigin is static and package-visible because
 * CollectDetailActivity reuses it for the same check.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.ShareDialog;
import com.renritor.warmapp.entity.httpEntity.Banner;
import com.renritor.warmapp.helper.WebViewHelper;
import com.renritor.warmapp.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * banner web详情页面
 */
@SuppressLint("JavascriptInterface")
public class BannerDetailActivity extends Activity implements View.OnClickListener {
	private LinearLayout backLL, shareLL;
	private TextView centerTitle;
	private WebView webView;
	private Context context;
	private ProgressBar progressBar;
	private Banner banner;
	/**
	 * begin is set in onResume and read in onPause to compute du, the whole seconds spent on
	 * screen.
	 */
	private long begin;
	private long end;
	private int du;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.webview_activity);
		Intent intent = getIntent();
		Bundle mbundle = intent.getBundleExtra("bundle");
		if (mbundle != null) {
			banner = (Banner) mbundle.getSerializable("banner");
		}

		webView = (WebView) findViewById(R.id.web_view);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		centerTitle = (TextView) findViewById(R.id.center_title);
		centerTitle.setVisibility(View.GONE);
		backLL.setVisibility(View.VISIBLE);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		backLL.setOnClickListener(this);
		shareLL.setOnClickListener(this);
		String url = "";
		// trusted starts true, and only an absolute source (startsWith "http" matches both http
		// and https) on another host turns it off. Relative sources get the BASE_URL prefix and
		// stay trusted. With no banner or an empty source, url stays "" and trusted stays true.
		boolean trusted = true;
		if (null != banner
				&& StringUtils.isNotNull(banner.getArticleSource())) {
			if (banner.getArticleSource().startsWith("http")) {
				url = banner.getArticleSource();
				trusted = isBaseOrigin(url);
			} else {
				url = WebImplement.BASE_URL + banner.getArticleSource();
			}
		}
		// The bridges are added before loadUrl so that the first page loaded already sees nuanApp
		// and the Constant.appInterface object.
		WebViewHelper.setWebViewSetting(webView, this, url);
		if (trusted) {
			webView.addJavascriptInterface(
					new WebViewHelper.NuanAppInterface(webView, context),
					Constant.appInterface);
			webView.addJavascriptInterface(
					new WebViewHelper.NuanApp(webView, context), "nuanApp");
		}
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewHelper.NuanWebViewClient(
				progressBar, this, false));
		webView.setWebChromeClient(new WebViewHelper.NuanWebChrome(progressBar,
				this));
	}

	/**
	 * Compares only the hosts, ignoring case; scheme, port and path are not checked. A URL with no
	 * host, such as an empty string, gives a null host and returns false.
	 */
	static boolean isBaseOrigin(String url) {
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(WebImplement.BASE_URL);
		return target.getHost() != null
				&& target.getHost().equalsIgnoreCase(base.getHost());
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
		// ShareDialog receives the serialized banner in a "bundle" extra and shareFlag 4 for this
		// page.
		case R.id.share_LL:
			Intent intent3 = new Intent(context, ShareDialog.class);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("banner", banner);
			intent3.putExtra("bundle", bundle1);
			intent3.putExtra("shareFlag", 4);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When there is history the key is consumed. Otherwise the activity finishes and the event
		// still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		begin = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
		end = System.currentTimeMillis();
		// Example: resumed at 10,000 ms and paused at 75,400 ms gives 65,400 ms, cast to 65
		// seconds. begin and end are then reset to 0.
		du = (int) ((end - begin) / 1000);
		begin = 0;
		end = 0;
		Map<String, String> map = new HashMap<String, String>();
		map.put("test", "test");
		// The duration is sent as the numeric value of event id bannerDetail, together with a
		// single fixed attribute pair.
		MobclickAgent.onEventValue(context, "bannerDetail", map, du);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}
}
