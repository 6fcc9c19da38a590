/*
 * Lists ForumType names as forum_type_item rows, marking the chosen type with main_color and the
 * others with main_text_color. The choice is matched by name, not by position. notify(String)
 * changes the choice and redraws every row, so the old and new marks both update.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.entity.ForumType;

import java.util.List;

/**
 * 发帖时的话题类型下拉列表适配器（SendForumActivity），当前选中的类型用主色显示
 */
public class ForumTypeAdapter extends BaseAdapter {

	private Context context;
	private List<ForumType> list;
	/** 当前选中的类型名称 */
	private String selectName;

	public ForumTypeAdapter(Context context, List<ForumType> list, String selectName) {
		this.context = context;
		this.list = list;
		this.selectName = selectName;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// SendForumActivity reads the tapped ForumType through getItemAtPosition.
		return position < getCount() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.forum_type_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ForumType forumType = list.get(position);
		holder.name.setText(forumType.getName());
		// Both colors are set on every bind, so a recycled row that was chosen before loses its
		// mark; a null name marks no row.
		if (selectName != null && selectName.equals(forumType.getName())) {
			holder.name.setTextColor(context.getResources().getColor(R.color.main_color));
		} else {
			holder.name.setTextColor(context.getResources().getColor(R.color.main_text_color));
		}
		return convertView;
	}

	/**
	 * 更新选中的类型（传入当前显示的类型名称）
	 */
	public void notify(String selectName) {
		// Only the chosen name changes; the list given at construction stays.
		this.selectName = selectName;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView name;
	}
}
