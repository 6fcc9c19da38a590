/*
 * Lists decompression audio items page by page in a pull-to-refresh list and opens the detail
 * screen for a tapped item. onCreate starts the playback and download services, then asks the list
 * to refresh. The pull library calls onRefresh or onLoad to fetch a page into listPL, then
 * onRefreshView or onLoadView to apply it: a refresh replaces list, a load appends to it. list
 * backs the adapter, and each item's playing mark is recomputed from the stored playing id
 * whenever list changes and on every resume.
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

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.adapter.DecompressionAdapter;
import com.renritor.warmapp.entity.Decompression;
import com.renritor.warmapp.service.DownLoadAudioService;
import com.renritor.warmapp.service.PlayDecompressionService;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 减压诊所列表页面，有上拉加载和下拉刷新功能
 * */
public class DecompressionListActivity extends Activity implements PullToRefreshBase.OnRefreshListener, View.OnClickListener{

	private Context context;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private DecompressionAdapter adapter;
	/**
	 * listPL holds only the most recent page and is null after a failed fetch; list is the
	 * accumulated data the adapter shows.
	 */
	private List<Decompression> listPL,list=new ArrayList<Decompression>();
	private LinearLayout backLL,shareLL;
	private TextView centerTitle,noDateText;
	private LinearLayout noDateLL;
	/**
	 * One-based page number; a refresh resets it to 1 and each load raises it by one.
	 */
	private int currentPage=1;
	private int count=10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// Both services are started here, so they are running to receive the play and download
		// broadcasts sent from the detail screen.
		startService(new Intent(context,PlayDecompressionService.class));
		startService(new Intent(context,DownLoadAudioService.class));
		setContentView(R.layout.decompression_list);
		shareLL=(LinearLayout) findViewById(R.id.share_LL);
		shareLL.setVisibility(View.GONE);
		pullListView=(PullToRefreshListView) findViewById(R.id.decompression_list_view);
		noDateLL=(LinearLayout) findViewById(R.id.no_data_ll);
		noDateText=(TextView) findViewById(R.id.no_date_text);
		backLL=(LinearLayout) findViewById(R.id.back_ll);
		centerTitle=(TextView) findViewById(R.id.center_title);
		centerTitle.setText(getResources().getString(R.string.decompression_list_title));
		pullListView.setOnRefreshListener(this);
		backLL.setOnClickListener(this);
		listView=pullListView.getRefreshableView();
		listPL=new ArrayList<Decompression>();
		adapter=new DecompressionAdapter(context, list);
		listView.setAdapter(adapter);
		pullListView.setRefreshing(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped item is passed serialized in a bundle under dp, the same key the
				// detail screen reads.
				Decompression dp=(Decompression) parent.getItemAtPosition(position);
				if(dp!=null){
					Intent intent=new Intent(DecompressionListActivity.this,DecompressionDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("dp", dp);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
				
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back_ll:
			finish();
			break;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// Resuming after the detail screen recomputes which item is marked playing, since playback
		// may have changed there.
		checkIsPlaying();
		if(adapter!=null){
			adapter.notify(list);
		}
	}
	
	private void checkIsPlaying(){
		// With no stored id, id stays 0, so no item is marked unless one has id 0; otherwise the
		// items whose id matches are marked and all others are cleared.
		String str=FileUtils.getMessage(WarmApplication.spf1, Constant.playing_id);
		long id=0;
		if(StringUtils.isNotNull(str)){
			 id=Long.parseLong(str);
		}
		for(Decompression dp:list){
			if(dp.getId()==id){
				dp.setPlay(true);
			}else{
				dp.setPlay(false);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	@Override
	public boolean onRefresh() {
		if(NetUtils.checkNetworkConnection(context)){
			currentPage=1;
			listPL=WarmApplication.webInterface.getDecompressionList(currentPage, count);
			if(listPL!=null){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	@Override
	public void onRefreshView(boolean isRefresh) {
		// The network is checked again here: with no network, an empty list shows the no-network
		// panel, while a filled list keeps its items and only shows a toast.
		if(NetUtils.checkNetworkConnection(context)){
			// A null page means the fetch failed and shows the error panel; an empty page shows
			// the no-data panel; any other page replaces list.
			if(listPL==null){
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(getResources().getString(R.string.error));
			}else{
				if(listPL.size()==0){
					noDateLL.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
					noDateText.setText(getResources().getString(R.string.no_data));
				}else{
					noDateLL.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
					list.clear();
					list.addAll(listPL);
					checkIsPlaying();
					adapter.notifyDataSetChanged();
				}
			}
		}else{
			if (list.size()==0) {
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(getResources().getString(R.string.no_net));
			} else {
				StringUtils.makeText(context, getResources().getString(R.string.no_net));
			}
		}
		
	}
	@Override
	public boolean onLoad() {
		if(NetUtils.checkNetworkConnection(context)){
			// The page number is raised before the fetch and stays raised whatever the fetch
			// returns.
			currentPage=currentPage+1;
			listPL=WarmApplication.webInterface.getDecompressionList(currentPage, count);
			if(listPL!=null){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	@Override
	public void onLoadView(boolean isLoad) {
		if(NetUtils.checkNetworkConnection(context)){
			// A failed fetch shows an error toast and an empty page a no-more-data toast; any
			// other page is appended to list.
			if(listPL==null){
				StringUtils.makeText(context, getResources().getString(R.string.error));
			}else{
				if(listPL.size()==0){
					StringUtils.makeText(context, getResources().getString(R.string.no_more_data));
				}else{
					list.addAll(listPL);
					checkIsPlaying();
					adapter.notify(list);
				}
			}
		}else{
			StringUtils.makeText(context, getResources().getString(R.string.no_net));
		}
	}
	
}
