/*
 * Shows a pull-to-refresh list of forum posts fetched 10 at a time through
 * WarmApplication.webInterface. The refresh control calls onRefresh or onLoad to fetch into
 * listPL, then onRefreshView or onLoadView to apply listPL to the list behind ForumListAdapter.
 * listPL is the only hand-off within each pair, so each view method must follow its fetch. A
 * refresh replaces the list with page 1, a load appends the next page, and a panel stands in for
 * the list on error, no data or no network.
 */
package com.renritor.warmapp.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.ForumDetailActivity;
import com.renritor.warmapp.adapter.ForumListAdapter;
import com.renritor.warmapp.entity.ForumDetail;
import com.renritor.warmapp.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛列表界面
 * 
 *
 */
@SuppressLint("NewApi")
public class ForumFragment extends Fragment implements PullToRefreshBase.OnRefreshListener {
	private Context context;
	private ForumListAdapter adapter;
	/**
	 * Backing list handed to the adapter; it is changed in place with clear and addAll and never
	 * reassigned.
	 */
	private List<ForumDetail> list = new ArrayList<ForumDetail>();
	/**
	 * Result of the latest fetch; null after a failed fetch, read by the matching view method.
	 */
	private List<ForumDetail> listPL;
	private ListView listView;
	private LinearLayout noDateLL;
	private TextView noDateText;
	private PullToRefreshListView pullListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();
		View v = inflater.inflate(R.layout.forum_list, null, false);
		pullListView = (PullToRefreshListView) v.findViewById(R.id.collect_list_view);
		noDateLL=(LinearLayout)v.findViewById(R.id.no_data_ll);
		noDateText=(TextView)v.findViewById(R.id.no_date_text);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();
		adapter = new ForumListAdapter(context, list);
		listView.setAdapter(adapter);
		pullListView.setRefreshing(false);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is set again on every resume, replacing the previous one.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ForumDetail fd=(ForumDetail) parent.getItemAtPosition(position);
				String url="";
				// Without a stored registName, the URL carries only the post id and app version.
				// Otherwise it also carries the stored prefix as puburl, the stored token appended
				// after & with no key name of its own, and the stored user name.
				if(!Util.isNotNull(Util.getMessage(WarmApplication.spf1, Constant.registName))){
					url=Constant.forumDetail+"?postId="+fd.getId()+"&versionName="+Util.getAppVersionName();
				}else{
					url=Constant.forumDetail+"?postId="+fd.getId()+"&puburl="+Util.getMessage(WarmApplication.spf1, Constant.prefix)+"&"+Util.getMessage(WarmApplication.spf1, Constant.token)+"&user="+Util.getMessage(WarmApplication.spf1, Constant.mUsername)+"&versionName="+Util.getAppVersionName();
				}
				Intent intent=new Intent(context, ForumDetailActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onRefresh() {
		// Fetches page 1 with 10 posts. Returns false when offline or when the
		// fetch returns null.
		boolean bol = false;
		if(Util.checkNetworkConnection(context)){
			listPL = WarmApplication.webInterface.getForumListByCode(null, 1, 10);
			if(listPL!=null){
				bol = true;
			}
		}
		return bol;
	}

	@Override
	public void onRefreshView(boolean message) {
		// Network state is checked again here instead of using onRefresh's result, so listPL is
		// only read when online.
		if (Util.checkNetworkConnection(context)) {
			// A null result shows the error text and an empty page shows no_data; both hide the
			// list behind the panel.
			if(listPL==null){
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(R.string.error));
			}else if(listPL.size()==0){
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(R.string.no_data));
			}else{
				noDateLL.setVisibility(View.GONE);
				pullListView.setVisibility(View.VISIBLE);
				// Refresh replaces rather than appends, so earlier pages are dropped; with 10
				// posts back, the next onLoad asks for page 2.
				list.clear();
				list.addAll(listPL);
				adapter.notifyDataSetChanged();
			}
		} else {
			// Offline with posts already shown, they stay and only a toast appears; with none, the
			// panel reports no network.
			if(list.size()==0){
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(R.string.no_net));
			}else{
				Util.makeText(context, context.getResources().getString(R.string.no_net));
			}
		}
	}

	@Override
	public boolean onLoad() {
		boolean bol = false;
		if(Util.checkNetworkConnection(context)){
			// The next page number follows from the posts loaded (10 per page); a short last page
			// means no more posts. With an empty list nothing is fetched.
			int size = list.size();
			if (size >= 1) {
				// For example, 20 loaded posts request page 20/10+1 = 3. With 23 loaded posts the
				// result is an empty list, which onLoadView reports as no more data.
				listPL = size % 10 == 0 ? WarmApplication.webInterface.getForumListByCode(null,
						size / 10 + 1, 10) : new ArrayList<ForumDetail>();
			}
			if(listPL!=null){
				bol = true;
			}
		}
		return bol;
	}

	@Override
	public void onLoadView(boolean message) {
		if (Util.checkNetworkConnection(context)) {
			// Errors here only toast, so the posts already shown stay on screen.
			if(listPL==null){
				Util.makeText(context, context.getResources().getString(R.string.error));
			}else if(listPL.size()==0){
				Util.makeText(context, context.getResources().getString(R.string.no_more_data));
			}else{
				list.addAll(listPL);
				// notify(list) is ForumListAdapter's overload taking the list, distinct from the
				// no-argument Object.notify().
				adapter.notify(list);
			}
			
		} else {
			Util.makeText(context, context.getResources().getString(R.string.no_net));
		}
	}

}
