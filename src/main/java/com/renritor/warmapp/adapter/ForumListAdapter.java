/*
 * Binds ForumDetail posts to forum_list_item rows showing the author's photo and alias, the title,
 * the content, the creation time, the hot rank and the reply count. A tap on the photo opens the
 * author's home page through AppUtils.goToHomeActivity. notify replaces the list and redraws, and
 * recycled rows keep their child views in a ViewHolder tag.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.ForumDetail;
import com.renritor.warmapp.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 论坛帖子列表适配器（ForumFragment、某个话题下的ForumListActivity），
 * 点击条目由调用方处理（进入帖子详情），点击头像进入发帖人主页
 */
public class ForumListAdapter extends BaseAdapter {
	private Context context;
	private List<ForumDetail> list;

	public ForumListAdapter(Context context, List<ForumDetail> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// The callers read the tapped post through getItemAtPosition.
		return position < getCount() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it changes whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.forum_list_item, null);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.alias = (TextView) view.findViewById(R.id.alias);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.dateTV = (TextView) view.findViewById(R.id.date);
			holder.hotText = (TextView) view.findViewById(R.id.hot_text);
			holder.replyCountText = (TextView) view.findViewById(R.id.reply_text);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Final because the photo click listener built below reads it when the photo is tapped
		// later.
		final ForumDetail fd = list.get(position);
		// The placeholder goes in first, so a recycled row never shows the previous author while
		// the new photo loads.
		holder.image.setImageResource(R.drawable.user_photo_img);
		ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + fd.getCreateUserPhoto(), holder.image);
		// A fresh listener is set on every bind and replaces the one left from the row's previous
		// post, so a recycled row opens the author it now shows.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.goToHomeActivity(context, fd.getCreateUser());
			}
		});
		holder.alias.setText(fd.getCreateUserAlias());
		holder.title.setText(fd.getTitle());
		holder.content.setText(fd.getContent());
		// Date plus hour and minute, as in the other forum lists: a 19-character timestamp drops
		// its seconds. Shorter values are cleared so a recycled row keeps no old date.
		if (fd.getCreateTime() != null && fd.getCreateTime().length() >= 16) {
			// substring(0, 16) keeps characters 0 through 15, so a value shaped yyyy-MM-dd
			// HH:mm:ss ends after the minutes; a value of exactly 16 characters is shown whole.
			holder.dateTV.setText(fd.getCreateTime().substring(0, 16));
		} else {
			holder.dateTV.setText("");
		}
		holder.hotText.setText(fd.getHotrank());
		// Appending "" passes text to setText, not an int that would be read as a resource id.
		holder.replyCountText.setText(fd.getReplyCount() + "");
		return view;
	}

	/**
	 * 通知listview更新
	 */
	public void notify(List<ForumDetail> forumDetailList) {
		this.list = forumDetailList;
		notifyDataSetChanged();
	}

	/**
	 * The row's child views, looked up once when the row is inflated and reused on every later
	 * bind of that row.
	 */
	class ViewHolder {
		ImageView image;
		TextView alias, title, content, dateTV, hotText, replyCountText;
	}
}
