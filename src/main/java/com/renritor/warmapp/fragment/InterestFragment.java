/*
 * Shows a paged list of interest entries under a rotating banner, with pull-to-refresh and
 * scroll-to-bottom load-more. Network calls run on new plain threads started from the Runnable
 * fields; these store results in shared fields such as bannerList and list1, then post a message
 * code to the handler, which updates the views on the main thread. Refresh resets currentPage to 1
 * and load-more raises it, and the list runnable picks the refresh or load-more message by
 * checking whether currentPage is 1. A broadcast with the refresh action and the reload button
 * both start a refresh, and onDestroy stops the banner loop and unregisters the receiver.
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
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.BannerDetailActivity;
import com.renritor.warmapp.activity.DecompressionListActivity;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.activity.LoginActivity;
import com.renritor.warmapp.activity.NickNameActivity;
import com.renritor.warmapp.activity.TestListActivity;
import com.renritor.warmapp.adapter.ImageAdapter;
import com.renritor.warmapp.adapter.InterestAdapter;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.dialog.GetCouponDialog2;
import com.renritor.warmapp.dialog.GetCouponDialog3;
import com.renritor.warmapp.dialog.GetCouponFinishDialog;
import com.renritor.warmapp.dialog.GetCouponSuccessDialog;
import com.renritor.warmapp.entity.httpEntity.Banner;
import com.renritor.warmapp.entity.Interest;
import com.renritor.warmapp.entity.UserFlag;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.renritor.warmapp.wight.MyListView;
import com.renritor.warmapp.wight.MyListView.MyOnItemClickListener;
import com.renritor.warmapp.wight.PullToRefreshLayout;
import com.renritor.warmapp.wight.PullToRefreshLayout.OnRefreshListener;
import com.renritor.warmapp.wight.PullableScrollView;
import com.renritor.warmapp.wight.PullableScrollView.OnScrollToBottomListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类的用途：兴趣页面
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class InterestFragment extends Fragment implements OnClickListener {

	private Context context;

	private MyListView listView;  //兴趣列表

	// Backing data for the list adapter; refresh replaces its contents in place and load-more
	// appends to it.
	private List<Interest> list = new ArrayList<Interest>();
	// Latest page from getInterestList, written on a worker thread and read by the handler; null
	// is treated as a failed request.
	private List<Interest> list1;   
	private List<Banner> bannerList;  // 广告图

	private CustomProgressDialog p;
	// Page number sent to the server, starting at 1; failed load-more steps it back so the next
	// attempt asks for the same page again.
	private int currentPage = 1;
	// Banner page index; auto-rotation advances it modulo the banner count, and manual swipes
	// overwrite it through MSG_PAGE_CHANGED.
	private int currentItem = 0;  // 偏移量
	// Page size; a page with exactly this many entries enables load-more, and a shorter page is
	// taken as the last one.
	private int count = 10;     
	// Gates autoLoad on reaching the bottom; it is cleared while a load-more is running so
	// repeated bottom events do not start extra requests.
	private boolean canLoadMore = false;  

	private ViewPager viewPager;  
	private LinearLayout viewPagePointLL;  
	// One image view per banner, filled in the bannerSuccess case; its size also drives the dot
	// index in onPageSelected.
	private ArrayList<ImageView> views = new ArrayList<ImageView>(); 
	private LayoutInflater inflater;    

	private LinearLayout noDateLL;
	private TextView noDateText;

	private PullToRefreshLayout layout;   // 布局

	private PullableScrollView scrollView;
	private LinearLayout noDataLL1; // 无网络
	private TextView noDataText1;
	private Button reLoadButton1;

	private final int MSG_UPDATE_IMAGE = 1;  // 图片轮播
	private final int MSG_PAGE_CHANGED = 2;  //page更改
	// Five seconds between automatic banner advances.
	private final long MSG_DELAY = 5000;    
	// Message codes handled by the handler; 100 (generic error) and 200 (no network) are used as
	// literal numbers instead.
	private final int getCouponSuccess = 3;  //成功获得coupon
	private final int interestReFreshSuccess = 6;  // 兴趣列表刷新成功
	private final int interestLoadMoreSuccess = 7;  // 兴趣列表加载更多成功
	private final int interestNoNet = 8;  //无网络
	private final int bannerSuccess = 9;  // banner列表成功

	private MyReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = this.getActivity();
		p = AppUtils.createDialog(context);
		this.inflater = inflater;
		View v =  inflater.inflate(R.layout.interest, null, false);
		viewPager = (ViewPager) v.findViewById(R.id.viewPager);
		viewPagePointLL = (LinearLayout)v.findViewById(R.id.view_page_point_ll);
		layout = (PullToRefreshLayout) v.findViewById(R.id.refresh_view); // 总的view
		scrollView = (PullableScrollView) v.findViewById(R.id.scroll_view);
		noDataLL1 = (LinearLayout)v.findViewById(R.id.no_data_ll1);  // 无网络布局
		noDataText1 = (TextView)v.findViewById(R.id.no_date_text1);
		reLoadButton1 = (Button)v.findViewById(R.id.reLoad_button1);

		layout.setOnRefreshListener(new MyListener());  // 监听
		reLoadButton1.setOnClickListener(this);  // 重新加载
		LayoutParams lp = viewPager.getLayoutParams();
		// Banner height is 60% of the first value from getWidthAndHeight, e.g. 1080 gives 648.
		lp.height = (int) (((Integer)SystemUtils.getWidthAndHeight(context).get(0))*0.6);
		viewPager.setLayoutParams(lp);

		listView = (MyListView) v.findViewById(R.id.interest_list_view);
		noDateLL = (LinearLayout)v.findViewById(R.id.no_data_ll);
		noDateText = (TextView)v.findViewById(R.id.no_date_text);

		scrollView.setOnScrollToBottomLintener(new OnScrollToBottomListener() {

			@Override
			public void onScrollBottomListener(boolean isBottom) {
				// Only when the last page was full; otherwise reaching the bottom does nothing.
				if(canLoadMore){
					layout.autoLoad();
				}
			}
		});   // 加载更多



		/**
		 * 初次进来判断网络
		 */
		if(!NetUtils.checkNetworkConnection(context)){ 
			// Without network the refresh area is swapped for the reload panel, though autoRefresh
			// below still runs and will report the failure.
			layout.setVisibility(View.GONE);
			noDataLL1.setVisibility(View.VISIBLE);
		}else{
			// Banners are fetched only while no banner list has been loaded into this fragment
			// instance.
			if(bannerList == null){  // 判断bannerList是否有值。有值就是之前从网络拿到的数据
				new Thread(getBannerRunnable).start();
				// 获取Service广告
				new Thread(getServiceAdsrRunnable).start();
			}	
		}

		// Registered on the Activity context; onDestroy unregisters it with the same context.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.reFrashInterestList);
		context.registerReceiver(receiver, filter);
		// Starts the first load through MyListener.onRefresh, which fetches page 1.
		layout.autoRefresh();
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reLoad_button1:
			// Reload retries only with a connection; it restores the refresh area, refreshes the
			// list and fetches banners if none arrived before.
			if(!NetUtils.checkNetworkConnection(context)){
				StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
			}else{
				layout.setVisibility(View.VISIBLE);
				noDataLL1.setVisibility(View.GONE);
				layout.autoRefresh();
				if(bannerList == null){  // 判断bannerList是否有值。有值就是之前从网络拿到的数据
					new Thread(getBannerRunnable).start();
					// 获取Service广告
					new Thread(getServiceAdsrRunnable).start();
				}	
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the banner loop so the handler stops re-posting itself; context is nulled
		// afterwards so the handler branches that check it skip UI work.
		handler.removeMessages(MSG_UPDATE_IMAGE);
		if(receiver != null  && context != null){
			context.unregisterReceiver(receiver);
		}
		context = null;
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refresh requests from elsewhere hide the dream count view and pull page 1 again.
			if(intent.getAction().equals(Constant.reFrashInterestList)){
				IndexActiviy.dreamCountTV.setVisibility(View.GONE);
				layout.autoRefresh();
			}
		}
	}
	
	class MyListener implements OnRefreshListener{
		
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			IndexActiviy.dreamCountTV.setVisibility(View.GONE);
			// 下拉刷新操作 第一页开始
			if(context != null){
				// Page 1 makes the list runnable send interestReFreshSuccess.
				currentPage = 1;
				new Thread(getInterestListRunnable).start();
			}

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			if(context != null){
				// Blocks further bottom-triggered loads until the handler decides from the
				// returned page size.
				canLoadMore = false;
				currentPage = currentPage + 1;
				new Thread(getInterestListRunnable).start();
			}			
		}

	}

	public class MyOnPageChangeListener implements OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// 获得当前选中项
			int a = position%views.size();
			for (int i = 0; i < views.size(); i++) {
				Button currentBt = (Button) viewPagePointLL.getChildAt(i);
				if(currentBt != null){
					// 将当前对应位置的按钮设为选中样式
					if (i == a) {
						currentBt.setBackgroundResource(R.drawable.banner_point_selected);
					} else {
						currentBt.setBackgroundResource(R.drawable.banner_point_nomal);
					}
				}
			}
			// Passes the position to the handler so the next automatic advance continues from the
			// page the user swiped to.
			handler.sendMessage(handler.obtainMessage(MSG_PAGE_CHANGED,position,0)); 
		}

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				// With 3 banners and currentItem 2, this gives 3 % 3 = 0, wrapping back to the
				// first page before it is shown and the next tick is queued.
				currentItem++;
				if(bannerList != null){	
					currentItem = currentItem%bannerList.size();
				}
				viewPager.setCurrentItem(currentItem);
				handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
						MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:    
				currentItem = msg.arg1;
				break;
			case 100:
				StringUtils.makeText(context, getResources().getString(R.string.error));
				break;
			case 200:
				p.dismiss();
				if(context != null){
					StringUtils.makeText(context, context.getResources().getString(R.string.no_net));
				}
				break;
			// Maps the server's result string to a dialog: "200", "502", "503" and "501" each open
			// their own dialog, and any other value or null shows the error text.
			case getCouponSuccess:  
				p.dismiss();
				String str = (String) msg.obj;
				if(str != null){
					if("200".equals(str)){
						if(context != null){
							new GetCouponSuccessDialog(context,R.style.shareDialog).show();
						}
					}else if("502".equals(str)){
						if(context != null){
							new GetCouponDialog2(context,R.style.shareDialog).show();
						}
					}else if("503".equals(str)){
						if(context != null){
							new GetCouponDialog3(context,R.style.shareDialog).show();
						}
					}
					else if("501".equals(str)){
						if(context != null){
							new GetCouponFinishDialog(context,R.style.shareDialog).show();
						}
					}
					else if(context != null){
						StringUtils.makeText(context, context.getResources().getString(R.string.error));
					}
				}else if(context != null){
					StringUtils.makeText(context, context.getResources().getString(R.string.error));
				}
				break;
			case interestReFreshSuccess:		
				if(context != null){
					// A null page means the request failed: refresh ends with failure state 1 and
					// the error text is shown; an empty page shows the no-interest text.
					if(list1 != null){	
						layout.refreshFinish(0);
						int size = list1.size();
						if(size == 0){
							canLoadMore = false;
							noDateLL.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							noDateText.setText(context.getResources().getString(R.string.no_interest_list));
						}else{
							listView.setOnItemClickListener(new MyOnItemClickListener() {
								
								@Override
								public void onItemClick(ViewGroup parent, View view, int position,
										Object adapter) {
									// The position indexes the shared list, which matches the
									// adapter because both refresh and load-more rebuild the
									// adapter on it.
									Interest in = list.get(position);
									if(in != null){
										if(in.getCode().equals(Constant.interestDecompression)){  // 减压 
											MobclickAgent.onEvent(context, "decomperssionItemClick");
											Intent intent = new Intent(context, DecompressionListActivity.class);
											startActivity(intent);
										}else if(in.getCode().equals(Constant.interestDream)){ // 圆梦
											MobclickAgent.onEvent(context, "dreamItemClick");
											// Dream entries need a stored registName, otherwise
											// LoginActivity opens; with nickname, sex and age all
											// stored a coupon request starts behind the progress
											// dialog, otherwise NickNameActivity opens, prefilled
											// with any stored nickname.
											if(StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1,Constant.registName))){
												if(StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1,Constant.nickName)) && StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1,Constant.sex)) && StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1,Constant.age))){
													p.show();
													new Thread(getCouponRunnable).start();	
												}else{
													Intent intent = new Intent(context, NickNameActivity.class);
													if(StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1,Constant.nickName))){
														intent.putExtra("nickName", FileUtils.getMessage(WarmApplication.spf1,Constant.nickName));
													}
													startActivity(intent);
												}
												
											}else{
												Intent intent = new Intent(context, LoginActivity.class);
												startActivity(intent);
											}
										}else if(in.getCode().equals(Constant.interestTest)){  //测试
											MobclickAgent.onEvent(context, "testItemClick ");
											// Test entries follow the same login and profile
											// checks as dream entries, but open TestListActivity
											// instead of requesting a coupon.
											if(StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1,Constant.registName))){
												if(StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1,Constant.nickName)) && StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1,Constant.sex)) && StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1,Constant.age))){
													Intent intent = new Intent(context, TestListActivity.class);
													startActivity(intent);
												}else{
													Intent intent = new Intent(context, NickNameActivity.class);
													if(StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1,Constant.nickName))){
														intent.putExtra("nickName", FileUtils.getMessage(WarmApplication.spf1,Constant.nickName));
													}
													startActivity(intent);
												}
											}else{
												Intent intent = new Intent(context, LoginActivity.class);
												startActivity(intent);
											}
										}
									}
								}
							});
							noDateLL.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							// Refresh replaces the earlier pages rather than appending to them.
							list.clear();
							list.addAll(list1);
							listView.setAdapter(new InterestAdapter(context,list));
							// With count 10, a 10-item page allows loading page 2, while a 7-item
							// page ends paging.
							if(size == count){
								canLoadMore = true;
							}else{
								canLoadMore = false;
							}
						}
					}else{
						layout.refreshFinish(1);
						canLoadMore = false;
						noDateLL.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						noDateText.setText(context.getResources().getString(R.string.error));
					}
				}
				break;
			case interestLoadMoreSuccess:		
				if(context != null){
					// Set first so a failed load (null page) leaves load-more enabled for a retry
					// on the same page.
					canLoadMore = true;
					if(list1 != null){
						layout.loadmoreFinish(0);
						if(list1.size() == 0){
							canLoadMore = false;
						}else{
							list.addAll(list1);
							listView.setAdapter(new InterestAdapter(context, list));
							if(list1.size() == count){
								canLoadMore = true;
							}else{
								canLoadMore = false;
							}
						}
					}else{
						// Undoes the increment from onLoadMore so the retry asks for the same
						// page.
						currentPage = currentPage - 1;
						layout.loadmoreFinish(1);
					}
				}
				break;  
			case interestNoNet:
				// No network: page 1 means a refresh was running; otherwise the load-more
				// increment is undone before finishing with failure state 1.
				if(currentPage == 1){
					layout.refreshFinish(1);
				}else{
					currentPage = currentPage - 1;
					layout.loadmoreFinish(1);
				}
				break;  
			case bannerSuccess:
				// Builds one clickable image per banner, the adapter, and a row of indicator dots
				// with the first one selected.
				if(bannerList.size() > 0){
					if(context != null){
						for (Banner bd : bannerList) {
							ImageView view = (ImageView)inflater.inflate(R.layout.view_page_item, null);
							ImageLoader.getInstance().displayImage("http://host.example"+bd.getImg(), view);
							view.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Any banner click opens the banner at currentItem modulo the
									// count, i.e. the page being shown.
									int a = currentItem%bannerList.size();
									Intent intent = new Intent(context, BannerDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("banner", (Serializable)bannerList.get(a));
									intent.putExtra("bundle", bundle);
									startActivity(intent);
								}
							});

							views.add(view);
						}
						viewPager.setAdapter(new ImageAdapter(views));
						// The page listener and auto-rotation are set up only with more than one
						// banner, so a single banner stays still.
						if(bannerList.size() > 1){
							viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
						}
						for (int i = 0; i < bannerList.size(); i++) {
							Button bt = new Button(context);
							// Dots are 15 by 15 pixels with 5-pixel side margins.
							LinearLayout.LayoutParams btlp = new LinearLayout.LayoutParams(15,15);
							btlp.setMargins(5, 0, 5, 0);
							bt.setLayoutParams(btlp);
							if(i == 0){
								bt.setBackgroundResource(R.drawable.banner_point_selected); 
							}else{
								bt.setBackgroundResource(R.drawable.banner_point_nomal);
							}
							viewPagePointLL.addView(bt);
						}
						if(bannerList.size() > 1){
							handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
									MSG_DELAY);  // 开始自动轮播
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获得广告图线程
	 */
	Runnable getBannerRunnable = new Runnable() {

		@Override
		public void run() {
			// Posts bannerSuccess only when the server returned a list; on failure or no network
			// nothing is sent and bannerList stays null.
			if(NetUtils.checkNetworkConnection(context)){
				bannerList = WarmApplication.webInterface.getDreamBanners();
				if(bannerList != null){
					handler.sendEmptyMessage(bannerSuccess);  // 发送成功	
				}
			}
		}
	};

	/**
	 * 获得优惠券线程
	 */
	Runnable getCouponRunnable = new Runnable() {

		@Override
		public void run() {
			if(NetUtils.checkNetworkConnection(context)){
				String str = WarmApplication.webInterface
						.getCoupon("taste","dream");
				// 记录用户领取优惠券的时间
				UserFlag uf = WarmApplication.dbManager.findUserFlagByUserName(FileUtils.getMessage(WarmApplication.spf1,Constant.mUsername));
				if(uf == null){
					UserFlag uf1 = new UserFlag();
					uf1.setUserName(FileUtils.getMessage(WarmApplication.spf1,Constant.mUsername));
					uf1.setGetCouponTime(System.currentTimeMillis());
					WarmApplication.dbManager.addUserFlag(uf1);
				}else{
					uf.setGetCouponTime(System.currentTimeMillis());
					WarmApplication.dbManager.updateUserFlag(uf);
				}

				Message msg = new Message();
				msg.what = getCouponSuccess;
				msg.obj = str;
				handler.sendMessage(msg);  // 发送成功	
			}else{
				handler.sendEmptyMessage(200);
			}
		}
	};

	/**
	 * 获得兴趣列表
	 */
	Runnable getInterestListRunnable = new Runnable() {

		@Override
		public void run() {
			if(NetUtils.checkNetworkConnection(context)){
				// The page number read here decides which message is sent, so refresh and
				// load-more share this runnable.
				list1 = WarmApplication.webInterface.getInterestList(currentPage,count);
				if(currentPage == 1){
					handler.sendEmptyMessage(interestReFreshSuccess);  // 发送成功	
				}else{
					handler.sendEmptyMessage(interestLoadMoreSuccess);  // 发送成功
				}		
			}else{
				handler.sendEmptyMessage(interestNoNet);
			}
		}
	};

	/**
	 * 获得Service广告线程
	 */
	Runnable getServiceAdsrRunnable = new Runnable() {

		@Override
		public void run() {
			if(NetUtils.checkNetworkConnection(context)){
				// The returned value is not kept here; the call is made only when a connection
				// exists.
				WarmApplication.webInterface.getServiceAds();	
			}
		}
	};
}
