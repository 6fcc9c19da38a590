/*
 * Shows one day of slide content in a WebView and lets the user step back or forward a day, or
 * pick a date. JavaScript in the page calls SlideInterface, whose methods start background
 * runnables; those post message codes to the handler, which updates buttons, starts
 * CountDownService, sets cookies or sends analytics on the main thread. State shared across calls
 * lives in WarmApplication.spf1: the token, a comma-separated list of seen ids, and the
 * isRefrashIndex and isSliderFinish flags. onCreateView sets context and date and raises the
 * refresh flag, so the first page load happens in the following onResume through initWebView.
 */
package com.renritor.warmapp.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.CollectListActivity;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.LoginActivity;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.DatePickerDialog;
import com.renritor.warmapp.dialog.DatePickerDialog1;
import com.renritor.warmapp.dialog.DownLoadSiftImageDialog;
import com.renritor.warmapp.entity.RelaxItem;
import com.renritor.warmapp.entity.UserFlag;
import com.renritor.warmapp.helper.WebViewHelper;
import com.renritor.warmapp.service.CountDownService;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页轮播Fragment
 */

@SuppressLint("NewApi")
public class SlideFragment extends Fragment implements View.OnClickListener {

	private Button prevDayButton;
	private Button nextDayButton;
	private Button choiceDateButton;
	/**
	 * Static so other classes can reach the page; each onCreateView replaces it with the newly
	 * inflated view.
	 */
	public static WebView webView;
	private FrameLayout webViewFL;
	private ProgressBar progressBar;
	private LinearLayout countDownTimeLL;
	private UserFlag uf;

	// 控制service开启和关闭
	private boolean serviceIsStart = false;
	/**
	 * Created and registered at most once, inside the showCountDown case; unregistered in
	 * onDestroy only when serviceIsStart is true.
	 */
	private CurrentDayReceiver receiver;
	private Intent intent;
	private Context context;
	/**
	 * Last URL built for the page; the getSid case sets the login cookie on this URL.
	 */
	private String url;

	// 长按时可下载的图片路径
	private String imagePath = "";
	// 保存页面上显示用户点击的页面的时间
	private String date = null;

	// 判断是否显示下方分享栏，false不显示，true显示，默认显示
	private boolean isShareShow = true;

	/**
	 * Message codes for the handler; the runnables and the JavaScript interface send them from
	 * other threads so that view work runs on the main thread.
	 */
	private final int showCountDown = 1;
	private final int nextDay = 3;
	private final int getSid = 4;
	private final int getSiftDetailSuccess = 5;
	private final int SHOW_SHARE_LAYOUT = 6;
	private final int HIDE_SHARE_LAYOUT = 7;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case showCountDown:
				// 当前日期为今天时，下一天按钮显示为收藏
				if (date.equals(DateUtils.parseString(new Date(), "yyyyMMdd"))) {
					nextDayButton.setText(context.getResources().getString(
							R.string.collect_button_text));
				} else {
					nextDayButton.setText(context.getResources().getString(
							R.string.slide_finish_next_day));
				}

				// On this fixed earliest day string the previous-day button is disabled and
				// greyed; on any other day it is re-enabled.
				if ("20150422".equals(date)) {
					// 2015-4-22以前的不让点前一天
					prevDayButton
							.setBackgroundResource(R.drawable.button_unenabled_pre_day_bg);
					prevDayButton.setEnabled(false);
				} else {
					prevDayButton
							.setBackgroundResource(R.drawable.collect_button_bg);
					prevDayButton.setEnabled(true);
				}

