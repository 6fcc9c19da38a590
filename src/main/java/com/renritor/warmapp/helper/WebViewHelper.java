/*
 * The static pay state links two moments. NuanApp.pay, called from page JavaScript, records the
 * WebView and success URL and starts the payment screen for a result. payFinishActivityResult,
 * called from the host's onActivityResult, uses that state once and navigates the same WebView.
 * Because the state is static and single, only one pending payment is tracked, and a second pay
 * call replaces the first. The WebView is held weakly, so a pending payment does not keep a
 * destroyed page alive.
 */
package com.renritor.warmapp.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.renritor.warmapp.Constant;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.PaymentActivity;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.h5.NuanParameters;
import com.renritor.warmapp.entity.h5.NuanResult;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;

import java.lang.ref.WeakReference;

/**
 * 应用内H5页面(WebView)的公共设置：WebView设置、进度条、JS接口(appInterface / nuanApp)，
 * 以及H5发起的通用支付(PaymentActivity, PAY_STATUS_COMMON)完成后的回调。
 * 使用者：BannerDetailActivity、CollectDetailActivity、TestWebviewActivity、WebViewVideoActivity、SlideFragment
 */
public class WebViewHelper {

	/**
	 * Request code of the payment that NuanApp.pay starts. It differs from the codes the
	 * activities use themselves (TestWebviewActivity uses 1 and 2).
	 */
	public static final int PAY_REQUEST_CODE = 100;

	/** 发起支付的页面和支付成功后要打开的地址，支付结果返回时使用 */
	private static WeakReference<WebView> payWebView;
	/**
	 * May be absolute or relative; relative values get WebImplement.BASE_URL in front when used.
	 */
	private static String paySuccessUrl;

