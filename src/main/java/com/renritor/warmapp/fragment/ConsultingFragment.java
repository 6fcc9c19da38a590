/*
 * Shows a two-tab list of experts (tab 0) and consultants (tab 1) inside a pull-to-refresh view,
 * with a fallback panel for no data or no network. Pulling down calls onRefresh and pulling up
 * calls onLoad. Each fetches a page for the current tab into a holding field: listPL for
 * consultants, or expertDataList for experts after wrapping. The matching onRefreshView or
 * onLoadView call then passes that result, directly or through expertView, to the Handler, which
 * updates the adapters and the panel. Tab switches, a reload button, a one-shot flag read in
 * onResume and a broadcast all start a refresh by putting the pull view into its refreshing state.
 */
package com.renritor.warmapp.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.HomeActivity;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.MyHomeActivity;
import com.renritor.warmapp.adapter.ConsultantSearchAdapter;
import com.renritor.warmapp.entity.ConsultantUser;
import com.renritor.warmapp.entity.httpEntity.ConsultantExpert;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.wight.ListTitleButton;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 专家与咨询师列表
 */
@SuppressLint("NewApi")
public class ConsultingFragment extends Fragment implements PullToRefreshBase.OnRefreshListener, View.OnClickListener {

	private PullToRefreshListView pullListView;

	private LinearLayout noDateLL;

	private TextView noDateText;

	private Button reLoadButton;

	private ListView listView;

	private ConsultantSearchAdapter adapter;

	/**
	 * The last consultant page fetched, written by getConsultList and read by the Handler; null
	 * means the fetch failed.
	 */
	private List<ConsultantUser> listPL;

	/**
	 * Backs the consultant adapter; a refresh replaces its contents and a load appends to them.
	 */
	private List<ConsultantUser> list = new ArrayList<ConsultantUser>();

	/**
	 * One-based page index for consultants; a refresh resets it to 1.
	 */
	private int currentPage = 1;

	/**
	 * Page size used for consultant requests.
	 */
	private int count = 10;

	/**
	 * Starts empty, so the keyword-dependent branches in the Handler take the non-search path
	 * unless it is changed.
	 */
	private String keyWord = "";

	private static final int UPDATE_CONSULT_REFRESH_LIST = 1;
	
	private MyReceiver receiver;
	
	private Context context;
	
	private boolean isTest = false;  //测试标志
	
	private ListTitleButton ltbListSelect;
	
	private static final int DEFAULT_TAB = 1;//默认选中的tab
	
	private int currentTagPage = 0;  //当前页   0 为专家,1 为咨询师
	
	/**
	 * Handler message codes; code 200, used when there is no network, is handled by the same
	 * switch.
	 */
	private static final int UPDATE_CONSULT_LOAD_LIST = 2;

	private static final int NO_DATA_RESULT = 4;
	
	private static final int UPDATE_CONSULT_EXPERT_LIST = 3;
	
	private static final int NO_DATA_ERROR = 5;
	
	private static final int PAGE_SIZE = 10;
	
	private ConsultantSearchAdapter expertAdapter;
	
	/**
	 * Backs the expert adapter; expertView either replaces this reference with a fresh page or
	 * appends to it.
	 */
	private List<ConsultantUser> expertList = new ArrayList<ConsultantUser>();
	
	/**
	 * One-based page index for experts, advanced by onLoad and reset by onRefresh on either tab.
	 */
	private int pageNum = 1;
	
	/**
	 * The last expert page wrapped as ConsultantUser items; null means the fetch failed.
	 */
	private List<ConsultantUser> expertDataList;