				// 开启倒计时服务并注册广播
				serviceIsStart = true;
				intent = new Intent(context, CountDownService.class);
				context.startService(intent);
				if (receiver == null) {
					receiver = new CurrentDayReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction(Constant.currentDayBroadCast);
					filter.addAction(Constant.nextDayBroadCast);
					context.registerReceiver(receiver, filter);
				}
				// isVisible keeps the countdown hidden while this fragment is not on screen.
				if (countDownTimeLL != null && isVisible()) {
					countDownTimeLL.setVisibility(View.VISIBLE);
				}
				// 当选中的是内容按钮的时候,设置分享不可见
				if (IndexActiviy.currentTab == 0) {
					IndexActiviy.shareLL.setVisibility(View.GONE);
					isShareShow = false;
				}
				// Cleared to an empty string by the previous- and next-day clicks.
				FileUtils.addMessage(WarmApplication.spf1,
						Constant.isSliderFinish, "true");
				break;
			case nextDay:
				// A new day was detected, so the page is rebuilt; initWebView chooses the nextday
				// parameter.
				initWebView();
				break;
			case getSid:
				// 登陆后生成cookie
				CookieSyncManager.createInstance(context);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				cookieManager.removeSessionCookie();
				cookieManager.setCookie(url,
						FileUtils.getMessage(WarmApplication.spf1, Constant.token));
				CookieSyncManager.getInstance().sync();
				String[] pars = FileUtils.getMessage(WarmApplication.spf1,
						Constant.token).split("=");
				if (pars.length >= 2) {
					// 解析sid
					webView.loadUrl("javascript:collectSid("
							+ JSONObject.quote(pars[1]) + ")");
				}
				break;
			case getSiftDetailSuccess:
				// item is null when the fetch returned nothing; the event is then sent without a
				// type entry.
				RelaxItem item = (RelaxItem) msg.obj;
				// countType is written by the caller just before starting siftDetailRunnable and
				// read here when its message arrives.
				if ("detail".equals(countType)) {
					Map<String, String> map = new HashMap<String, String>();
					if (item != null)
						map.put("type", item.getTypeName());
					MobclickAgent.onEvent(context, "siftDetail", map);
					AppUtils.zhugeCount("magazineReading", new JSONObject());
				} else if ("collect".equals(countType)) {
					// 收藏
					Map<String, String> map = new HashMap<String, String>();
					if (item != null)
						map.put("type", item.getTypeName());
					MobclickAgent.onEvent(context, "siftCollect", map);
				}
				break;
			case SHOW_SHARE_LAYOUT:
				// Casts the host activity to IndexActiviy to toggle the share bar, and records the
				// state for isShareShow().
				isShareShow = true;
				((IndexActiviy) context).showShareLayout();
				break;
			case HIDE_SHARE_LAYOUT:
				isShareShow = false;
				((IndexActiviy) context).hideShareLayout();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context and date must be set before any click or handler message, since both are read
		// there.
		context = getActivity();
		date = DateUtils.parseString(new Date(), "yyyyMMdd");

		// 标记需要刷新首页
		FileUtils.addMessage(WarmApplication.spf1, Constant.isRefrashIndex,
				"true");

		View view = inflater.inflate(R.layout.slider_web_view, null, false);
		webViewFL = (FrameLayout) view.findViewById(R.id.web_view_fl);
		webView = (WebView) view.findViewById(R.id.web_view);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		countDownTimeLL = (LinearLayout) view
				.findViewById(R.id.count_down_time_ll);
		prevDayButton = (Button) view.findViewById(R.id.prev_day);
		nextDayButton = (Button) view.findViewById(R.id.next_day);
		choiceDateButton = (Button) view.findViewById(R.id.choice_date);

		prevDayButton.setOnClickListener(this);
		nextDayButton.setOnClickListener(this);
		choiceDateButton.setOnClickListener(this);

		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// Swaps the countdown panel for the page.
		webView.setVisibility(View.VISIBLE);
		if (countDownTimeLL != null) {
			countDownTimeLL.setVisibility(View.GONE);
		}

