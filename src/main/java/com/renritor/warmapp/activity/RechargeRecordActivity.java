/*
 * Shows the user's recharge history as a paged pull-to-refresh list. Pulling to refresh resets to
 * page 1 and replaces the list. Loading more increments pageNum and appends the new page.
 * getRechargeRecord calls webInterface directly on the thread that calls it and reports through
 * handler messages, and the handler toggles between the list and a no-data panel. A failed
 * load-more steps pageNum back so the same page is requested again.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.RechargeRecordAdapter;
import com.renritor.warmapp.adapter.RechargeRecordAdapter.RecordData;
import com.renritor.warmapp.util.NetUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecordActivity extends Activity implements PullToRefreshBase.OnRefreshListener {

	private LinearLayout share_LL, back_ll;
	private LinearLayout llNoData;
	private TextView center_title, tvNoData;
	private Button btnReload;
	private PullToRefreshListView lvPullRefreshRecord;
	private ListView lvRecord;
	private RechargeRecordAdapter adapter;
	private List<RecordData> recordList = new ArrayList<RecordData>();
	/**
	 * pageNum starts at 1 and counts pages already requested; pageSize stays at 10 rows per
	 * request.
	 */
	private int pageNum = 1, pageSize = 10;

	private final static int UPDATE_RECORD_LIST = 1;
	/** 数据为空 */
	private final static int NO_DATE_RESULT = 2;
	private final static int NO_DATE_ERROR = 3;
	private final static int NO_NET_ERROR = 200;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_recharge_record);
		initView();
	}

	private void initView() {
		share_LL = (LinearLayout) findViewById(R.id.share_LL);
		center_title = (TextView) findViewById(R.id.center_title);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		lvPullRefreshRecord = (PullToRefreshListView) findViewById(R.id.lvPullRefreshRecord);
		lvRecord = lvPullRefreshRecord.getRefreshableView();

		llNoData = (LinearLayout) findViewById(R.id.llNoData);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		btnReload = (Button) findViewById(R.id.btnReload);

		share_LL.setVisibility(View.GONE);
		center_title.setText(getResources().getString(R.string.recharge_record));
		adapter = new RechargeRecordAdapter(this, recordList);
		lvRecord.setAdapter(adapter);
		back_ll.setOnClickListener(myClick);

		lvPullRefreshRecord.setOnRefreshListener(this);
		lvPullRefreshRecord.setRefreshing(false);
	}

	@Override
	public boolean onRefresh() {
		// A refresh always starts from the first page and replaces the list rather than appending
		// to it.
		pageNum = 1;
		getRechargeRecord(false);
		return true;
	}

	/**
	 * isLoad true appends the next page; false replaces the whole list with page 1.
	 */
	private void getRechargeRecord(final boolean isLoad) {
		if (NetUtils.checkNetworkConnection(this)) {
			// The call is synchronous; no thread is started here, so it runs on whatever thread
			// invokes onRefresh or onLoad.
			List<RecordData> newRecordList = WarmApplication.webInterface.getRechargeRecord(pageNum, pageSize);
			if (newRecordList != null) {
				if (isLoad) {
					if (recordList != null) {
						recordList.addAll(newRecordList);
					}
				} else {
					// Replaces the reference only; the adapter receives the new list in the
					// UPDATE_RECORD_LIST branch through setList.
					recordList = newRecordList;
				}
				handler.sendEmptyMessage(UPDATE_RECORD_LIST);
			} else {
				// A null first page shows the empty panel, while a null extra page rolls pageNum
				// back silently; for example, a failed page 3 resets pageNum to 2, so the next
				// onLoad asks for page 3 again.
				if (!isLoad) {
					handler.sendEmptyMessage(NO_DATE_RESULT);
				} else {
					pageNum--;
				}
			}
		} else {
			// With no network, a load-more also rolls back its page increment, and the no-network
			// panel appears in both modes.
			if (isLoad) {
				pageNum--;
			}
			handler.sendEmptyMessage(NO_NET_ERROR);
		}
	};

	@Override
	public boolean onLoad() {
		pageNum++;
		getRechargeRecord(true);
		return false;
	}

	@Override
	public void onLoadView(boolean isLoading) {

	}

	@Override
	public void onRefreshView(boolean isRefresh) {

	}

	private View.OnClickListener myClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				RechargeRecordActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_RECORD_LIST:
				// An empty list queues NO_DATE_RESULT, which runs after this branch finishes and
				// hides the list made visible below.
				if (recordList.size() == 0) {
					handler.sendEmptyMessage(NO_DATE_RESULT);
				}
				lvRecord.setVisibility(View.VISIBLE);
				adapter.setList(recordList);
				break;
			case NO_DATE_ERROR:
				lvRecord.setVisibility(View.GONE);
				llNoData.setVisibility(View.VISIBLE);
				btnReload.setVisibility(View.VISIBLE);
				tvNoData.setText(getString(R.string.error));
				break;
			case NO_DATE_RESULT:
				lvRecord.setVisibility(View.GONE);
				// An empty result hides the reload button, while the error and no-network branches
				// show it.
				btnReload.setVisibility(View.GONE);
				llNoData.setVisibility(View.VISIBLE);
				tvNoData.setText(getString(R.string.forum_list_null));
				break;
			case NO_NET_ERROR:
				lvRecord.setVisibility(View.GONE);
				llNoData.setVisibility(View.VISIBLE);
				btnReload.setVisibility(View.VISIBLE);
				tvNoData.setText(getString(R.string.no_net));
				break;
			default:
				break;
			}
		}
	};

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
