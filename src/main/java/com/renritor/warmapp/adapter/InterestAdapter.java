/*
 * Binds Interest entries to interest_item rows: an image loaded from BASE_URL plus the entry's
 * image path, the name, the news text and the description. Rows are recycled with a ViewHolder
 * kept in the view tag, and a null list shows no rows.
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
import com.renritor.warmapp.entity.Interest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 兴趣列表适配器（InterestFragment），条目与OpenDreamAdapter中的兴趣条目相同；
 * 点击由InterestFragment按兴趣code跳转
 */
public class InterestAdapter extends BaseAdapter {

	private Context context;
	private List<Interest> list;

	public InterestAdapter(Context context, List<Interest> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of an out-of-range exception.
		return position < getCount() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.interest_item, null);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.news = (TextView) view.findViewById(R.id.news);
			holder.desc = (TextView) view.findViewById(R.id.desc);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Every field is set again on each bind, so a recycled row shows only this entry's data.
		Interest interest = list.get(position);
		ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + interest.getImage(), holder.image);
		holder.name.setText(interest.getName());
		holder.news.setText(interest.getNews());
		holder.desc.setText(interest.getDescr());
		return view;
	}

	/**
	 * The row's child views, found once at inflation and reused while the row is recycled.
	 */
	class ViewHolder {
		ImageView image;
		TextView name;
		TextView news;
		TextView desc;
	}
}
