/*
 * Searches consultants by keyword and lists them in a pull-to-refresh list, 20 per page. A
 * keyboard search action resets pageNum to 1 and starts a GetSearchConsultThread that replaces the
 * list, while onLoad increments pageNum and starts one that appends. The thread writes the shared
 * searchConsultList and pageNum fields and reports through handler codes (1 results, 2 no data,
 * 200 no network), and the handler rebinds the adapter on the main thread. Tapping a row logs an
 * analytics event and opens HomeActivity for that consultant's user name.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.ConsultantSearchAdapter;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.entity.ConsultantUser;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConsultantSearchActivity extends Activity implements PullToRefreshBase.OnRefreshListener {
	private EditText etSearch;
	private Button btnSearchCancel;
	private PullToRefreshListView ptrConsultantSearchList;
	private ListView searchList;

	/**
	 * Current result pages; replaced on a new search and swapped for a merged copy on each load.
	 */
	private List<ConsultantUser> searchConsultList = new ArrayList<ConsultantUser>();
	private ConsultantSearchAdapter adapter;
	private LinearLayout llNoData;
	private TextView tvNoData;
	private Button btnReload;

	private CustomProgressDialog progressDialog;
	private int pageNum = 1;
	private static final int PAGE_SIZE = 20;
	private static final int GET_CONSULT_SEARCH_SUCCESS = 1;
	private static final int NO_DATE_RESULT = 2;
	/**
	 * Refreshed before every request from the stored Constant.isContentTester value and passed to
	 * getConsultantList.
	 */
	private boolean isTest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultant_search);
		initView();
	}

	private void initView() {
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnSearchCancel = (Button) findViewById(R.id.btnSearchCancel);
		ptrConsultantSearchList = (PullToRefreshListView) findViewById(R.id.ptrConsultantSearchList);

		llNoData = (LinearLayout) findViewById(R.id.llNoData);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		searchList = ptrConsultantSearchList.getRefreshableView();

		btnSearchCancel.setOnClickListener(myClick);

		etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// pageNum resets on any editor action, even one that the check below rejects and
				// that starts no search.
				pageNum = 1;
				// Search, send, the no-enter flag, or an Enter or Search key event all trigger a
				// first-page search.
				if (actionId == EditorInfo.IME_FLAG_NO_ENTER_ACTION || actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
					String searchKey = etSearch.getText().toString().trim();
					new GetSearchConsultThread(false, searchKey).start();
					progressDialog.show();

					return true;
				}

				return false;
			}
		});

		ptrConsultantSearchList.setOnRefreshListener(this);
		// 监听 List item
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ConsultantUser con = (ConsultantUser) parent.getItemAtPosition(position);
				if (con != null && con.getUser() != null) {
					zhuge(con);

					Intent intent = new Intent(ConsultantSearchActivity.this, HomeActivity.class);
					intent.putExtra("userName", con.getUser().getUsername());
					startActivity(intent);
				}
			}

		});

		progressDialog = AppUtils.createDialog(this);

	}

	private class GetSearchConsultThread extends Thread {
		private boolean isLoad;
		private String searchKey;

		public GetSearchConsultThread(boolean isLoad, String searchKey) {
			this.isLoad = isLoad;
			this.searchKey = searchKey;
		}

		public void run() {
			if (NetUtils.checkNetworkConnection(ConsultantSearchActivity.this)) {
				// Only the exact string "true" sets test mode; any other stored value or none
				// clears it.
				if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isContentTester))) {
					isTest = true;
				} else {
					isTest = false;
				}
				// Reads pageNum when the thread runs, so the increment in onLoad must happen
				// before the thread starts.
				List<ConsultantUser> consults = WarmApplication.webInterface.getConsultantList(searchKey, pageNum,
						PAGE_SIZE, isTest);
				if (consults != null) {
					if (isLoad) {
						if (searchConsultList != null) {
							// Builds a new merged list instead of adding to the one the adapter
							// holds; e.g. 20 existing plus 20 returned gives 40 items on page 2.
							List<ConsultantUser> merged = new ArrayList<ConsultantUser>(searchConsultList);
							merged.addAll(consults);
							searchConsultList = merged;
						}
					} else {
						searchConsultList = consults;
					}
					handler.sendEmptyMessage(GET_CONSULT_SEARCH_SUCCESS);
				} else {
					// A null first page shows the no-data panel; a null loaded page rolls pageNum
					// back so the next pull asks for the same page, and sends no message.
					if (!isLoad) {
						handler.sendEmptyMessage(NO_DATE_RESULT);
					} else {
						pageNum--;
					}
				}
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message closes the progress dialog first, whichever code it carries.
			if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case GET_CONSULT_SEARCH_SUCCESS:
				llNoData.setVisibility(View.GONE);
				// The adapter is created on the first result and later only handed the new list
				// through setList.
				if (adapter == null) {
					adapter = new ConsultantSearchAdapter(searchConsultList, ConsultantSearchActivity.this);
					searchList.setAdapter(adapter);
				} else {
					adapter.setList(searchConsultList);
				}
				// A non-null but empty result still binds the adapter, then re-posts
				// NO_DATE_RESULT to show the empty panel.
				if (searchConsultList.size() == 0) {
					handler.sendEmptyMessage(NO_DATE_RESULT);
				}
				break;
			case NO_DATE_RESULT:
				llNoData.setVisibility(View.VISIBLE);
				tvNoData.setText(getString(R.string.forum_list_null));
				break;
			case 200:
				llNoData.setVisibility(View.VISIBLE);
				tvNoData.setText(getString(R.string.no_net));
				break;
			}
		};
	};

	private View.OnClickListener myClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSearchCancel:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onRefresh() {
		return true;
	}

	@Override
	public boolean onLoad() {
		// Loading reads the search text untrimmed and shows no progress dialog.
		pageNum++;
		String searchKey = etSearch.getText().toString();
		new GetSearchConsultThread(true, searchKey).start();
		return true;
	}

	@Override
	public void onLoadView(boolean isSuccess) {

	}

	@Override
	public void onRefreshView(boolean isSuccess) {

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Sends the "consultantListPushHome" event with the consultant's name; any exception,
	 * including from a missing consultant, is printed and swallowed so the tap still opens
	 * HomeActivity.
	 */
	private void zhuge(ConsultantUser consult) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("咨询师名称", consult.getConsultant().getName());
			AppUtils.zhugeCount("consultantListPushHome", obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
