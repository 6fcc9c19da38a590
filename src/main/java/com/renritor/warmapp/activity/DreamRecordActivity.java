/*
 * Shows the user's dream-interpretation records in a pull-to-refresh list, picking a consultant or
 * an ordinary adapter from a stored preference flag. Fetching happens in onRefresh and onLoad,
 * which leave their results in the localList and listPL fields; onRefreshView and onLoadView then
 * read those fields to rebuild or extend the shared list. Tapping a record routes it by role,
 * state, current question and version to a preview, detail or evaluation screen. Submitted records
 * first fetch their detail on a worker thread and hand it to the handler. A broadcast receiver and
 * preference flags read in onResume both restart the refresh.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.DreamRecordAdapter;
import com.renritor.warmapp.adapter.DreamRecordConsultAdapter;
import com.renritor.warmapp.dialog.ExplainDreamNeedKnowDialog;
import com.renritor.warmapp.entity.DreamRecord;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 個人梦境记录資料
 * 
 */
@SuppressLint("HandlerLeak")
public class DreamRecordActivity extends Activity implements
		PullToRefreshBase.OnRefreshListener, View.OnClickListener {
	// title控件
	private LinearLayout backLL, shareLL, helpLL;
	private TextView centerTitle;
	// listView
	private PullToRefreshListView pullListView;
	/**
	 * Inner list view of pullListView; item clicks and stacking settings are applied to it, not to
	 * the wrapper.
	 */
	private ListView listView;
	/**
	 * Only one of adapter and consultAdapter is created in onCreate, chosen by isConsultant; the
	 * other stays null.
	 */
	private DreamRecordAdapter adapter;
	private DreamRecordConsultAdapter consultAdapter;
	/**
	 * list is the object handed to the adapter, so it is cleared and refilled in place and never
	 * reassigned; list1 is scratch space for merging during refresh, and listPL holds the last
	 * page fetched.
	 */
	private List<DreamRecord> list = new ArrayList<DreamRecord>(),
			list1, listPL;
	/**
	 * Records from the local database; assigned only for non-consultants, so for consultants it
	 * stays null.
	 */
	private List<DreamService> localList;
	// 无数据的布局
	private LinearLayout noDateLL;
	private TextView noDateText;
	/**
	 * currentPage is 1-based; count is the page size sent to the server.
	 */
	private int currentPage = 1;
	private int count = 10;
	// 上下文
	private Context context;
	/**
	 * Set once in onCreate and never changed afterwards.
	 */
	private boolean isConsultant = false;
	// 广播接受者
	private MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// 设置布局文件
		setContentView(R.layout.dream_record);

		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle = (TextView) findViewById(R.id.center_title);
		backLL.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(getResources().getString(R.string.dream_record));

		helpLL = (LinearLayout) findViewById(R.id.help_ll);

		pullListView = (PullToRefreshListView) findViewById(R.id.list_view);
		noDateLL = (LinearLayout) findViewById(R.id.no_data_ll);
		noDateText = (TextView) findViewById(R.id.no_date_text);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();

		// The flag is stored as a string; any value other than "true", including a missing one,
		// means an ordinary user.
		if ("true".equals(FileUtils.getMessage(WarmApplication.spf1,
				Constant.isConsultant))) {
			isConsultant = true;
			consultAdapter = new DreamRecordConsultAdapter(context, list);
			listView.setAdapter(consultAdapter);
		} else {
			isConsultant = false;
			adapter = new DreamRecordAdapter(context, list);
			listView.setAdapter(adapter);
		}

		helpLL.setOnClickListener(this);

		// The same call is made from onResume and the receiver whenever the list needs reloading.
		pullListView.setRefreshing(false);

		// listview的item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DreamRecord dreamRecord = (DreamRecord) parent
						.getItemAtPosition(position);
				// Rows whose record or service is null are ignored.
				if (dreamRecord != null && dreamRecord.getDreamService() != null) {
					// Consultants open the evaluation screen with the whole service serialized
					// when it is commented, otherwise the consult detail screen by id.
					if (isConsultant) {
						if (Constant.dreamCommented.equals(dreamRecord
								.getDreamService().getState())) {
							Intent intent = new Intent(context,
									EvaluateDetailActivity.class);
							intent.putExtra("serviceType", "dream");
							Bundle b = new Bundle();
							b.putSerializable("ds",
									dreamRecord.getDreamService());
							intent.putExtra("bundle", b);
							startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									DreamDetailConsultActivity.class);
							intent.putExtra("id", dreamRecord
									.getDreamService().getId());
							startActivity(intent);
						}

					} else {

						if (Constant.dreamNoSubmit.equals(dreamRecord
								.getDreamService().getState())) {
							// Sets the flag so that onResume reloads the list when the user comes
							// back.
							FileUtils.addMessage(WarmApplication.spf1,
									Constant.isRefrashDreamRecordList,
									"true");
							// 未提交
							Intent intent;
							// currentQuestion 11, 12 or 13 picks the matching preview screen; for
							// example 12 opens DreamPreviewActivity2, and any other value resumes
							// the description editor.
							if (dreamRecord.getDreamService()
									.getCurrentQuestion() == 11) {
								intent = new Intent(context,
										DreamPreviewActivity.class);
							} else if (dreamRecord.getDreamService()
									.getCurrentQuestion() == 12) {
								intent = new Intent(context,
										DreamPreviewActivity2.class);
							} else if (dreamRecord.getDreamService()
									.getCurrentQuestion() == 13) {
								intent = new Intent(context,
										DreamPreviewActivity3.class);
							} else {
								intent = new Intent(context,
										DescriptionDreamActivity.class);
							}
							Bundle b = new Bundle();
							b.putSerializable("ds",
									dreamRecord.getDreamService());
							intent.putExtra("bundle", b);
							startActivity(intent);
						} else if (Constant.dreamSubmitted.equals(dreamRecord
								.getDreamService().getState())) {
							FileUtils.addMessage(WarmApplication.spf1,
									Constant.isRefrashDreamRecordList,
									"true");
							// For submitted records the detail is fetched fresh on a worker
							// thread, and the handler opens the preview.
							new getDreamThread(dreamRecord.getDreamService()
									.getId()).start();
						} else if (!Constant.dreamCancel.equals(dreamRecord
								.getDreamService().getState())) {

							// Version "3.3" opens DreamDetailActivity2, "3.5" opens
							// DreamDetailActivity3, and null or any other value opens
							// DreamDetailActivity; cancelled records open nothing.
							if (dreamRecord.getDreamService().getVersion() != null
									&& dreamRecord.getDreamService()
											.getVersion().equals("3.3")) {
								Intent intent = new Intent(context,
										DreamDetailActivity2.class);
								intent.putExtra("id", dreamRecord
										.getDreamService().getId());
								startActivity(intent);
							} else if (dreamRecord.getDreamService()
									.getVersion() != null
									&& dreamRecord.getDreamService()
											.getVersion().equals("3.5")) {
								Intent intent = new Intent(context,
										DreamDetailActivity3.class);
								intent.putExtra("id", dreamRecord
										.getDreamService().getId());
								startActivity(intent);
							} else {
								Intent intent = new Intent(context,
										DreamDetailActivity.class);
								intent.putExtra("id", dreamRecord
										.getDreamService().getId());
								startActivity(intent);
							}

							// For a provided reply, the server is told on a worker thread, and
							// every row with the same service id is marked read locally so the
							// list redraws without waiting for a refresh.
							if (dreamRecord.getDreamService().getState()
									.equals(Constant.dreamProvided)) {
								new fristThread(dreamRecord.getDreamService())
										.start();
								for (DreamRecord temp : list) {
									if (dreamRecord != null
											&& dreamRecord.getDreamService() != null
											&& temp.getDreamService() != null
											&& dreamRecord.getDreamService()
													.getId() == temp
													.getDreamService().getId()) {
										temp.getDreamService().setState(
												Constant.dreamInterpreRead);
									}
								}
								adapter.notify(list);
							}
						}
					}
				}
			}
		});

		// 第一次进入注册监听,删除监听,该界面啊退出时或销毁时
		receiver = new MyReceiver();
		// Registered here and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.refrashDreamRecordList);
		context.registerReceiver(receiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.help_ll:
			new ExplainDreamNeedKnowDialog(context, R.style.shareDialog, false)
					.show();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		
		// The flags are checked in order and only one is cleared per resume. If both are "true",
		// the record flag is cleared now and the consult flag still triggers a reload on the next
		// resume.
		if ("true".equals(FileUtils.getMessage(WarmApplication.spf1,
				Constant.isRefrashDreamRecordList))) {

			// Cleared to "" before refreshing, so later resumes do not reload again.
			FileUtils.addMessage(WarmApplication.spf1,
					Constant.isRefrashDreamRecordList, "");

			pullListView.setRefreshing(false);
		} else if ("true".equals(FileUtils.getMessage(WarmApplication.spf1,
				Constant.isRefrashDreamListConsult))) {

			FileUtils.addMessage(WarmApplication.spf1,
					Constant.isRefrashDreamListConsult, "");

			pullListView.setRefreshing(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消广播接受者
		if (receiver != null && context != null) {
			context.unregisterReceiver(receiver);
		}
	}

	@Override
	public boolean onRefresh() {
		try {
			// Waits 500 ms before fetching.
			Thread.sleep(500);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

		boolean bln = true;

		if (NetUtils.checkNetworkConnection(context)) {
			// A refresh always restarts at page 1.
			currentPage = 1;
			if (!isConsultant) {
				localList = WarmApplication.dbManager
						.queryAllDreamRecordByUserName(FileUtils.getMessage(
								WarmApplication.spf1, Constant.mUsername));
			}
			listPL = WarmApplication.webInterface.getAllDreamList(currentPage,
					count, isConsultant, "all");
			// Returns false when offline or when the fetch returns null; an empty page still
			// counts as success.
			if (listPL == null) {
				bln = false;
			}
		} else {
			bln = false;
		}

		return bln;
	}

	@Override
	public void onRefreshView(boolean bln) {

		// When offline with nothing shown, the no-network layout replaces the list; if rows are
		// shown, they stay and a toast is shown instead.
		if (!NetUtils.checkNetworkConnection(context)) {
			if (list.size() == 0) {
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources()
						.getString(R.string.no_net));

			} else {
				StringUtils.makeText(context,
						context.getResources().getString(R.string.no_net));
			}

			return;
		}

		// The list is rebuilt with local records first, wrapped as DreamRecord, followed by the
		// server page; for example 2 local records and 10 server records give 12 rows.
		list.clear();

		if (list1 == null) {
			list1 = new ArrayList<DreamRecord>();
		} else {
			list1.clear();
		}

		if (localList != null) {

			DreamRecord dreamRecord;
			for (DreamService dreamService : localList) {
				dreamRecord = new DreamRecord();
				dreamRecord.setDreamService(dreamService);
				list1.add(dreamRecord);
			}
		}

		if (list1 != null && listPL != null) {
			list1.addAll(listPL);
		}

		if (list1 == null) {
			noDateLL.setVisibility(View.VISIBLE);
			pullListView.setVisibility(View.GONE);
			noDateText.setText(context.getResources().getString(
					R.string.error));

		} else if (list1.size() == 0) {
			// A successful merge with no rows shows the empty-list message instead of the list.
			noDateLL.setVisibility(View.VISIBLE);
			pullListView.setVisibility(View.GONE);
			noDateText.setText(context.getResources().getString(
					R.string.forum_list_null));
		} else {
			noDateLL.setVisibility(View.GONE);
			pullListView.setVisibility(View.VISIBLE);
			// Copies into the adapter's own list object, then notifies whichever adapter exists.
			list.addAll(list1);
			if (isConsultant) {
				consultAdapter.notifyDataSetChanged();
			} else {
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public boolean onLoad() {
		boolean bln = true;

		if (NetUtils.checkNetworkConnection(context)) {

			// The page is advanced before the request and rolled back on null, so a failed load
			// retries the same page. For example, if page 3 fails, currentPage returns to 2 and
			// the next load asks for 3 again.
			currentPage += 1;

			listPL = WarmApplication.webInterface.getAllDreamList(currentPage,
					count, isConsultant, "all");
			if (listPL == null) {
				currentPage -= 1;
				bln = false;
			}
		} else {
			bln = false;
		}
		return bln;
	}

	@Override
	public void onLoadView(boolean bln) {
		if (!NetUtils.checkNetworkConnection(context)) {
			StringUtils.makeText(context,
					context.getResources().getString(R.string.no_net));
			return;
		}

		// A null page shows an error toast and an empty page shows a no-more-data toast; otherwise
		// the rows are appended after the existing ones.
		if (listPL == null) {
			StringUtils.makeText(context,
					context.getResources().getString(R.string.error));
		} else if (listPL.size() == 0) {
			StringUtils.makeText(context,
					context.getResources().getString(R.string.no_more_data));
		} else {
			list.addAll(listPL);
			if (isConsultant) {
				consultAdapter.notify(list);
			} else {
				adapter.notify(list);
			}
		}
	}

	// 通知服务器首次阅读梦境回复
	class fristThread extends Thread {
		/**
		 * The service is captured when the row is clicked; only its id is sent.
		 */
		private DreamService ds;

		public fristThread(DreamService ds) {
			this.ds = ds;
		}

		@Override
		public void run() {
			// Runs off the main thread, and the server's result is not used.
			WarmApplication.webInterface.fristReadDreamReply(ds.getId());
		}
	}

	class getDreamThread extends Thread {
		private int id;

		public getDreamThread(int id) {
			this.id = id;
		}

		@Override
		public void run() {
			// When offline it sends what=200, which handleMessage does not act on, so nothing
			// opens.
			if (NetUtils.checkNetworkConnection(context)) {
				DreamRecord dreamRecord = WarmApplication.webInterface
						.getDreamDetail(id);
				Message mes = new Message();
				mes.what = getDreamDetailSuccess;
				mes.obj = dreamRecord;
				// Hands the result to the handler, which was created with the activity on the main
				// thread, where startActivity is called.
				handler.sendMessage(mes);
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	}

	/**
	 * The what code that handleMessage acts on; any other code is ignored.
	 */
	private final int getDreamDetailSuccess = 1;
	// 获取梦境详情后打开预览界面
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == getDreamDetailSuccess) {
				DreamRecord dreamService = (DreamRecord) msg.obj;
				if (dreamService != null) {
					Intent intent;
					// Here the preview is chosen by version ("3.3" gives DreamPreviewActivity2,
					// "3.5" gives DreamPreviewActivity3, anything else gives
					// DreamPreviewActivity), not by currentQuestion as for unsubmitted records.
					if (dreamService.getDreamService() != null
							&& "3.3".equals(dreamService.getDreamService()
									.getVersion())) {
						intent = new Intent(context,
								DreamPreviewActivity2.class);
					} else if (dreamService.getDreamService() != null
							&& "3.5".equals(dreamService.getDreamService()
									.getVersion())) {
						intent = new Intent(context,
								DreamPreviewActivity3.class);
					} else {
						intent = new Intent(context, DreamPreviewActivity.class);
					}

					Bundle b = new Bundle();
					b.putSerializable("ds",
							dreamService.getDreamService());
					intent.putExtra("bundle", b);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Reloads only while the list itself is visible; when the no-data layout is showing, the
	 * broadcast has no effect.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent.getAction().equals(Constant.refrashDreamRecordList)) {
				if (pullListView != null
						&& pullListView.getVisibility() == View.VISIBLE) {

					if (listView != null) {
						// stackFromBottom is switched to true if needed and then set to false, so
						// it always ends false before mode 1 is set and a refresh starts.
						if (!listView.isStackFromBottom()) {
							listView.setStackFromBottom(true);
						}
						listView.setStackFromBottom(false);
						pullListView.setCurrentMode(1);
						pullListView.setRefreshing(false);
					}
				}
			}

		}
	}

}