	private final static int NO_MORE_DATA = 6;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The hosting activity is cached here and used for the adapters, toasts, resources and
		// receiver registration.
		context = getActivity();
		View convertView = inflater.inflate(R.layout.consulting_fragment,
				null, false);
		pullListView = (PullToRefreshListView) convertView.findViewById(R.id.collect_list_view);
		noDateLL = (LinearLayout) convertView.findViewById(R.id.no_data_ll);
		noDateText = (TextView) convertView.findViewById(R.id.no_date_text);
		reLoadButton=(Button) convertView.findViewById(R.id.reLoad_button);
		ltbListSelect = (ListTitleButton) convertView.findViewById(R.id.ltbListSelect);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();
		adapter = new ConsultantSearchAdapter(context, list);
		listView.setAdapter(adapter);
		reLoadButton.setOnClickListener(this);

		
		// Reads the content-tester flag before the first request.
		getIsTest();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WLOG.d("item click");
				// Consultant rows carry a user and open HomeActivity for that username; expert
				// rows carry only an expert. A row with neither does nothing.
				if (parent.getItemAtPosition(position) instanceof ConsultantUser) {
					ConsultantUser item = (ConsultantUser) parent
							.getItemAtPosition(position);
					if (item != null) {
						if (item.getUser() != null) {
							if (item.getConsultant() != null) {
								zhuge(item.getConsultant().getName());
							}
							Intent intent = new Intent(context,
									HomeActivity.class);
							intent.putExtra("userName", item.getUser()
									.getUsername());
							startActivity(intent);
						} else if (item.getExpert() != null) {
							ConsultantExpert experts = item.getExpert();
							zhuge(experts.getName());
							// If the expert's username matches the username stored in preferences,
							// the row is the viewer's own, so MyHomeActivity opens instead of a
							// public home page.
							if (StringUtils.isNotNull(experts.getUsername())
									&& experts.getUsername().equals(
											FileUtils.getMessage(
													WarmApplication.spf1,
													Constant.mUsername))) {
								Intent intent = new Intent(context,
										MyHomeActivity.class);
								startActivity(intent);
							} else {
								AppUtils.goToHomeActivity(context,
										experts.getUsername());
							}
						}
					}
				}

			}
		});
		//专家按钮
		ltbListSelect.setButtonText(0, "专家");
		ltbListSelect.setButtonText(1, "咨询师");
		ltbListSelect.setOnButtonSelectListener(new ListTitleButton.OnButtonSelectListener() {
			
			@Override
			public void onClick(int selectIndex) {
				changeTag(selectIndex);
			}
		});
		
		// Registered against the activity context here and unregistered in onDestroy, so it
		// listens for the refresh action for the fragment's whole life.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.reFrashConsultantList);
		context.registerReceiver(receiver, filter);
		// Index 1 selects the consultant tab at start, matching the convention of currentTagPage.
		ltbListSelect.setSelectButton(DEFAULT_TAB);

		return convertView;
	}

	/**
	 * Records an analytics event carrying the tapped name; any exception is printed and swallowed,
	 * so a tracking failure never stops the navigation that follows.
	 */
	private void zhuge(String nickName) {
		try {
			JSONObject superProperties = new JSONObject();
			superProperties.put("咨询师名称", nickName);
			AppUtils.zhugeCount("consultantListPushHome", superProperties);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 切换标签
	 */
	private void changeTag(int selectIndex) {
		// The two branches differ only in which adapter they attach, each created lazily. Either
		// way the list scrolls to the top and a refresh starts, so every tab switch reloads page 1
		// of that tab.
		currentTagPage = selectIndex;
		if (selectIndex==0) {
			if (expertAdapter==null) {
				expertAdapter = new ConsultantSearchAdapter(expertList, context);
			}
			listView.setAdapter(expertAdapter);
			pullListView.onRefreshComplete();
			listView.setSelection(0);
			pullListView.setCurrentMode(1);
			pullListView.setRefreshing(false);
		}else {
			if (adapter==null) {
				adapter = new ConsultantSearchAdapter(context, list);
			}
			listView.setAdapter(adapter);
			pullListView.onRefreshComplete();
			listView.setSelection(0);
			pullListView.setCurrentMode(1);
			pullListView.setRefreshing(false);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is reset to an empty string once read, so one "true" written by another screen
		// causes exactly one refresh.
		String isRefrash = FileUtils.getMessage(WarmApplication.spf1, Constant.isRefrashConsultantList);
		if ("true".equals(isRefrash)) {
			pullListView.setCurrentMode(1);
			pullListView.setRefreshing(false);
			FileUtils.addMessage(WarmApplication.spf1, Constant.isRefrashConsultantList, "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reLoad_button:
			// Starts a refresh of whichever tab is current after the no-data panel was shown.
			pullListView.setCurrentMode(1);
			pullListView.setRefreshing(false);
			break;
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both null checks cover a fragment destroyed before onCreateView registered the receiver.
		if (receiver!=null && context!=null) {
			context.unregisterReceiver(receiver);
		}
	}

	/**
	 * 获取咨询师列表
	 * 
	 */
	private void getConsultList(boolean isMore) {
		// The tester flag is read again on every request, so a change in preferences applies to
		// the next page fetched.
		getIsTest();
		if (isMore == false) {
			if (NetUtils.checkNetworkConnection(context)) {
				currentPage = 1;
				listPL = WarmApplication.webInterface.getConsultantList(keyWord, currentPage, count, isTest);
			} else {
				// Without a network nothing is fetched and listPL keeps its previous value; code
				// 200 shows the no-network panel.
				handler.sendEmptyMessage(200);
			}
		} else {
			if (NetUtils.checkNetworkConnection(context)) {
				// currentPage goes back when the fetch fails (null) and stays advanced on an empty page.
				currentPage += 1;
				IndexActiviy.bbsMaxPageNum = currentPage;
				listPL = WarmApplication.webInterface.getConsultantList(keyWord, currentPage, count, isTest);
				if (listPL == null) {
					currentPage -= 1;
				}
			} else {
				handler.sendEmptyMessage(200);
			}
		}
	}
	
	/**
	 * Each case updates views and lists, so the Handler must run on the main thread. As declared
	 * with no Looper argument, it binds to the thread that creates the fragment.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// 刷新
			case UPDATE_CONSULT_REFRESH_LIST:
				// Consultant results are applied only while the consultant tab is current; with a
				// network and tab 0 current, a finished consultant refresh changes nothing.
				if (NetUtils.checkNetworkConnection(context)) {
					if (currentTagPage == 1) {
						if (listPL == null) { // 提示连接服务器异常， 请重新刷新
							if (StringUtils.isNotNull(keyWord)) {
								list.clear();
							}
							noDateLL.setVisibility(View.VISIBLE);
							pullListView.setVisibility(View.GONE);
							noDateText.setText(context.getResources().getString(
									R.string.error));
							break;
						} else if (listPL.size() == 0) { // 暂无消息
							if (StringUtils.isNotNull(keyWord)) {
								list.clear();
								adapter.notifyDataSetChanged();
							}
							noDateLL.setVisibility(View.VISIBLE);
							pullListView.setVisibility(View.GONE);
							if (StringUtils.isNotNull(keyWord)) {
								noDateText.setText(context.getResources()
										.getString(R.string.no_consultant_search));
							} else {
								noDateText.setText(context.getResources()
										.getString(R.string.no_data));
							}
							break;
						} else {
							noDateLL.setVisibility(View.GONE);
							pullListView.setVisibility(View.VISIBLE);
							list.clear();
							list.addAll(listPL);
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					// When offline, a list that already has rows stays on screen and only a toast
					// is shown; an empty list falls back to the no-network panel.
					if (list.size() == 0) {
						noDateLL.setVisibility(View.VISIBLE);
						pullListView.setVisibility(View.GONE);
						noDateText.setText(context.getResources().getString(
								R.string.no_net));
					} else {
						noDateLL.setVisibility(View.GONE);
						pullListView.setVisibility(View.VISIBLE);
						StringUtils.makeText(context, context.getResources()
								.getString(R.string.no_net));
					}
				}
				break;
				// 加载
			case UPDATE_CONSULT_LOAD_LIST:
				// Failure and an empty page both leave the current rows in place and only show a
				// toast; the empty case means the end of the list.
				if (NetUtils.checkNetworkConnection(context)) {
					if (listPL == null) { // 提示连接服务器异常， 请重新刷新
						StringUtils.makeText(context,
								context.getResources().getString(R.string.error));
					} else if (listPL.size() == 0) { // 没有更多信息了
						StringUtils.makeText(context, context.getResources().getString(R.string.no_more_data));
					} else {
						list.addAll(listPL);
						adapter.notify(list);
					}
				} else {
					noDateLL.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
					StringUtils.makeText(context,
							context.getResources().getString(R.string.no_net));
				}
				break;
			// Both a refresh and a load arrive here; expertView has already replaced or extended
			// expertList, so the adapter only needs the current list.
			case UPDATE_CONSULT_EXPERT_LIST:
				noDateLL.setVisibility(View.GONE);
				pullListView.setVisibility(View.VISIBLE);
				boolean isMore = (Boolean) msg.obj;
				if (expertAdapter==null) {
					expertAdapter = new ConsultantSearchAdapter(expertList, context);
					listView.setAdapter(expertAdapter);
				}else {
					
					expertAdapter.setList(expertList);
				}
				
				break;
			// Sent when a refresh of the expert tab returns an empty page.
			case NO_DATA_RESULT:
				WLOG.d("NO Data result");
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(
						R.string.forum_list_null));
				break;
			// A duration of 0 is Toast.LENGTH_SHORT.
			case NO_MORE_DATA:
				Toast.makeText(context, getResources().getString(R.string.no_more_data), 0)
						.show();
				break;
			// Shown when an expert refresh fails (null result); a failed expert load sends
			// nothing.
			case NO_DATA_ERROR:
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(
						R.string.no_net));
				break;
			// Sent from either fetch method when no network is present; it shows the same text as
			// NO_DATA_ERROR.
			case 200:
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(
						R.string.no_net));
				break;
			}
		}
	};
	
	
	//获取专家列表
	private void getConsultExpertList(){
		// Fetches the page in pageNum; with no network, expertDataList keeps its previous value.
		if (NetUtils.checkNetworkConnection(context)) {
			getIsTest();
			List<ConsultantExpert> experts = WarmApplication.webInterface.getExpertList(pageNum, PAGE_SIZE,isTest);
			expertDataList = getConsultantUserByExpert(experts);
		}else {
			handler.sendEmptyMessage(200);
		}
	}
	
	
	/**
	 * 转换专家列表
	 * @param experts
	 * @return
	 */
	private List<ConsultantUser> getConsultantUserByExpert(List<ConsultantExpert> experts) {
		// Null input stays null so expertView can tell a failure apart from an empty page. For
		// example, 3 experts give 3 items that each hold only an expert, which sends their clicks
		// down the expert branch of the item listener.
		List<ConsultantUser> result = null;
		if (experts!=null) {
			result = new ArrayList<ConsultantUser>();
			for(ConsultantExpert expert : experts){
				ConsultantUser user = new ConsultantUser();
				user.setExpert(expert);
				result.add(user);
			}
		}
		return result;
	}

	// 专家列表处理 ，包括刷新以及加载更多
	private void expertView(boolean isLoadAndRefresh) {
		
		// isLoadAndRefresh is true for a load-more and false for a refresh. On the consultant tab
		// nothing happens, because the Handler's consultant cases cover that tab.
		if (currentTagPage == 1) {
			return;
		}
		
		// Empty page: a load shows the no-more-data toast, a refresh shows the no-data panel. Null
		// page: only a refresh reports an error.
		if (expertDataList!=null) {
			
			if (expertDataList.size()==0 ) {
				if (isLoadAndRefresh) {
					handler.sendEmptyMessage(NO_MORE_DATA);
				}else {
					handler.sendEmptyMessage(NO_DATA_RESULT);
				}
				
			}else {
				if (isLoadAndRefresh){
					if (expertList!=null) {
						expertList.addAll(expertDataList);
					}
				} else {
					// A refresh takes over the fetched list as the new backing list, and later
					// loads append to it.
					expertList = expertDataList;
				}
				Message msg = new Message();
				msg.what = UPDATE_CONSULT_EXPERT_LIST;
				msg.obj = isLoadAndRefresh;
				handler.sendMessage(msg);
			}
			
		}else {
			if (!isLoadAndRefresh) {
				handler.sendEmptyMessage(NO_DATA_ERROR);
			}
		}
	}
	
	/**
	 * Only the exact string "true" turns test mode on; a missing or other value turns it off.
	 */
	private void getIsTest() {
		String isContentTester = FileUtils.getMessage(WarmApplication.spf1, Constant.isContentTester);
		if ("true".equals(isContentTester)) {
			isTest = true;
		} else {
			isTest = false;
		}
	}

	// 下拉刷新
	@Override
	public boolean onRefresh() {
		// Returns true when the expert tab was fetched, matching the isExpert parameter of
		// onRefreshView.
		boolean isExpert = true;
		pageNum = 1;
		if (currentTagPage==1) {
			getConsultList(false);
			isExpert = false;
		}else {
			getConsultExpertList();
		}
		return isExpert;
	}

	@Override
	public void onRefreshView(boolean isExpert) {
		if (!isExpert) {
			if (currentTagPage == 1) {
				handler.sendEmptyMessage(UPDATE_CONSULT_REFRESH_LIST);
			}
		}else {
			expertView(false);
		}
	}

	// 上拉更多
	@Override
	public boolean onLoad() {
		// Advances pageNum before fetching; an expert page that comes back empty or null does not
		// move it back.
		boolean isExpert = true;
		pageNum += 1;
		if (currentTagPage==1) {
			getConsultList(true);
			isExpert = false;
		}else {
			getConsultExpertList();
		}
		
		return isExpert;
	}

	@Override
	public void onLoadView(boolean isExpert) {
		if (!isExpert) {
			if (currentTagPage==1) {
				handler.sendEmptyMessage(UPDATE_CONSULT_LOAD_LIST);
			}
		}else {
			expertView(true);
		}
	}
	
	/**
	 * 接收广播类
	 * 
	 */
	private class MyReceiver extends BroadcastReceiver{
		/**
		 * Acts only while the list is visible, so a broadcast arriving while the no-data panel is
		 * shown is ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Constant.reFrashConsultantList)){
				if (pullListView!=null && pullListView.getVisibility()==View.VISIBLE &&listView!=null) {
					if (!listView.isStackFromBottom()) {
						listView.setStackFromBottom(true);
					}
					// Leaves stack-from-bottom off whatever its prior state, then puts the list
					// into its refreshing state, as the other refresh triggers do.
					listView.setStackFromBottom(false);
					pullListView.setCurrentMode(1);
					pullListView.setRefreshing(false);
				}
			}
		}
	}
}