		// 根据上次打开app的时间判断是否换天
		boolean isNextDay = DateUtils.isNextDay(FileUtils.getMessage(
				WarmApplication.spf1, Constant.lastLoginTime));
		// The first entry into the slide resets date to today and stores a flag so this runs once.
		if (!"true".equals(FileUtils.getMessage(WarmApplication.spf1,
				Constant.isFirstInSlide))) {
			date = DateUtils.parseString(new Date(), "yyyyMMdd");
			FileUtils.addMessage(WarmApplication.spf1,
					Constant.isFirstInSlide, "true");
		}
		// On a new day the seen-id list is emptied and the URL carries nextday=1 with no ids;
		// otherwise it carries nextday=0 and the list, e.g. "&nextday=0&ids=12,15,".
		if (isNextDay) {
			date = DateUtils.parseString(new Date(), "yyyyMMdd");
			// 换天后将列表清空
			FileUtils.addMessage(WarmApplication.spf1, Constant.ids, "");
			url = Constant.indexSlipe
					+ "?"
					+ FileUtils.getMessage(WarmApplication.spf1, Constant.token)
					+ "&nextday=1&isLogin=" + AppUtils.isLogin()+ "&versionName="+SystemUtils.getAppVersionName();
		} else {
			url = Constant.indexSlipe
					+ "?"
					+ FileUtils.getMessage(WarmApplication.spf1, Constant.token)
					+ "&nextday=0&ids="
					+ FileUtils.getMessage(WarmApplication.spf1, Constant.ids)
					+ "&isLogin=" + AppUtils.isLogin()+ "&versionName="+SystemUtils.getAppVersionName();
		}
		WebViewHelper.setWebViewSetting(webView, context, url);
		// Both JavaScript bridges are registered before loadUrl, so the page can call them as soon
		// as it loads.
		webView.addJavascriptInterface(new SlideInterface(webView, context),
				Constant.appInterface);
		webView.addJavascriptInterface(new WebViewHelper.NuanApp(webView,
				context), "nuanApp");
		webView.loadUrl(url);
		// 添加webView的监听事件
		webView.setWebViewClient(new HelloWebViewClient(progressBar, context));
		webView.setWebChromeClient(new WebViewHelper.NuanWebChrome(progressBar,
				context));
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Offers a download of the last image path reported by getImagePath, prefixed with
				// BASE_URL; returns true, consuming the long press even when no path is set.
				if (StringUtils.isNotNull(imagePath)) {
					String url = WebImplement.BASE_URL + imagePath;
					DownLoadSiftImageDialog dialog = new DownLoadSiftImageDialog(
							context, R.style.shareDialog, url);
					dialog.show();
				}
				return true;
			}
		});
		// Content testers on the first tab get a date picker as soon as the page loads.
		if ("true".equals(FileUtils.getMessage(WarmApplication.spf1,
				Constant.isContentTester))
				&& IndexActiviy.currentTab == 0) {

			DatePickerDialog dialog = new DatePickerDialog(context, webView,
					countDownTimeLL, R.style.shareDialog);
			dialog.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands results back to WebViewHelper, which handles the payment-finish case.
		WebViewHelper.payFinishActivityResult(requestCode, resultCode, data,
				getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prev_day:
			// Moves date back one day and loads that day with nextday=1 and an explicit date; the
			// share bar is shown and the finish flag cleared.
			date = DateUtils.getPrevDay(date);
			url = Constant.indexSlipe
					+ "?"
					+ FileUtils.getMessage(WarmApplication.spf1, Constant.token)
					+ "&nextday=1&date=" + date + "&isLogin="
					+ AppUtils.isLogin()+ "&versionName="+SystemUtils.getAppVersionName();
			webView.setVisibility(View.VISIBLE);
			countDownTimeLL.setVisibility(View.GONE);
			IndexActiviy.shareLL.setVisibility(View.VISIBLE);
			isShareShow = true;
			FileUtils.addMessage(WarmApplication.spf1,
					Constant.isSliderFinish, "");
			webView.loadUrl(url);
			break;
		case R.id.next_day:
			// On today there is no later day, so the button opens the collect list.
			if (date
					.equals(DateUtils.parseString(new Date(), "yyyyMMdd"))) {
				Intent intent = new Intent(context, CollectListActivity.class);
				startActivity(intent);
			} else {
				date = DateUtils.getNextDay(date);
				url = Constant.indexSlipe
						+ "?"
						+ FileUtils.getMessage(WarmApplication.spf1,
								Constant.token) + "&nextday=1&date=" + date
						+ "&isLogin=" + AppUtils.isLogin()+ "&versionName="+SystemUtils.getAppVersionName();
				webView.setVisibility(View.VISIBLE);
				countDownTimeLL.setVisibility(View.GONE);
				IndexActiviy.shareLL.setVisibility(View.VISIBLE);
				isShareShow = true;
				FileUtils.addMessage(WarmApplication.spf1,
						Constant.isSliderFinish, "");
				webView.loadUrl(url);
			}
			break;
		case R.id.choice_date:
			final DatePickerDialog1 dialog = new DatePickerDialog1(context,
					R.style.shareDialog, date, webView, countDownTimeLL);
			dialog.show();
			// The listener is attached after show(); date picks up the dialog's chosen day when it
			// closes.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface di) {
					date = dialog.getDate();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 接受广播，查看时间是否到了0点
	 *
	 */
	private class CurrentDayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only two actions, so the else branch handles nextDayBroadCast
			// and reloads; currentDayBroadCast is ignored.
			if (intent.getAction().equals(Constant.currentDayBroadCast)) {
			} else { // 零点广播
				handler.sendEmptyMessage(nextDay);
			}
		}
	}

	private class HelloWebViewClient extends WebViewHelper.NuanWebViewClient {

		public HelloWebViewClient(ProgressBar progressBar, Context context) {
			super(progressBar, context);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The parent's result is ignored; returning true stops the WebView from navigating
			// itself, and each intercepted link counts as a detail view.
			super.shouldOverrideUrlLoading(view, url);
			WLOG.d("SlideFragment override");
			countType = "detail";
			new Thread(siftDetailRunnable).start();
			return true;
		}
	}

	/**
	 * 轮播图js接口
	 *
	 */
	private class SlideInterface extends WebViewHelper.NuanAppInterface {

		public SlideInterface(WebView mWebView, Context context) {
			super(mWebView, context);
		}

		/**
		 * 获取当前内容id号码
		 * 
		 * @param id
		 */
		@JavascriptInterface
		public void getId(String id) {
			// Stores the shown id for siftDetailRunnable and appends it to the seen-id list.
			IndexActiviy.currentId = id;
			addIds(id);
		}

		/**
		 * 获取当前图片路径
		 * 
		 * @param imagePath
		 */
		@JavascriptInterface
		public void getImagePath(String imagePath) {
			SlideFragment.this.imagePath = imagePath;
		}

		/**
		 * 显示倒计时
		 */
		@JavascriptInterface
		public void showCountDown() {
			// If the stored login time marks a new day, the page reloads, the share bar shows and
			// a background login runs; otherwise the share bar hides, "0" joins the id list and
			// the countdown appears.
			if (DateUtils.isNextDay(FileUtils.getMessage(
					WarmApplication.spf1, Constant.currentLoginTime))) {
				handler.sendEmptyMessage(nextDay);
				handler.sendEmptyMessage(SHOW_SHARE_LAYOUT);

				new Thread(runnable).start();
			} else {
				handler.sendEmptyMessage(HIDE_SHARE_LAYOUT);
				addIds("0");
				new Thread(showCountDownRunnable).start();
			}
		}

		/**
		 * 生成sid
		 */
		@JavascriptInterface
		public void getSid() {
			// Login runs off the main thread; the cookie is set afterwards in the handler.
			new Thread(getSidRunnable).start();
		}

		/**
		 * 收藏时的统计
		 */
		@JavascriptInterface
		public void siftCollect() {
			// Marks the pending statistic as a collect before fetching the item detail.
			countType = "collect";
			new Thread(siftDetailRunnable).start();
		}

		/**
		 * 播放音频时的统计
		 */
		@JavascriptInterface
		public void playAudio() {
			countType = "detail";
			new Thread(siftDetailRunnable).start();
		}

		/**
		 * 轮播翻页后退
		 */
		@JavascriptInterface
		public void slideBack() {
			// Counts a backward slide with an analytics event.
			MobclickAgent.onEvent(context, "siftBack");
		}

		/**
		 * 轮播登录
		 */
		@JavascriptInterface
		public void login() {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 统计类型,判断是统计的收藏数量还是详情数量
	 */
	private String countType = null;

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Logs in again with the stored username and password; the result is not used here.
			WarmApplication.webInterface.login(FileUtils.getMessage(
					WarmApplication.spf1, Constant.mUsername), FileUtils
					.getMessage(WarmApplication.spf1, Constant.mPassword));
		}
	};
	Runnable showCountDownRunnable = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(showCountDown);
		}
	};
	Runnable getSidRunnable = new Runnable() {
		@Override
		public void run() {
			// A stored thirdId takes priority and is sent with a null password; otherwise username
			// and password are used.
			if (StringUtils
					.isNotNull(FileUtils.getMessage(WarmApplication.spf1,
							Constant.thirdId))) {
				WarmApplication.webInterface.login(
						FileUtils.getMessage(WarmApplication.spf1,
								Constant.thirdId), null);
			} else {
				WarmApplication.webInterface.login(FileUtils.getMessage(
						WarmApplication.spf1, Constant.mUsername), FileUtils
						.getMessage(WarmApplication.spf1, Constant.mPassword));
			}
			// Sent only after login returns, so the handler reads the token after that call.
			handler.sendEmptyMessage(getSid);
		}
	};
	Runnable siftDetailRunnable = new Runnable() {
		@Override
		public void run() {
			// Without a network connection or a current id, no detail is fetched and no message is
			// sent.
			if (NetUtils.checkNetworkConnection(context)) {
				if (StringUtils.isNotNull(IndexActiviy.currentId)) {
					RelaxItem item = WarmApplication.webInterface
							.getDetailById(Integer
									.parseInt(IndexActiviy.currentId));
					Message msg = new Message();
					msg.what = getSiftDetailSuccess;
					msg.obj = item;
					handler.sendMessage(msg);
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// webView is null until onCreateView has run.
		if (webView != null) {

			// 需要刷新首页时重新加载
			if ("true".equals(FileUtils.getMessage(WarmApplication.spf1,
					Constant.isRefrashIndex))) {
				initWebView();
				// Clearing the flag limits the reload to once per time the flag is raised.
				FileUtils.addMessage(WarmApplication.spf1,
						Constant.isRefrashIndex, "");
			}

			// Exceptions from the WebView's own resume are printed and ignored.
			try {
				webView.onResume();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (webView != null) {
				webView.onPause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
		// Only when the countdown path ran are the service stopped and the receiver unregistered,
		// matching what the handler started.
		if (serviceIsStart) {
			context.stopService(intent);
			context.unregisterReceiver(receiver);
		}
	}

	/**
	 * 添加id
	 * 
	 * @param id
	 */
	private void addIds(String id) {
		// The list is comma-separated with a trailing comma. Example: "12,15," with id "15" stays
		// the same; with id "20" it becomes "12,15,20,".
		String data = FileUtils
				.getMessage(WarmApplication.spf1, Constant.ids);
		if (StringUtils.isNotNull(data)) {
			String[] dataArray = data.split(",");
			boolean isContain = false;
			for (String idStr : dataArray) {
				if (id.equals(idStr)) {
					isContain = true;
				}
			}
			if (!isContain) {
				data = data + id + ",";
			}
		} else {
			// An empty or unset list starts from the new id followed by a comma.
			data = data + id + ",";
		}

		if (StringUtils.isNotNull(data)) {
			// split drops the trailing empty piece, so "12,15,20," gives 3 pages; the count is
			// capped at 6.
			String[] datas = data.split(",");
			if (datas != null) {
				IndexActiviy.siftMaxPageNum = datas.length;
				if (IndexActiviy.siftMaxPageNum >= 6) {
					IndexActiviy.siftMaxPageNum = 6;
				}
			}
		} else {
			// An empty list still allows one page.
			IndexActiviy.siftMaxPageNum = 1;
		}
		FileUtils.addMessage(WarmApplication.spf1, Constant.ids, data);
	}

	/**
	 * Tells callers whether the share bar was last set to visible.
	 */
	public boolean isShareShow() {
		return isShareShow;
	}
}
