/*
 * Binds live-room comments to list rows, styles system messages differently from user messages,
 * and turns user text into spans through LiveExpressionControl. New lists arrive through notify,
 * which queues two messages on an internal Handler. The first message swaps the list and refreshes
 * the rows; the second scrolls the hosting activity's comment list to the last entry. Both go
 * through the same Handler queue in that order, so the scroll always runs after the swap and sees
 * the new size.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.activity.LiveActivity;
import com.renritor.warmapp.activity.LiveWatchActivity;
import com.renritor.warmapp.control.LiveExpressionControl;
import com.renritor.warmapp.entity.LiveComment;

import java.util.List;

/**
 * Describe:直播间评论适配器
 */
public class LiveCommentAdapter extends BaseAdapter{
	private Context context;
	private List<LiveComment> list;
	/**
	 * Selects the activity type the context is cast to when scrolling: LiveWatchActivity when
	 * true, LiveActivity otherwise.
	 */
	private boolean isWatch;

	public LiveCommentAdapter(Context context, List<LiveComment> list, boolean isWatch) {
		this.context = context;
		this.list = list;
		this.isWatch = isWatch;
	}
	
	@Override
	public int getCount() {
		if(list == null){
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		if(position < getCount()){
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.live_commend_item, null);
			holder = new ViewHolder();
			holder.alias = (TextView) convertView.findViewById(R.id.alias);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.content2 = (TextView) convertView.findViewById(R.id.content2);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		LiveComment comment = list.get(position);
		if(comment != null){
			// System messages put their text in content2 with the system color; other comments use
			// content, with the alias followed by a full-width colon.
			if("system".equals(comment.getCommentType())){
				holder.alias.setTextColor(context.getResources().getColor(R.color.live_system_message_text));
				holder.content.setVisibility(View.GONE);
				holder.content2.setVisibility(View.VISIBLE);
				holder.alias.setText(comment.getAlias());
				holder.content2.setText(comment.getContent());
			} else {
				holder.alias.setTextColor(context.getResources().getColor(R.color.live_commend_text));
				holder.content.setVisibility(View.VISIBLE);
				holder.content2.setVisibility(View.GONE);
				holder.alias.setText(comment.getAlias() + "：");
				SpannableStringBuilder sb = LiveExpressionControl.macthExpression(context, comment.getContent());
				holder.content.setText(sb);
			}
		}
		return convertView;
	}

	class ViewHolder{
		TextView alias;
		TextView content;
		TextView content2;
	}
	
	private final int reFreshList = 1;
	private final int selectLast = 2;
	
	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that built the adapter; the list is therefore replaced only on that thread, whichever thread
	 * calls notify.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case reFreshList:
				// The incoming list is stored as is, without copying.
				LiveCommentAdapter.this.list = (List<LiveComment>) msg.obj;
				LiveCommentAdapter.this.notifyDataSetChanged();
			break;
			case selectLast:
				ListView comlv = null;
				if(LiveCommentAdapter.this.isWatch){
					comlv = ((LiveWatchActivity)(LiveCommentAdapter.this.context)).getCommentListView();
				}else{
					comlv = ((LiveActivity)(LiveCommentAdapter.this.context)).getCommentListView();
				}
				// Skips the scroll for an empty list; with 5 comments it selects position 4, the
				// last row.
				if (LiveCommentAdapter.this.list.size() > 0) {
					comlv.setSelection(LiveCommentAdapter.this.list.size() - 1);
				}
			break;

			default:
			break;
			}
		}
	};
	
	public void notify(List<LiveComment> list){
		handler.obtainMessage(reFreshList, list).sendToTarget();
		handler.sendEmptyMessage(selectLast);
	}
}
