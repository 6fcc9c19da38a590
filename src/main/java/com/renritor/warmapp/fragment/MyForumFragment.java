/*
 * Shows a paged list of forum posts written by one user: the signed-in user when the "isMine"
 * argument is true, otherwise the user named by the "userName" argument. Loading runs through the
 * pull-to-refresh callbacks in pairs. onRefresh or onLoad fetches a page of up to 10 posts into
 * the shared field listPL. onRefreshView or onLoadView then reads listPL to replace or extend the
 * backing list, or to switch to the empty-state panel. Tapping a row opens ForumDetailActivity
 * with a detail URL built from the post id.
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
import com.renritor.warmapp.adapter.MyForumListAdapter;
import com.renritor.warmapp.entity.ForumDetail;
import com.renritor.warmapp.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class MyForumFragment extends Fragment implements PullToRefreshBase.OnRefreshListener {

	private PullToRefreshListView pullListView;
	private ListView listView;
	private LinearLayout noDateLL;
	private TextView noDateText;

	private Context context;
	private boolean isMine = false;

	private String userName;

	/**
	 * Backing list shared with the adapter; it is only changed in place (clear, addAll), so the
	 * adapter keeps seeing the same instance.
	 */
	private List<ForumDetail> list = new ArrayList<ForumDetail>();
	private MyForumListAdapter adapter;
	/**
	 * Last page fetched by onRefresh or onLoad, read afterwards by the matching view callback;
	 * null means the request failed or was not made.
	 */
	private List<ForumDetail> listPL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();

		// With no arguments, isMine stays false and userName stays null.
		Bundle bundle = getArguments();
		if (bundle != null) {
			isMine = bundle.getBoolean("isMine");
			if (isMine) {
				userName = Util.getMessage(WarmApplication.spf1,
						Constant.mUsername);
			} else {
				userName = bundle.getString("userName");
			}
		}

		View v = inflater.inflate(R.layout.my_forum_list, null, false);
		pullListView = (PullToRefreshListView) v
				.findViewById(R.id.collect_list_view);
		noDateLL = (LinearLayout) v.findViewById(R.id.no_data_ll);
		noDateText = (TextView) v.findViewById(R.id.no_date_text);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();
		adapter = new MyForumListAdapter(context, list, pullListView, noDateLL, noDateText, Constant.replyTypePost);
		listView.setAdapter(adapter);
		pullListView.setRefreshing(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				ForumDetail fd = (ForumDetail) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(context, ForumDetailActivity.class);
				// When a registered name is stored, the URL also carries the stored token value,
				// prefix, user name and app version; otherwise only the post id is sent, e.g. post
				// 42 gives Constant.forumDetail + "?postId=42".
				if (Util.isNotNull(Util.getMessage(WarmApplication.spf1,
						Constant.registName))) {
					intent.putExtra("url", Constant.forumDetail + "?postId="
							+ fd.getPostId()
							+ "&"
							+ Util.getMessage(WarmApplication.spf1,
									Constant.token) + "&puburl="
							+ Util.getMessage(WarmApplication.spf1,
									Constant.prefix) + "&user="
							+ Util.getMessage(WarmApplication.spf1,
									Constant.mUsername) + "&versionName="
							+ Util.getAppVersionName());
				} else {
					intent.putExtra("url", Constant.forumDetail + "?postId="
							+ fd.getPostId());
				}
				startActivity(intent);
			}

		});

		return v;
	}

	@Override
	public boolean onRefresh() {
		// Returns true only when the network is up and the call returned a list, even an empty
		// one; the current time in "yyyy-MM-dd HH:mm:ss" form is the starting time cursor.
		boolean bol = false;
		if (Util.checkNetworkConnection(context)) {
			listPL = WarmApplication.webInterface.getMyForumList(userName,
					Util.parseString(new Date(), "yyyy-MM-dd HH:mm:ss"), 10);
			if (listPL != null) {
				bol = true;
			}
		}
		return bol;
	}

	@Override
	public void onRefreshView(boolean message) {
		// Online, there are three outcomes: a null page shows the error text in the panel, an
		// empty page shows forum_list_null, and anything else replaces the rows. Offline, the
		// panel shows no_net only if nothing is listed yet; otherwise the rows stay and a short
		// no_net message is shown.
		if (Util.checkNetworkConnection(context)) {
			if (listPL == null) {
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources()
						.getString(R.string.error));
			} else if (listPL.size() == 0) {
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(
						R.string.forum_list_null));
			} else {
				noDateLL.setVisibility(View.GONE);
				pullListView.setVisibility(View.VISIBLE);
				list.clear();
				list.addAll(listPL);
				adapter.notifyDataSetChanged();
			}
		} else {
			if (list.size() == 0) {
				noDateLL.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				noDateText.setText(context.getResources().getString(
						R.string.no_net));
			} else {
				Util.makeText(context,
						context.getResources().getString(R.string.no_net));
			}
		}
	}

	@Override
	public boolean onLoad() {
		boolean bol = false;
		if (Util.checkNetworkConnection(context)) {
			// The next page starts at the createTime of the last row, e.g. with 10 rows the cursor
			// is list.get(9).getCreateTime(). With an empty list no request is made and listPL
			// keeps whatever the previous call left there.
			int size = list.size();
			if (size >= 1) {
				listPL = WarmApplication.webInterface.getMyForumList(userName,
						list.get(size - 1).getCreateTime(), 10);
			}
			if (listPL != null) {
				bol = true;
			}
		}
		return bol;
	}

	@Override
	public void onLoadView(boolean message) {
		// Online, a null page shows an error message, a non-empty page is appended, and an empty
		// page means there is no more data; offline, only the no_net message is shown and the rows
		// are unchanged.
		if (Util.checkNetworkConnection(context)) {
			if (listPL == null) {
				Util.makeText(context,
						context.getResources().getString(R.string.error));
			} else if (listPL.size() != 0) {
				list.addAll(listPL);
				adapter.notify(list);
			} else {
				Util.makeText(context, context.getResources().getString(
						R.string.no_more_data));
			}
		} else {
			Util.makeText(context,
					context.getResources().getString(R.string.no_net));
		}
	}

}
