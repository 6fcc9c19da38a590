/*
 * Shows ForumDetail entries, posts and replies, in a list with one reusable row layout per entry.
 * The adapter holds the caller's list by reference, and setList or notify swap it and refresh the
 * list view.
 */
package com.renritor.warmapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.entity.ForumDetail;

import java.util.List;

@Deprecated
@SuppressLint("HandlerLeak")
public class OtherForumListAdapter extends BaseAdapter {

	private List<ForumDetail> list;
	private Context context;

	/**
	 * Stores the list as given, without copying it; getCount needs it to be non-null.
	 */
	public OtherForumListAdapter(Context context, List<ForumDetail> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<ForumDetail> list) {
		this.list = list;
		notifyDataSetChanged();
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

	class ViewHolder {
		// 标题
		TextView title;
		// 日期
		TextView dateTV;
		// 内容
		TextView content;
		// 类型图片
		ImageView typeImage;
		// 类型内容
		TextView typeText;
		// hot
		TextView hotText;
		// 回复数量
		TextView replyCountText;
		// 删除按钮
		ImageView deleteImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;

		// A new row is inflated once and its holder kept as the tag; recycled rows get the same
		// holder back from the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.other_forum_item, null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.dateTV = (TextView) view.findViewById(R.id.date_tv);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.typeImage = (ImageView) view.findViewById(R.id.type_img);
			holder.typeText = (TextView) view.findViewById(R.id.type_text);
			holder.hotText = (TextView) view.findViewById(R.id.hot_text);
			holder.replyCountText = (TextView) view.findViewById(R.id.reply_text);
			holder.deleteImage = (ImageView) view.findViewById(R.id.delete_img);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		ForumDetail otherForum = list.get(position);
		holder.title.setText(otherForum.getTitle());
		// Only the first 16 characters of createTime are shown; a null or shorter value leaves
		// dateTV as it was.
		if (otherForum.getCreateTime() != null && otherForum.getCreateTime().length() >= 16) {
			holder.dateTV.setText(otherForum.getCreateTime().substring(0, 16));
		}
		holder.content.setText(otherForum.getContent());
		// Calling equals on the constant means a null type does not throw. Any type not equal to
		// Constant.replyTypePost, null included, gets the reply image and label.
		if (Constant.replyTypePost.equals(otherForum.getType())) {
			holder.typeImage.setImageResource(R.drawable.forum_send_img);
			holder.typeText.setText(context.getResources().getString(R.string.other_send));
		} else {
			holder.typeImage.setImageResource(R.drawable.forum_reply_img);
			holder.typeText.setText(context.getResources().getString(R.string.other_reply));
		}
		holder.hotText.setText(otherForum.getHotrank());
		// Appending an empty string turns the count into text before it is set.
		holder.replyCountText.setText(otherForum.getReplyCount() + "");
		
		return view;
	}
	
	/**
	 * Does the same as setList.
	 */
	public void notify(List<ForumDetail> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
