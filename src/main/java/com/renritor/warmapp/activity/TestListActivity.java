/*
 * Lists available tests in a pull-to-refresh list, twenty per page, and sends a tapped test either
 * straight into the test page or to its detail screen, depending on its pay state. Paging is split
 * as in the history list: onRefresh and onLoad store the fetched page in testListPL, and
 * onRefreshView and onLoadView merge it into testList, which backs the adapter. Each tap is
 * reported through AppUtils.zhugeCount before navigation. The refresh is started in onCreate and
 * again in every onResume, so page 1 reloads whenever the screen returns to the front.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.TestListAdapter;
import com.renritor.warmapp.dialog.TestNeedKnowDialog;
import com.renritor.warmapp.entity.TestD;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测评列表
 */
@Deprecated
public class TestListActivity extends Activity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener {
	private Context context;
	private LinearLayout backLL, helpLL, shareLL;
	private TextView centerTitle;
	private PullToRefreshListView testPullListView;
	private ListView testListView;
	/**
	 * Last fetched page. Null marks a failed request, and an empty list marks no more tests.
	 */
	private List<TestD> testListPL;
	/**
	 * Given to the adapter in onCreate, so it is only changed in place.
	 */
	private List<TestD> testList = new ArrayList<TestD>();
	private TestListAdapter testAdapter;
	private LinearLayout noDateLL ;
	private TextView noDateText;
	private int testCurrentPage = 1;
	private int count = 20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.test_list);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle = (TextView) findViewById(R.id.center_title);
		helpLL = (LinearLayout) findViewById(R.id.help_ll);
		testPullListView = (PullToRefreshListView) findViewById(R.id.test_list_view);
		noDateLL = (LinearLayout) findViewById(R.id.no_data_ll);
		noDateText = (TextView) findViewById(R.id.no_date_text);
		backLL.setOnClickListener(this);
		helpLL.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(getResources().getString(
				R.string.test_list));
		testListView = testPullListView.getRefreshableView();
		testPullListView.setOnRefreshListener(this);
		testAdapter = new TestListAdapter(context, testList);
		testListView.setAdapter(testAdapter);	
		testListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
				TestD testD = (TestD)parentView.getItemAtPosition(position);
				// A null row shows a toast and navigates nowhere.
				if(testD == null){
					Toast.makeText(context, "未能获取到 测评题目 信息!", Toast.LENGTH_SHORT).show();
				}else {
					zhugeClickTestList(testD);
					// A payState of 1 goes straight to the test. Any other value opens
					// TestDetailActivity with the whole TestD as an extra, which putExtra accepts
					// only because TestD is Serializable or Parcelable.
					if(testD.getPayState() == 1){
						goToTest(testD);
					}else{
						Intent intent = new Intent(TestListActivity.this, TestDetailActivity.class);
						intent.putExtra("testD", testD);
						startActivity(intent);
					}
				}
			}
		});
		testPullListView.setRefreshing(false);
	}

	/**
	 * 诸葛追踪 测评列表点击
	 */
	private void zhugeClickTestList(TestD test) {
		// Event "testListClick" carries the test title and type. A JSONException is only printed,
		// so a failed tracking payload never stops the navigation that follows.
		try {
			JSONObject json = new JSONObject();
			json.put("测评名称",test.getTitle());
			json.put("类型",test.getType());
			AppUtils.zhugeCount("testListClick",json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 *  去做测试题
	 */
	private void goToTest(TestD test) {
		Intent intent = new Intent(context, TestWebviewActivity.class);
		intent.putExtra("title", context.getResources().getString(R.string.test_list));
		// The token is added only when a value is stored under Constant.registName. Otherwise the
		// URL is just Constant.testStart plus the id; for test id 7 it is Constant.testStart
		// followed by "7", with no '&'.
		if(StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName))){
			intent.putExtra("url",Constant.testStart + test.getId() + "&" + FileUtils.getMessage(WarmApplication.spf1, Constant.token));
			// The logged URL leaves out the token.
			WLOG.d("url:"+Constant.testStart + test.getId());
		} else{
			intent.putExtra("url",Constant.testStart + test.getId());
		}
		context.startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.help_ll:
			TestNeedKnowDialog dialog = new TestNeedKnowDialog(context,R.style.shareDialog);
			dialog.show();
			break;
		}

	}
	/**
	 * 下啦刷新数据
	 * 
	 */
	@Override
	public boolean onRefresh() {
		boolean isOnline = NetUtils.checkNetworkConnection(context);
		if (isOnline) {
			// A pull down always restarts at page 1. Returns false when offline or when the result
			// is null.
			testCurrentPage = 1;
			testListPL = WarmApplication.webInterface.getTestList(testCurrentPage, count);
			if(testListPL == null)
			{
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onRefreshView(boolean isSuccessful) {
		// Offline with rows already shown keeps them and shows a toast. Offline with an empty list
		// shows the no-network placeholder instead.
		if (NetUtils.checkNetworkConnection(context)) {
			if(testListPL == null)
			{
				noDateLL.setVisibility(View.VISIBLE);
				testPullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(R.string.error));
			}else
			{
				// An empty first page hides the list behind the no-data text.
				if (testListPL.size() == 0) {
					noDateLL.setVisibility(View.VISIBLE);
					testPullListView.setVisibility(View.GONE);
					noDateText.setText(context.getResources().getString(R.string.no_data));
				} else {
					noDateLL.setVisibility(View.GONE);
					testPullListView.setVisibility(View.VISIBLE);
					testList.clear();
					testList.addAll(testListPL);
					testAdapter.notifyDataSetChanged();
				}
			}
		} else {
			if (testList.size() == 0) {
				noDateLL.setVisibility(View.VISIBLE);
				testPullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(R.string.no_net));
			}else
			{
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
			}
		}
	}

	/**
	 * 上啦加载更多
	 * 
	 */
	@Override
	public boolean onLoad() {
		boolean isOnline = NetUtils.checkNetworkConnection(context);
		if (isOnline) {
			// Advanced before the request and rolled back on null. After a failed request for page
			// 3 the counter returns to 2, so the next pull up retries page 3.
			testCurrentPage ++;
			testListPL = WarmApplication.webInterface.getTestList(testCurrentPage, count);
			if(testListPL == null)
			{
				testCurrentPage --;
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onLoadView(boolean isSuccessful) {
		if (NetUtils.checkNetworkConnection(context)) {
			if(testListPL == null)
			{
				StringUtils.makeText(context, context.getResources().getString(R.string.error));
			}else
			{
				if (testListPL.size() == 0) {
					StringUtils.makeText(context, context.getResources().getString(R.string.no_more_data));
				} else {
					// The new page is appended after the earlier ones.
					testList.addAll(testListPL);
					testAdapter.notify(testList);
				}
			}
		} else {
			StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
		}

	}
	 @Override
	  protected void onResume() {
	        super.onResume();
		 MobclickAgent.onResume(context); // 统计时长

			// Starts a reload on every resume. On first start this repeats the same call made at
			// the end of onCreate.
			if(testPullListView != null){
				testPullListView.setRefreshing(false);
			}
	  }
	 @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(context);
	    }
	/**
	 * Requests one test's detail on a new thread and discards the result.
	 */
	class myThread extends Thread {
		private int id;
	    public myThread(int id){
	    	this.id = id;
	    }
		public void run() {
			super.run();
			WarmApplication.webInterface.getTestDetail(id);
		}
	}
	
}
