/*
 * Shows the signed-in user's past test records in a pull-to-refresh list, twenty per page, and
 * opens a result page in TestWebviewActivity when a row is tapped. onRefresh and onLoad store the
 * fetched page in testListPL, and onRefreshView and onLoadView read that field afterwards, so each
 * fetch must run before its view step. testList backs the adapter: refresh replaces its contents
 * and load-more appends to them. A broadcast with the Constant.refrashTestRecordList action
 * restarts the refresh; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.TestHistoryListAdapter;
import com.renritor.warmapp.entity.TestI;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 测评历史记录列表
 */
public class TestHistoryActivity extends Activity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener {
	private Context context;
	private LinearLayout backLL ,shareLL;
	private TextView centerTitle;
	private PullToRefreshListView testPullListView;
	private ListView testListView;
	/**
	 * Last page fetched from the web interface. Null means the request failed, and an empty list
	 * means there were no records.
	 */
	private List<TestI> testListPL;
	/**
	 * The adapter gets this same instance in onCreate, so it is changed in place with clear and
	 * addAll and never reassigned.
	 */
	private List<TestI> testList = new ArrayList<TestI>();
	private TestHistoryListAdapter testAdapter;
	private LinearLayout noDateLL ;
	private TextView noDateText;
	/**
	 * 1-based number of the last page merged into testList.
	 */
	private int testCurrentPage = 1;
	private int count = 20;
	private MyReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.test_history_list);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle = (TextView) findViewById(R.id.center_title);
		testPullListView = (PullToRefreshListView) findViewById(R.id.test_list_view);
		noDateLL = (LinearLayout) findViewById(R.id.no_data_ll);
		noDateText = (TextView) findViewById(R.id.no_date_text);
		backLL.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(getResources().getString(
				R.string.test_history_list));
		testListView = testPullListView.getRefreshableView();
		testPullListView.setOnRefreshListener(this);
		testAdapter = new TestHistoryListAdapter(context, testList);
		testListView.setAdapter(testAdapter);	
		testListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
				TestI mRecord = (TestI)parentView.getItemAtPosition(position);				
				Intent intent = new Intent(context, TestWebviewActivity.class);
				intent.putExtra("title", context.getResources().getString(R.string.test_history_list));
				// The URL is Constant.testTopicResult, then the record id, '&', the value
				// FileUtils.getMessage returns for Constant.token from WarmApplication.spf1, and
				// '&testIRule=app'.
				intent.putExtra(
						"url",
						Constant.testTopicResult + mRecord.getId() 
						+"&"+ FileUtils.getMessage(WarmApplication.spf1, Constant.token)
						+"&testIRule=app");
				context.startActivity(intent);
			}
		});	
		// Puts the list into its refreshing state right away, so the first page is requested
		// through onRefresh when the screen opens.
		testPullListView.setRefreshing(false);
		// 注册广播
		receiver = new MyReceiver();  
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction(Constant.refrashTestRecordList);  
        context.registerReceiver(receiver, intentFilter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		}

	}
	/**
	 * 下啦刷新数据
	 * 
	 */
	@Override
	public boolean onRefresh() {
		// Every pull down restarts at page 1, so after paging to page 3 the next refresh asks for
		// page 1 and replaces the list. Returns false when offline or when the result is null.
		boolean isOnline = NetUtils.checkNetworkConnection(context);
		if (isOnline) {
			testCurrentPage = 1;
			testListPL = WarmApplication.webInterface.getMyTestList(testCurrentPage, count);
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
		// The network is checked again here instead of using isSuccessful. Offline with rows
		// already shown keeps them and only shows a toast; offline with no rows swaps the list for
		// the no-network placeholder.
		if (NetUtils.checkNetworkConnection(context)) {
			if(testListPL == null)
			{
				noDateLL.setVisibility(View.VISIBLE);
				testPullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(R.string.error));
			}else
			{
				// An empty first page hides the list, and it stays hidden until a later refresh
				// returns rows.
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
			// The page is advanced before the request and rolled back on null. A failed request
			// for page 3 leaves the counter at 2, so the next pull up asks for page 3 again.
			testCurrentPage ++;
			testListPL = WarmApplication.webInterface.getMyTestList(testCurrentPage, count);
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
					// Appends after the earlier pages; notify(testList) is the adapter's own
					// update call.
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
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	/**
	 * Requests one test's detail on a new thread and discards the returned value.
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
	/**
	 * 监听广播 刷新ListView
	 */
	private class MyReceiver extends BroadcastReceiver {  

	  @Override  
	  public void onReceive(Context context, Intent intent) { 
	        if (intent.getAction().equals(Constant.refrashTestRecordList)) {  
        	    // Acts only while the list is visible, so a broadcast that arrives while the
        	    // no-data placeholder is shown does not reload the screen.
        	    if(testPullListView != null && testPullListView.getVisibility() == View.VISIBLE && testListView != null){
        	    	if(!testListView.isStackFromBottom()){   
        	    		testListView.setStackFromBottom(true);  
                    }  
                    testListView.setStackFromBottom(false);  
                    testPullListView.setCurrentMode(1);
                    testPullListView.setRefreshing(false);
        	    }
	        } 
	  } 

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// context is this activity, so this removes the receiver that onCreate registered.
		if(receiver != null && context != null){
			context.unregisterReceiver(receiver);
		}
	}
}
