/*
 * Shows a paged, pull-to-refresh list of Live items, either for a given user (state 1, the
 * default) or the current user's paid lives (state 2), chosen from the launching Intent. initData
 * reads the extras and starts the first fetch on a background thread. getLiveHistory asks the web
 * interface for one page of PAGER_SIZE items, stores the result in liveList and sends a message
 * code to handler. Because handler is created on the main thread, it updates the adapter or the
 * no-data panel there. Pull-down resets to page 1 and replaces the list, while pull-up moves to
 * the next page and appends to it.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.LiveHomeAdapter;
import com.renritor.warmapp.entity.httpEntity.Live;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史Live
 *
 */
public class LiveHistoryActivity extends Activity {
	private ListView list;

	private LiveHomeAdapter adapter;
	/**
	 * 上下刷新列表
	 */
	private PullToRefreshListView lvLiveHistoryPulLRefreshList;
	/**
	 * The page number starts at 1. Refresh resets it to 1, and load-more increments it before the
	 * request and decrements it again if the request returns null.
	 */
	private int pagerNum = 1;
	private static final int PAGER_SIZE = 10;
	private String userName;
	private int activityState = -1;// 判断是从哪个Activty跳过来的,1是历史,2是我付过费的Activity
	public static final int ACTIVITY_HISTORY = 1;
	public static final int ACTIVITY_MY_FEE_LIVE = 2;
	/** 无数据时显示的布局 */
	private LinearLayout llNoData;
	private TextView tvNoData;
	private Button btnReload;

	private List<Live> liveList = new ArrayList<Live>();
	/**
	 * Set in onResume from the stored isConsultant flag and passed to the adapter with each list
	 * update.
	 */
	private boolean isContant = false;

