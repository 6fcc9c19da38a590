/*
 * Shows the user's forum posts as rows, each with a delete icon that opens a DeleteMyForumDialog
 * given this adapter's list, the row's post and the forum type. When that dialog is dismissed, the
 * adapter redraws from its list. If the list is then empty and all three empty-state views were
 * given, it hides the pull-to-refresh list and shows the no-data panel instead. notify swaps in a
 * new list.
 */
package com.renritor.warmapp.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.dialog.DeleteMyForumDialog;
import com.renritor.warmapp.entity.ForumDetail;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 我的帖子listview适配器
 */
@SuppressLint("HandlerLeak")
public class MyForumListAdapter extends BaseAdapter {
	private Context context;
	private List<ForumDetail> list;
	/**
	 * These three views are used only for the empty-state switch after a delete dialog closes; if
	 * any of them is null, that switch is skipped.
	 */
	private PullToRefreshListView pullListView;
	private LinearLayout noDataLL;
	private TextView noDataText;
	private String forumType;

	public MyForumListAdapter(Context context, List<ForumDetail> list,PullToRefreshListView pullListView,
			LinearLayout noDataLL,TextView noDataText,String forumType) {
		super();
		this.context = context;
		this.list = list;
		this.pullListView = pullListView;
		this.noDataLL = noDataLL;
		this.noDataText = noDataText;
		this.forumType = forumType;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.my_forum_item, null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.dateTV = (TextView) view.findViewById(R.id.date_tv);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.hotText = (TextView) view.findViewById(R.id.hot_text);
			holder.replyCountText = (TextView) view.findViewById(R.id.reply_text);
			holder.deleteImage = (ImageView) view.findViewById(R.id.delete_img);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final ForumDetail fd = list.get(position);
		holder.title.setText(fd.getTitle());
		// Shows the first 16 characters of the creation time; when it is null or shorter, the date
		// text is not set for this row.
		if(fd.getCreateTime()!=null && fd.getCreateTime().length() >= 16)holder.dateTV.setText(fd.getCreateTime().substring(0, 16));
		holder.content.setText(fd.getContent());
						
		// The icon is made visible and gets a new listener on every bind, so a recycled row acts
		// on the post now bound to it, captured as fd.
		holder.deleteImage.setVisibility(View.VISIBLE);//显示删除按钮
		holder.deleteImage.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The dialog gets this adapter's list object itself, so whatever it does to that
				// list is what onDismiss reads back.
				Dialog dialog = new DeleteMyForumDialog(context,R.style.shareDialog,list,fd,forumType);			
				dialog.show();
				/***** 监听dialog消失状态 *****/
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialog) {
						MyForumListAdapter.this.notifyDataSetChanged();//通知listview更新
						// list is the adapter field read at dismiss time, so if notify ran while
						// the dialog was open, this checks the new list.
						if(list!=null && list.size() == 0 && noDataLL!=null
								&& pullListView!=null && noDataText!=null){//没有数据（隐藏listview）
							noDataLL.setVisibility(View.VISIBLE);
							pullListView.setVisibility(View.GONE);
							noDataText.setText(context.getResources().getString(R.string.no_data));
						} 						
					}					
				});	
			}
		});		
		holder.hotText.setText(fd.getHotrank());
		holder.replyCountText.setText(fd.getReplyCount()+"");
		return view;
	}

	/**
	 * 通知listview更新
	 */
	public void notify(List<ForumDetail> forumDetailList) {
		// Replaces the list reference; dialogs opened after this are handed the new list.
		this.list = forumDetailList;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView title,dateTV,content,hotText,replyCountText;
		ImageView deleteImage;
	}

}
