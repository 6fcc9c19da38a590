/*
 * Shows two pull-to-refresh lists of Attention entries: one fetched with getAttentionList for the
 * stored user name, one fetched with getFansList. Two tab buttons switch between them. onCreate
 * wires the views and listeners, then calls changeTab, which shows the chosen list and asks it to
 * refresh when its backing list is still empty. onRefresh and onLoad fetch a page into
 * attentionListPL or fansListPL, and onRefreshView and onLoadView read that field to update the
 * shown list. All four branch on currentTab, so the other tab's button is disabled from the start
 * of a first fetch until onRefreshView re-enables it.
 */
package com.renritor.warmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.AttentionAdapter;
import com.renritor.warmapp.entity.Attention;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AttentionListActivity extends Activity implements
		PullToRefreshBase.OnRefreshListener, View.OnClickListener {

	private Context context;
	private LinearLayout backLL;
	private LinearLayout shareLL;
	private TextView centerTitle;
	private Button button1, button2;
	private View buttonLine1, buttonLine2;
	private LinearLayout noDateLL;
	private TextView noDateText;

	private PullToRefreshListView attentionPullListView;
	private ListView attentionListView;
	private AttentionAdapter attentionAdapter;

	private PullToRefreshListView fansPullListView;
	private ListView fansListView;
	private AttentionAdapter fansAdapter;

	/**
	 * 0 selects the attention list and 1 the fans list; every fetch and view callback acts on the
	 * list this value names at the time of the call.
	 */
	private int currentTab = 0;

	private String userName;
	/**
	 * Backing lists handed to the adapters in onCreate; they are filled in place with clear and
	 * addAll rather than reassigned, so the list object given to each adapter is the one that
	 * changes.
	 */
	private List<Attention> attentionList = new ArrayList<Attention>();
	/**
	 * Last page fetched for the attention tab: null means the request failed, and an empty list
	 * means the server returned no entries. The view callbacks tell these two cases apart.
	 */
	private List<Attention> attentionListPL;
	private List<Attention> fansList = new ArrayList<Attention>();
	private List<Attention> fansListPL;
	/**
	 * Page counters start at 1, and onRefresh resets them to 1, so after a refresh the next onLoad
	 * asks for page 2.
	 */
	private int attentionCurrentPage = 1;
	private int fansCurrentPage = 1;
	/**
	 * 列表长度
	 */
	private int count = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.my_attention);
		// Only the attention request uses this name; getFansList is called with no user argument.
		userName = FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		centerTitle = (TextView) findViewById(R.id.center_title);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		buttonLine1 = findViewById(R.id.button_line1);
		buttonLine2 = findViewById(R.id.button_line2);
		noDateLL = (LinearLayout) findViewById(R.id.no_data_ll);
		noDateText = (TextView) findViewById(R.id.no_date_text);
		
		attentionPullListView= (PullToRefreshListView) findViewById(R.id.attention_list_view);
		fansPullListView= (PullToRefreshListView) findViewById(R.id.fans_list_view);
		// Adapters and item-click listeners go on the inner ListView that the pull-to-refresh
		// wrapper returns.
		attentionListView = attentionPullListView.getRefreshableView();
		fansListView = fansPullListView.getRefreshableView();
				
		attentionAdapter = new AttentionAdapter(context, attentionList);
		fansAdapter = new AttentionAdapter(context, fansList);

		attentionListView.setAdapter(attentionAdapter);
		fansListView.setAdapter(fansAdapter);

		attentionPullListView.setOnRefreshListener(this);
		fansPullListView.setOnRefreshListener(this);

		backLL.setOnClickListener(this);
		shareLL.setVisibility(View.GONE);
		centerTitle.setText(getResources().getString(R.string.my_attention));

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);

		attentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is resolved through the parent view instead of by indexing
				// attentionList. Rows with no item give null and are ignored.
				Attention f = (Attention) parent.getItemAtPosition(position);
				if (f != null) {
					AppUtils.goToHomeActivity(context, f.getUserName());
				}
			}
		});
		fansListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Attention f = (Attention) parent.getItemAtPosition(position);
				if (f != null) {
					AppUtils.goToHomeActivity(context, f.getUserName());
				}
			}
		});
		// currentTab starts at 0, so the first screen shows the attention list and triggers its
		// first load while it is empty.
		changeTab(currentTab);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
			case R.id.button1:
				currentTab = 0;
				changeTab(currentTab);
				break;
			case R.id.button2:
				currentTab = 1;
				changeTab(currentTab);
				break;
		}
	}

	private void changeTab(int tab) {
		switch (tab) {
		case 0:
			// The selected tab's button is disabled, so tapping it again does nothing.
			button1.setEnabled(false);
			button2.setEnabled(true);
			button1.setTextColor(getResources().getColor(R.color.main_color));
			buttonLine1.setVisibility(View.VISIBLE);
			button2.setTextColor(getResources().getColor(R.color.button_text_nomal));
			buttonLine2.setVisibility(View.GONE);
			attentionPullListView.setVisibility(View.VISIBLE);
			fansPullListView.setVisibility(View.GONE);
			// Only a tab with no rows yet is fetched here, so switching back to a filled tab shows
			// its old rows without a new request. The other button stays disabled until
			// onRefreshView re-enables it, which keeps currentTab fixed while the fetch is
			// pending.
			if (attentionList.size() == 0) {
				button2.setEnabled(false);
				attentionPullListView.setRefreshing(false);
			}
			break;
		case 1:
			button2.setEnabled(false);
			button1.setEnabled(true);
			button2.setTextColor(getResources().getColor(R.color.main_color));
			buttonLine2.setVisibility(View.VISIBLE);
			button1.setTextColor(getResources().getColor(R.color.button_text_nomal));
			buttonLine1.setVisibility(View.GONE);
			attentionPullListView.setVisibility(View.GONE);
			fansPullListView.setVisibility(View.VISIBLE);
			if (fansList.size() == 0) {
				button1.setEnabled(false);
				fansPullListView.setRefreshing(false);
			}
			break;

		default:
			break;
		}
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
	public boolean onRefresh() {
		// With no network, it returns before touching the page counter or the PL field.
		// onRefreshView checks the network again and so never reads the stale field in that case.
		if (!NetUtils.checkNetworkConnection(context)) {
			return false;
		} else {
			if (currentTab == 0) {
				attentionCurrentPage = 1;
				attentionListPL = WarmApplication.webInterface.getAttentionList(userName, attentionCurrentPage, count);
				// An empty list still counts as success; onRefreshView shows the no-data text for
				// it.
				return attentionListPL != null;
			} else {
				// In this branch the attention button is locked for every fans refresh, not just
				// the first one.
				button1.setEnabled(false);
				fansCurrentPage = 1;
				fansListPL = WarmApplication.webInterface.getFansList(fansCurrentPage, count);
				return fansListPL != null;
			}
		}
	}

	@Override
	public void onRefreshView(boolean result) {
		if (currentTab == 0) {
			// Re-enables the tab button disabled by changeTab or onRefresh, whatever the result
			// was.
			button2.setEnabled(true);
			// The network is checked again here instead of relying on result. With a connection,
			// null shows the error panel, an empty page shows the no-data text, and otherwise the
			// rows are replaced with the fresh first page.
			if (NetUtils.checkNetworkConnection(context)) {
				if (attentionListPL == null) {
					noDateLL.setVisibility(View.VISIBLE);
					attentionPullListView.setVisibility(View.GONE);
					noDateText.setText(getResources().getString(R.string.error));
				} else if (attentionListPL.size() == 0) {
					noDateLL.setVisibility(View.VISIBLE);
					attentionPullListView.setVisibility(View.GONE);
					noDateText.setText(getResources().getString(R.string.forum_list_null));
				} else {
					noDateLL.setVisibility(View.GONE);
					attentionPullListView.setVisibility(View.VISIBLE);
					attentionList.clear();
					attentionList.addAll(attentionListPL);
					attentionAdapter.notifyDataSetChanged();
				}
			} else {
				// Offline, the panel is shown only if there are no rows yet. Otherwise a toast
				// appears and the existing rows stay on screen.
				if(attentionList.size() == 0){
					noDateLL.setVisibility(View.VISIBLE);
					attentionPullListView.setVisibility(View.GONE);
					noDateText.setText(getResources().getString(R.string.no_net));
				} else {
					StringUtils.makeText(context, getResources()
							.getString(R.string.no_net));
				}
			}
		}else{
			// The fans branch follows the same steps against fansListPL, fansList and fansAdapter.
			button1.setEnabled(true);
			if (NetUtils.checkNetworkConnection(context)) {
				if (fansListPL == null) {
					noDateLL.setVisibility(View.VISIBLE);
					fansPullListView.setVisibility(View.GONE);
					noDateText.setText(getResources().getString(R.string.error));
				} else if (fansListPL.size() == 0) {
					noDateLL.setVisibility(View.VISIBLE);
					fansPullListView.setVisibility(View.GONE);
					noDateText.setText(getResources().getString(R.string.forum_list_null));
				} else {
					// noDateLL is shared by both tabs and is hidden again only by a successful
					// refresh.
					noDateLL.setVisibility(View.GONE);
					fansPullListView.setVisibility(View.VISIBLE);
					fansList.clear();
					fansList.addAll(fansListPL);
					fansAdapter.notifyDataSetChanged();
				}
			} else {
				if(fansList.size() == 0){
					noDateLL.setVisibility(View.VISIBLE);
					fansPullListView.setVisibility(View.GONE);
					noDateText.setText(getResources().getString(R.string.no_net));
				} else {
					StringUtils.makeText(context, getResources()
							.getString(R.string.no_net));
				}
			}
		}
	}

	/**
	 * The page number is advanced before the request and is rolled back when the result is null,
	 * so the failed page is asked for again. An empty page leaves it advanced.
	 */
	@Override
	public boolean onLoad() {
		if (!NetUtils.checkNetworkConnection(context)) {
			return false;
		} else {
			if (currentTab == 0) {
				// Example: after a refresh the counter is 1, and this raises it to 2. If page 2
				// comes back null, it drops back to 1, so the next load requests page 2 again.
				// Without a network, the counter is not changed.
				attentionCurrentPage++;
				attentionListPL = WarmApplication.webInterface.getAttentionList(userName, attentionCurrentPage, count);
				if (attentionListPL == null) {
					attentionCurrentPage--;
				}
				return attentionListPL != null;
			} else {
				// The fans counter follows the same increment-and-roll-back steps as the attention
				// counter.
				fansCurrentPage++;
				fansListPL = WarmApplication.webInterface.getFansList(fansCurrentPage, count);
				if (fansListPL == null) {
					fansCurrentPage--;
				}
				return fansListPL != null;
			}
		}
	}

	@Override
	public void onLoadView(boolean result) {
		if (currentTab == 0) {
			if (NetUtils.checkNetworkConnection(context)) {
				if (attentionListPL == null) {
					StringUtils.makeText(context, getResources()
							.getString(R.string.error));
				} else if (attentionListPL.size() == 0) {
					StringUtils.makeText(context, getResources()
							.getString(R.string.no_more_data));
				} else {
					// New rows are appended after the existing ones, unlike onRefreshView, which
					// replaces them.
					attentionList.addAll(attentionListPL);
					attentionAdapter.notify(attentionList);
				}
			} else {
				// Offline, a load only shows a toast; the list and the page counter stay as they
				// were.
				StringUtils.makeText(context, getResources().getString(
						R.string.no_net));
			}
		}else{
			if (NetUtils.checkNetworkConnection(context)) {
				if (fansListPL == null) {
					StringUtils.makeText(context, getResources()
							.getString(R.string.error));
				} else if (fansListPL.size() == 0) {
					StringUtils.makeText(context, getResources()
							.getString(R.string.no_more_data));
				} else {
					// Same append as the attention branch, using fansList and fansAdapter.
					fansList.addAll(fansListPL);
					fansAdapter.notify(fansList);
				}
			} else {
				StringUtils.makeText(context, getResources().getString(
						R.string.no_net));
			}
		}
	}
}