	/** title **/
	private TextView center_title;
	private LinearLayout back_ll;
	private LinearLayout share_LL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_live_history);
		lvLiveHistoryPulLRefreshList = (PullToRefreshListView) findViewById(R.id.lvLiveHistoryPulLRefreshList);
		share_LL = (LinearLayout) findViewById(R.id.share_LL);
		center_title = (TextView) findViewById(R.id.center_title);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);

		llNoData = (LinearLayout) findViewById(R.id.llNoData);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		btnReload = (Button) findViewById(R.id.btnReload);
		list = lvLiveHistoryPulLRefreshList.getRefreshableView();

		share_LL.setVisibility(View.GONE);
		back_ll.setOnClickListener(myClick);
		btnReload.setOnClickListener(myClick);

		// initData has to run before the switch because it sets userName and activityState. Its
		// background fetch can only reach the adapter through handler, whose messages run after
		// onCreate returns, and by then adapter has been assigned below.
		initData();
		WLOG.d("activityState:" + activityState);
		switch (activityState) {
		case ACTIVITY_HISTORY:
			// The title becomes "my live" when the requested user equals the stored logged-in
			// username.
			if (userName.equals(FileUtils.getMessage(WarmApplication.spf1,
					Constant.mUsername))) {
				center_title.setText(getResources().getString(R.string.my_live));
			} else {
				center_title.setText(getResources().getString(
						R.string.home_tag_live_history));
			}
			adapter = new LiveHomeAdapter(LiveHistoryActivity.this, liveList,
					2);
			break;
		case ACTIVITY_MY_FEE_LIVE:
			center_title.setText(getResources().getString(R.string.my_fee_live));
			adapter = new LiveHomeAdapter(LiveHistoryActivity.this, liveList,
					4);
			break;

		default:
			break;
		}
		list.setAdapter(adapter);
		lvLiveHistoryPulLRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onLoadView(boolean isLoadSuccess) {

					}

					@Override
					public boolean onRefresh() {
						// Refresh starts over from page 1, and getLiveHistory(false) replaces
						// liveList instead of appending to it.
						pagerNum = 1;
						getLiveHistory(false);
						return false;
					}

					@Override
					public boolean onLoad() {
						// If the next page returns null, getLiveHistory steps pagerNum back, so
						// the same page is asked for again on the next pull; for example, on page
						// 3 a pull-up tries page 4, fails, and pagerNum returns to 3.
						pagerNum++;
						getLiveHistory(true);
						return false;
					}

					@Override
					public void onRefreshView(boolean isLoadSuccess) {

					}

				});

	}

	// 从Intent带过来的参数
	private void initData() {
		Intent intent = getIntent();
		userName = intent.getStringExtra("userName");
		// When the "state" extra is absent, the activity defaults to a user's history.
		activityState = intent.getIntExtra("state", ACTIVITY_HISTORY);
		WLOG.d("" + userName);
		WLOG.d("" + activityState);

		// The first load replaces the list and runs on a new thread.
		getLiveHistory(false, true);
	}

	/** 点击监听 */
	private View.OnClickListener myClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			case R.id.btnReload:
				// Reload repeats the first fetch in replace mode on a background thread, using the
				// current pagerNum.
				getLiveHistory(false, true);
				break;
			}
		}
	};

	/**
	 * Message codes that handler reacts to; the no-network case uses the literal 200 instead of a
	 * constant.
	 */
	private static final int UPDATE_LIVE_LIST = 1;
	private static final int NO_DATE_RESULT = 2;
	private static final int NO_DATE_ERROR = 3;

	/**
	 * handler
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LIVE_LIST:

				// scaleY is read before setList and written back after it, so the list keeps the
				// scale it had before the adapter refresh.
				float scaleY = list.getScaleY();
				adapter.setList(liveList, isContant);
				list.setScaleY(scaleY);
				llNoData.setVisibility(View.GONE);
				// An empty result still updates the adapter, then queues NO_DATE_RESULT so the
				// empty panel appears without a reload button.
				if (liveList.size() == 0) {
					handler.sendEmptyMessage(NO_DATE_RESULT);
				}
				break;
			case NO_DATE_RESULT:
				llNoData.setVisibility(View.VISIBLE);
				btnReload.setVisibility(View.GONE);
				tvNoData.setText(getString(R.string.forum_list_null));
				break;
			// A failed request shows the panel with the reload button, unlike the empty-result
			// case.
			case NO_DATE_ERROR:
				llNoData.setVisibility(View.VISIBLE);
				btnReload.setVisibility(View.VISIBLE);
				tvNoData.setText(getString(R.string.error));
				break;
			case 200:
				llNoData.setVisibility(View.VISIBLE);
				btnReload.setVisibility(View.VISIBLE);
				tvNoData.setText(getString(R.string.no_net));
				break;
			}

		}
	};

	private void getLiveHistory(final boolean isLoad) {

		if (NetUtils.checkNetworkConnection(LiveHistoryActivity.this)) {
			List<Live> tempList = null;
			// For any other state tempList stays null and is handled like a failed request.
			switch (activityState) {
			case ACTIVITY_HISTORY:
				tempList = WarmApplication.webInterface.getLiveList(userName,
						pagerNum, PAGER_SIZE);
				break;
			case ACTIVITY_MY_FEE_LIVE:
				tempList = WarmApplication.webInterface.getMyFeeLiveList(
						pagerNum, PAGER_SIZE);
				break;
			}
			if (tempList != null) {
				// Load-more appends to the current list, while refresh points liveList at the
				// returned list itself.
				if (isLoad) {
					if (liveList != null) {
						liveList.addAll(tempList);
					}

				} else {
					liveList = tempList;
				}
				handler.sendEmptyMessage(UPDATE_LIVE_LIST);
			} else {
				// A failed first page shows the error panel, while a failed load-more only undoes
				// the page increment and keeps the rows already shown.
				if (!isLoad) {
					handler.sendEmptyMessage(NO_DATE_ERROR);
				} else {
					pagerNum--;
				}
			}
		} else {
			handler.sendEmptyMessage(200);
		}
	}

	/**
	 * 
	 * @param isLoad
	 *            是否是载入更多
	 * @param isThread
	 *            是否开启线程
	 */
	private void getLiveHistory(final boolean isLoad, boolean isThread) {
		// initData and the reload button pass true; the pull-to-refresh callbacks call the
		// one-argument overload directly, so those requests run on the thread that calls onRefresh
		// or onLoad.
		if (isThread) {
			new Thread() {
				public void run() {
					getLiveHistory(isLoad);
				};
			}.start();

		} else {
			getLiveHistory(isLoad);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Comparing against the "true" literal treats a missing stored value as false.
		if ("true".equals(FileUtils.getMessage(WarmApplication.spf1,
				Constant.isConsultant))) {
			isContant = true;
		} else {
			isContant = false;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
