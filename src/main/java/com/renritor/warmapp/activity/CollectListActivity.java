/*
 * Shows the user's collected relax items in a pull-to-refresh list and opens a detail screen for a
 * tapped item. onCreate sizes images from the screen width, wires the list, adapter and back
 * button, then calls setRefreshing(false). Fetching and display are split: onRefresh and onLoad
 * fill listPL from getCollectList, and onRefreshView and onLoadView read listPL to update list,
 * which the adapter shares, or the no-data panel. Loading more is keyed on the collect id of the
 * last item rather than on a page number.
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
import com.renritor.warmapp.adapter.CollectListAdapter;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.RelaxItem;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CollectListActivity extends Activity implements PullToRefreshBase.OnRefreshListener, View.OnClickListener {
	private Context context;
	private CollectListAdapter adapter;
	private int imageHeight;
	private int titleHeight;
	private List<RelaxItem> listPL;
	private List<RelaxItem> list = new ArrayList<RelaxItem>();
	private PullToRefreshListView pullListView;
	private ListView listView;
	private LinearLayout sharell, noDateLL,backLL;
	private TextView noDateText,centerTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.collect_lists);
		// Image height is 60% of screen width and the title strip 20% of that; a 1080-pixel-wide
		// screen gives 648 and 129 after truncation.
		int screenWidth = (Integer)SystemUtils.getWidthAndHeight(context).get(0);
		imageHeight = (int) (screenWidth * 0.6);
		titleHeight = (int) (imageHeight * 0.2);
		
		sharell = (LinearLayout) findViewById(R.id.share_LL);
		sharell.setVisibility(View.GONE);
		pullListView =  (PullToRefreshListView) findViewById(R.id.collect_list_view);
		noDateLL = (LinearLayout) findViewById(R.id.no_data_ll);
		noDateText = (TextView) findViewById(R.id.no_date_text);
		backLL = (LinearLayout) findViewById(R.id.back_ll);
		centerTitle = (TextView) findViewById(R.id.center_title);
		centerTitle.setText(getResources().getString(R.string.collect_title));
		pullListView.setOnRefreshListener(this);
		backLL.setOnClickListener(this);
		
		listView = pullListView.getRefreshableView();
		listPL = new ArrayList<RelaxItem>();
		// The adapter gets list by reference, so list must be changed in place, never replaced.
		adapter = new CollectListAdapter(context, list, imageHeight, titleHeight, pullListView,noDateLL, noDateText);
		listView.setAdapter(adapter);
		
		pullListView.setRefreshing(false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				RelaxItem rl = (RelaxItem) parent
						.getItemAtPosition(position);
				if (null != rl) {
					// detailUrl plus id and the stored token forms the URL, prefixed with BASE_URL
					// unless it starts with Constant.http; for detailUrl /a.html and id 5 that is
					// BASE_URL + /a.html?id=5& + token. Without a detailUrl, content is the URL
					// under the same prefix rule.
					String url = "";
					if (StringUtils.isNotNull(rl.getDetailUrl())) {
			            url = rl.getDetailUrl()+"?id="+rl.getId()+"&"+FileUtils.getMessage(WarmApplication.spf1, Constant.token);
			            if(!rl.getDetailUrl().startsWith(Constant.http)){
			            	url = WebImplement.BASE_URL+rl.getDetailUrl()+"?id="+rl.getId()+"&"+FileUtils.getMessage(WarmApplication.spf1, Constant.token);
			            }
			        } else {
			        	url = rl.getContent();
			        	if(!rl.getContent().startsWith(Constant.http)){
			            	url = WebImplement.BASE_URL+rl.getContent();
			            }
			        }
					Intent intent = new Intent(CollectListActivity.this,
							CollectDetailActivity.class);
					intent.putExtra("url", url);
					Bundle bundle = new Bundle();
					// The whole item travels as a Serializable in a nested bundle under ri, next
					// to the url extra.
					bundle.putSerializable("ri", rl);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_ll:
				finish();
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
		boolean isRrefreshSuccess = false;
		if (NetUtils.checkNetworkConnection(context)) {
			// Refresh always asks for 10 items and passes 0 where onLoad passes the last item's
			// collect id.
			listPL = WarmApplication.webInterface.getCollectList(10, 0);
			if (null != listPL) {
				isRrefreshSuccess = true;
			}
		}
		return isRrefreshSuccess;
	}

	@Override
	public void onRefreshView(boolean isRrefreshSuccess) {
		if (NetUtils.checkNetworkConnection(context)) {
			// Null shows the error text, empty shows the no-data text, and only a non-empty result
			// replaces the contents of list.
			if (null == listPL) {
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(getResources()
						.getString(R.string.error));
			} else if (listPL.size() == 0) {
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(getResources()
						.getString(R.string.no_data));
			} else {
				noDateLL.setVisibility(View.GONE);
				pullListView.setVisibility(View.VISIBLE);
				list.clear();
				list.addAll(listPL);
				adapter.notifyDataSetChanged();
			}
		}else{
			// Offline with nothing shown yet brings up the no-network panel; with items already
			// shown, they stay and only a toast appears.
			if(list.size() == 0){
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(getResources().getString(
						R.string.no_net));
				return;
			}else{
				StringUtils.makeText(context, getResources().getString(
						R.string.no_net));
			}
		}
	}

	@Override
	public boolean onLoad() {
		boolean isLoadSuccess = false;
		if (NetUtils.checkNetworkConnection(context)) {
			int dataZie = list.size();
			if (dataZie >= 1) {
				// The last item's collect id is the cursor, so items ending at id 42 lead to
				// getCollectList(10, 42); collectId must parse as an int.
				String collectId = list.get(dataZie-1).getCollectId();
				listPL = WarmApplication.webInterface.getCollectList(
						10,Integer.parseInt(collectId));
			}
			if (null != listPL) {
				isLoadSuccess = true;
			}
		}
		return isLoadSuccess;
	}

	@Override
	public void onLoadView(boolean isLoadSuccess) {
		if (NetUtils.checkNetworkConnection(context)) {
			if (null == listPL) {
				StringUtils.makeText(context, getResources().getString(
						R.string.error));
			} else if (listPL.size() != 0) {
				// Appends rather than replaces, so repeated loads grow list; an empty page means
				// the end.
				list.addAll(listPL);
				adapter.notify(list);
			} else {
				StringUtils.makeText(context, getResources().getString(
						R.string.no_more_data));
			}
		} else {
			StringUtils.makeText(context, getResources().getString(
					R.string.no_net));
		}
	}

}