	/**
	 * WebView的公共设置，并把登录后保存的cookie(Constant.token，形如"sid=xxx")设置给要打开的url
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void setWebViewSetting(WebView webView, Context context, String url) {
		WebSettings settings = webView.getSettings();
		// JavaScript must be on for the registered JS interfaces to be callable from the page.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		// A wide viewport with overview mode makes pages that have no viewport tag fit the screen
		// width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		String token = FileUtils.getMessage(WarmApplication.spf1, Constant.token);
		// Both must be non-empty; otherwise the page loads without the login cookie.
		if (StringUtils.isNotNull(url) && StringUtils.isNotNull(token)) {
			// Same cookie handling as SlideFragment after a login.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// The stored token text is used as the raw cookie string for this url.
			cookieManager.setCookie(url, token);
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * 在使用WebViewHelper的页面的onActivityResult中调用：NuanApp.pay发起的支付成功后，
	 * 发起支付的页面打开H5给的支付成功地址(没有则刷新当前页面)
	 */
	public static void payFinishActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
		// Other request codes belong to the activity itself, so the pending pay state is left
		// untouched.
		if (requestCode != PAY_REQUEST_CODE) {
			return;
		}
		WebView webView = payWebView == null ? null : payWebView.get();
		String successUrl = paySuccessUrl;
		// The state is cleared before the result is checked, so a cancelled or failed payment also
		// ends the pending one and a later result cannot reuse it.
		payWebView = null;
		paySuccessUrl = null;
		// A collected WebView or a finishing activity leaves no page to update.
		if (resultCode != Activity.RESULT_OK || webView == null || activity == null || activity.isFinishing()) {
			return;
		}
		if (StringUtils.isNotNull(successUrl)) {
			// "https" also passes this test. A value such as "page.html" is appended directly to
			// BASE_URL with no separator added.
			if (!successUrl.startsWith("http")) {
				successUrl = WebImplement.BASE_URL + successUrl;
			}
			webView.loadUrl(successUrl);
		} else {
			// Without a success URL the current page is reloaded.
			webView.reload();
		}
	}

	/**
	 * 进度条随加载进度变化，加载完成后隐藏；H5的文件选择在这里不处理(需要的页面自己重写)
	 */
	public static class NuanWebChrome extends WebChromeClient {

		protected ProgressBar progressBar;
		protected Context context;

		public NuanWebChrome(ProgressBar progressBar, Context context) {
			this.progressBar = progressBar;
			this.context = context;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (progressBar != null) {
				// At 100 or more the bar is hidden; lower values show it at that progress.
				if (newProgress >= 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * Android 4.1-4.4 的文件选择(隐藏API)。这里直接返回空结果，
		 * 否则WebView会一直等待，页面上的文件输入之后都不再响应
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			// A null callback is ignored.
			if (uploadMsg != null) {
				uploadMsg.onReceiveValue(null);
			}
		}
	}

	/**
	 * 页面开始加载时显示进度条、结束时隐藏。
	 * loadUrlSelf为true(默认)时页面中的链接由本client在同一个WebView中loadUrl打开；
	 * 为false(BannerDetailActivity)时交给WebView自己处理
	 */
	public static class NuanWebViewClient extends WebViewClient {

		protected ProgressBar progressBar;
		protected Context context;
		private boolean loadUrlSelf;

		public NuanWebViewClient(ProgressBar progressBar, Context context) {
			// The two-argument form keeps link navigation inside this WebView.
			this(progressBar, context, true);
		}

		public NuanWebViewClient(ProgressBar progressBar, Context context, boolean loadUrlSelf) {
			this.progressBar = progressBar;
			this.context = context;
			this.loadUrlSelf = loadUrlSelf;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			WLOG.d("WebViewHelper url:" + url);
			// Returning true tells WebView the url was handled, so only the explicit loadUrl
			// navigates; false lets WebView load it itself.
			if (loadUrlSelf) {
				view.loadUrl(url);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * JS接口，注册名为Constant.appInterface；各页面在子类中加自己的@JavascriptInterface方法
	 * (如SlideFragment.SlideInterface)
	 */
	public static class NuanAppInterface {

		protected WebView mWebView;
		protected Context context;

		public NuanAppInterface(WebView mWebView, Context context) {
			this.mWebView = mWebView;
			this.context = context;
		}
	}

	/**
	 * JS接口，注册名为"nuanApp"。参数和返回值都是JSON字符串：参数解析为NuanParameters，返回NuanResult。
	 * TestWebviewActivity.NuanTestApp在子类中处理测评相关的调用
	 */
	public static class NuanApp {

		protected WebView webView;
		protected Context context;

		public NuanApp(WebView webView, Context context) {
			this.webView = webView;
			this.context = context;
		}

		/**
		 * 通用支付：H5传入订单(NuanParameters.order：order(ServiceOrder)、orderDesc、orderType、sourceId、successUrl)，
		 * 打开PaymentActivity(PAY_STATUS_COMMON)；支付成功后由payFinishActivityResult打开successUrl
		 */
		@JavascriptInterface
		public String pay(String params) {
			NuanResult r = new NuanResult();
			NuanParameters p = null;
			// Malformed JSON leaves the parameters null and leads to the failure reply below.
			try {
				p = JSON.parseObject(params, NuanParameters.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every nested level must be present and the context must be an Activity to start a
			// screen for a result; any miss replies "0" and leaves the pending state unchanged.
			if (p == null || p.getOrder() == null || p.getOrder().getOrder() == null || !(context instanceof Activity)) {
				r.setSuccess("0");
				return JSON.toJSONString(r);
			}
			NuanParameters.NuanOrder order = p.getOrder();
			final Activity activity = (Activity) context;
			final Intent intent = new Intent(activity, PaymentActivity.class);
			Bundle bundle = new Bundle();
			// These keys, wrapped in the "bundle" extra, are the payment screen's input; renaming
			// one here needs the same change where it is read.
			bundle.putSerializable("so", order.getOrder());
			bundle.putInt("status", PaymentActivity.PAY_STATUS_COMMON);
			bundle.putString("orderDesc", order.getOrderDesc());
			bundle.putString("orderType", order.getOrderType());
			bundle.putString("sourceId", order.getSourceId());
			intent.putExtra("bundle", bundle);

			// Stored before the screen opens so the state is ready whenever the result arrives;
			// any earlier pending payment is overwritten.
			payWebView = new WeakReference<WebView>(webView);
			paySuccessUrl = order.getSuccessUrl();
			// JS calls arrive on the WebView's bridge thread, so the screen is opened on the UI
			// thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.startActivityForResult(intent, PAY_REQUEST_CODE);
				}
			});
			// "1" means the payment screen was requested, not that payment finished; the outcome
			// reaches the page only through payFinishActivityResult.
			r.setSuccess("1");
			return JSON.toJSONString(r);
		}
	}
}
