/*
 * Binds forum categories to list rows: it loads each row's image from a server path and fills in
 * the hot rank, alias, description and latest content. Rows are recycled through ViewHolder tags,
 * and notify swaps in a new list and refreshes the view.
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
import com.renritor.warmapp.entity.ForumType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Describe:论坛分类适配器
 */
public class ForumTypeListAdapter extends BaseAdapter{
	private Context context;
	private List<ForumType> list;
	
	public ForumTypeListAdapter(Context context, List<ForumType> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// The list must be non-null from construction on, because its size is read directly.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){
			 holder = new ViewHolder();
			 convertView = LayoutInflater.from(context).inflate(R.layout.forum_item, null);
			 holder.image = (ImageView) convertView.findViewById(R.id.image);
			 holder.hotRank = (TextView) convertView.findViewById(R.id.hot_rank);
			 holder.alias = (TextView) convertView.findViewById(R.id.alias);
			 holder.name = (TextView) convertView.findViewById(R.id.name);
			 holder.lastContent = (TextView) convertView.findViewById(R.id.last_content);
			 convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ForumType forumType = list.get(position);
		// The item's image field is a path appended to WebImplement.BASE_URL to form the URL
		// passed to the shared ImageLoader.
		ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + forumType.getImage(), holder.image);
		// The label text from resources, then a space, then the rank value.
		holder.hotRank.setText(context.getResources().getString(R.string.hot_rank) + " " + forumType.getHotrank());
		holder.alias.setText(forumType.getAlias());
		// The name view shows the description, not the alias.
		holder.name.setText(forumType.getDescr());
		holder.lastContent.setText(forumType.getLatestContent());
		return convertView;
	}

	class ViewHolder{
		ImageView image;
		TextView hotRank;
		TextView alias;
		TextView name;
		TextView lastContent;
	}
	
	/**
	 * Replaces the list reference rather than copying items, then asks the attached view to
	 * rebind.
	 */
	public void notify(List<ForumType> list){
		this.list = list;
		notifyDataSetChanged();
	}
}
