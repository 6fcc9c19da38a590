/*
 * Shows a pull-to-refresh list that begins with one row per interest category and, after a
 * refresh, a title row followed by a page of open dreams, with a header whose two buttons open the
 * dream description screen in voice or text mode. initView wires the listeners and starts two
 * background threads: one calls getServiceAds, the other loads interests and posts message 1 or 2
 * to handler. On the UI thread, handler turns those interests into rows in list1 or shows the
 * no-network panel. Fetching and display are split: onRefresh and onLoad fill listPL, then
 * onRefreshView and onLoadView copy it into list, the adapter's backing list.
 */
package com.renritor.warmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.OpenDreamAdapter;
import com.renritor.warmapp.dialog.AlertMessageDialog;
import com.renritor.warmapp.dialog.ExplainDreamNeedKnowDialog;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.entity.Interest;
import com.renritor.warmapp.entity.UserFlag;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChoiceDreamTypeActivity extends Activity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {
	private Context context;
	private TextView centerTitle;
	private LinearLayout backLL, imLL, voiceLL, shareLL;
	private List<Interest> interestList;
	/**
	 * list backs the adapter; list1 holds the interest rows built by getInterestListSuccess and is
	 * copied to the top of list on every refresh; listPL holds the latest page fetched by
	 * onRefresh or onLoad.
	 */
	private List<DreamService> list = new ArrayList<DreamService>(), listPL, list1 = new ArrayList<DreamService>();
	private PullToRefreshListView pullListView;
	private ListView listView;
	private OpenDreamAdapter adapter;
	private LinearLayout headLayout, noDataLL;
	private TextView noDataText;
	private Button reLoadButton;
	/**
	 * currentPage is reset to 1 on refresh and incremented before each load; count is the page
	 * size sent to getOpenDreamList.
	 */
	private int currentPage = 1, count = 10;
	/**
	 * Set by the header buttons to voice or im and passed on as the type extra.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.choice_dream_type);
		initView();
		initData();
	}

	private void initView() {
		pullListView = (PullToRefreshListView) findViewById(R.id.list_view);
		headLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.layout_dream_head, null);

		// The header and adapter are attached to this inner ListView, not to the pull wrapper.
		listView = pullListView.getRefreshableView();
		centerTitle = (TextView) findViewById(R.id.center_title);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		shareLL = (LinearLayout) findViewById(R.id.share_LL);
		// imLL and voiceLL live in the inflated header, so they are looked up in headLayout rather
		// than in the activity layout.
		imLL = (LinearLayout) headLayout.findViewById(R.id.im_ll);
		voiceLL = (LinearLayout) headLayout.findViewById(R.id.voice_ll);
		noDataLL = (LinearLayout) findViewById(R.id.no_data_ll);
		noDataText = (TextView) findViewById(R.id.no_date_text);
		reLoadButton = (Button) findViewById(R.id.reLoad_button);
		pullListView.setOnRefreshListener(this);
		reLoadButton.setOnClickListener(this);
		backLL.setOnClickListener(this);
		imLL.setOnClickListener(this);
		voiceLL.setOnClickListener(this);
		// Both loads start here, before initData creates the adapter; interest rows reach the
		// screen only through list1 at the next onRefreshView.
		getDreamPrice();
		getInterestList();
	}

	private void initData() {
		centerTitle.setText("\u6696\u00b7\u89e3\u68a6");
		shareLL.setVisibility(View.GONE);
		// The adapter is built over the same list instance that onRefreshView and onLoadView
		// mutate in place, so clearing and adding to list changes what it shows.
		adapter = new OpenDreamAdapter(context, list, true);
		listView.setAdapter(adapter);
		// The header is added without data, so getItemAtPosition returns null for its position and
		// the click listener ignores it.
		listView.addHeaderView(headLayout);
		setListViewItemClick();
	}

	/**
	 * Message codes posted by getInterestListRunnable and dispatched in handler.
	 */
	private final int getInterestListSuccess = 1;
	private final int getInterestNoNet = 2;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.voice_ll:
			type = "voice";
			// Each header button logs an analytics event with an empty property object before
			// opening the description screen.
			AppUtils.zhugeCount("audioDreamClick",  new JSONObject());
			goToDescriptionDreamActivity(type);
			break;
		case R.id.im_ll:
			type = "im";
			AppUtils.zhugeCount("textDreamClick",  new JSONObject());
			goToDescriptionDreamActivity(type);
			break;
		case R.id.reLoad_button:
			// Reload restarts both background loads only when connected; otherwise it shows a
			// toast and leaves the no-data panel as it is.
			if (!NetUtils.checkNetworkConnection(context)) {
				StringUtils.makeText(context,
						getResources().getString(R.string.no_net));
				return;
			} else {
				getDreamPrice();
				getInterestList();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on a new thread started by getDreamPrice and calls getServiceAds only when a connection
	 * is present; nothing is posted back to handler.
	 */
	Runnable getServiceAdsrRunnable = new Runnable() {
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				WarmApplication.webInterface.getServiceAds();
			}
		}
	};

	private void getDreamPrice() {
		new Thread(getServiceAdsrRunnable).start();
	}

	private void getInterestList() {
		new Thread(getInterestListRunnable).start();
	}
	/**
	 * Calls getInterestList with arguments 1 and 20 and always posts exactly one message, code 1
	 * when connected and 2 otherwise; the interests themselves are handed over through the
	 * interestList field, which handler reads.
	 */
	Runnable getInterestListRunnable = new Runnable() {
		public void run() {
			if (NetUtils.checkNetworkConnection(context)) {
				interestList = WarmApplication.webInterface.getInterestList(1, 20);
				handler.sendEmptyMessage(getInterestListSuccess);
			} else {
				handler.sendEmptyMessage(getInterestNoNet);
			}
		}
	};

	private void goToDescriptionDreamActivity(String type) {
		Intent intent = new Intent(context, DescriptionDreamActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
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

	/**
	 * Item 点击事件
	 */
	private void setListViewItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DreamService rl = (DreamService) parent
						.getItemAtPosition(position);
				if (null != rl) {
					// Rows with an interest are category entries from list1 and route by interest
					// code; rows without one are open dreams, opened only when
					// StringUtils.isNotNull accepts their create time.
					if(rl.getInterest()!=null){
						if (Constant.interestDecompression.equals(rl.getInterest().getCode())) {
							goToDecompressionListActivity();
						}else if (Constant.interestDream.equals(rl.getInterest().getCode())) {
							// Users flagged as consultants in the spf1 preferences get a notice
							// dialog instead of the dream flow.
							if("true".equals(
									FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant))){
								new AlertMessageDialog(context, R.style.shareDialog, context
										.getResources().getString(R.string.consultant_can_not_dream),
										context.getResources().getString(R.string.i_know_la)).show();
							}else{
								goToDreamActivity();
							}
						}else if (Constant.interestTest.equals(rl.getInterest().getCode())) {
							goToTestListActivity();
						}
					}else{
						if (StringUtils.isNotNull(rl.getCreateTime())) {
							goToOpenDreamDetailActivity(rl);
						}
					}
					
				}

			}

		});
	}

	private void goToDecompressionListActivity() {
		AppUtils.zhugeCount("reliefAudioClick",new JSONObject());
		MobclickAgent.onEvent(context, "decomperssionItemClick");
		Intent intent = new Intent(context, DecompressionListActivity.class);
		startActivity(intent);
	}

	private void goToTestListActivity() {
		if(!AppUtils.isLogin()){
			AppUtils.goToLogin(context);
		}else{
			MobclickAgent.onEvent(context, "dreamTestClick");
			Intent intent = new Intent(context, TestListActivity.class);
			startActivity(intent);
		}
	}

	private void goToDreamActivity() {
		AppUtils.zhugeCount("dreamClick",new JSONObject());
		MobclickAgent.onEvent(context, "dreamItemClick");
		// Three-way gate: no stored registName sends the user to login; nickname, sex and age all
		// present lead to the notice check; otherwise the profile screen opens, prefilled with the
		// nickname when one exists.
		String token = FileUtils.getMessage(WarmApplication.spf1, Constant.registName);
		if(!StringUtils.isNotNull(token)){
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		}else if (StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName)) &&
                StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.sex))  &&
                StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.age))){
			showDreamNeedKnow();
		}else{
			Intent intent = new Intent(context, NickNameActivity.class);
			if(StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName))){
				intent.putExtra("nickName", FileUtils.getMessage(WarmApplication.spf1, Constant.nickName));
			}
			startActivity(intent);
		}
	}

	private void goToOpenDreamDetailActivity(DreamService rl) {
		Intent intent = new Intent(context, OpenDreamDetailActivity.class);
		intent.putExtra("id", rl.getId());
		startActivity(intent);
	}

	/**
	 * Created with the activity, so handleMessage runs on the UI thread, where the view updates in
	 * getInterestListSuccess and getInterestListFiled are allowed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case getInterestListSuccess:
				getInterestListSuccess();
				break;
			case getInterestNoNet:
				getInterestListFiled();
				break;
			case 100:// 服务器异常
				StringUtils.makeText(context,
						getResources().getString(R.string.error));
				break;
			case 200:// 没有网络
				StringUtils.makeText(context,
						getResources().getString(R.string.no_net));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Appends one DreamService per interest to list1; the rows become visible only when
	 * onRefreshView copies list1 into list.
	 */
	private void getInterestListSuccess() {
		for (Interest interest : interestList) {
			DreamService rl = new DreamService();
			rl.setInterest(interest);
			list1.add(rl);
		}
		pullListView.setRefreshing(false);
	}

	private void showDreamNeedKnow(){
		// The flag is looked up in the local database by the username stored in spf1.
		UserFlag uf = WarmApplication.dbManager.findUserFlagByUserName( FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername));
		// A flag of 1 means the notice was already accepted. Otherwise the dialog is shown, and
		// the dream wizard opens only if it is dismissed with isOk.
		if (uf != null && uf.getExplainDreamNeedKnow() == 1) {
			Intent intent = new Intent(context, DescriptionDreamActivity.class);
			startActivity(intent);
		}else{
			final ExplainDreamNeedKnowDialog eDialog = new ExplainDreamNeedKnowDialog(context, R.style.shareDialog, true);
			eDialog.show();
			eDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                	if(eDialog.isOk()){
                		Intent intent = new Intent(context, DescriptionDreamActivity.class);
        				startActivity(intent);
                	}
                	
                }
            });
		}
	}
	
	/**
	 * Builds the title row placed between the interest rows and the open dreams; it carries only
	 * content, no interest.
	 */
	private DreamService getDreamTextItem(){
		DreamService dl = new DreamService();
		dl.setContent(context.getResources().getString(R.string.dream_square_title));
		return dl;
	}
	
	/**
	 * Handles message 2 by hiding the whole list and showing the no-network panel, from which
	 * reLoad_button retries.
	 */
	private void getInterestListFiled(){
		pullListView.setVisibility(View.GONE);
		noDataLL.setVisibility(View.VISIBLE);
		noDataText.setText(context.getResources().getString(R.string.no_net));
	}

	@Override
	public boolean onRefresh() {
		// Fetches page 1 of open dreams into listPL and returns true only for a non-null result;
		// the views are left to onRefreshView.
		boolean isRrefreshSuccess = false;
		if (NetUtils.checkNetworkConnection(context)) {
			currentPage = 1;
			listPL = WarmApplication.webInterface.getOpenDreamList(currentPage, count);
			if (null != listPL) {
				isRrefreshSuccess = true;
			}
		}
		return isRrefreshSuccess;
	}
	@Override
	public void onRefreshView(boolean isRrefreshSuccess) {
		if (NetUtils.checkNetworkConnection(context)) {
			// Rebuilds list from scratch: interest rows first, then, only for a non-empty page,
			// the title row and the dreams. For example, 3 interests and 10 dreams give 14 rows.
			// When offline nothing changes.
			list.clear();
			list.addAll(list1);
			if (null != listPL && listPL.size() != 0) {
				list.add(getDreamTextItem());
				list.addAll(listPL);
			}
			adapter.setList(list);
			noDataLL.setVisibility(View.GONE);
			pullListView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onLoad() {
		boolean isLoadSuccess = false;
		if (NetUtils.checkNetworkConnection(context)) {
			// The page advances before the request, so loads after a refresh ask for page 2, 3 and
			// so on.
			currentPage = currentPage + 1;
			listPL = WarmApplication.webInterface.getOpenDreamList(currentPage,
					count);
			if (null != listPL) {
				isLoadSuccess = true;
			}
		}
		return isLoadSuccess;
	}

	@Override
	public void onLoadView(boolean isLoadSuccess) {
		if (!NetUtils.checkNetworkConnection(context)) {
			return;
		}
		// A null listPL means the request failed, an empty one means no more pages, and otherwise
		// the page is appended to list.
		if (null == listPL) {
			StringUtils.makeText(context,
					context.getResources().getString(R.string.error));
		} else if (listPL.size() != 0) {
			list.addAll(listPL);
			adapter.notify(list);
		} else {
			StringUtils.makeText(context,
					context.getResources().getString(R.string.no_more_data));
		}
	}

}
