/*
 * Fills a grid with one live_expression_item cell per Expression, showing the drawable resource
 * that the Expression carries. Cells are recycled through a ViewHolder tag, and a null list shows
 * an empty grid.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.entity.Expression;

import java.util.List;

/**
 * 直播表情网格适配器，每格显示一个表情图片（最后一格是删除键）
 */
public class LiveExpressionAdapter extends BaseAdapter {

	private Context context;
	private List<Expression> list;

	public LiveExpressionAdapter(Context context, List<Expression> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// LiveExpressionControl reads the tapped Expression through getItemAtPosition.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.live_expression_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			// A recycled cell reuses the holder saved in its tag, which skips findViewById.
			holder = (ViewHolder) convertView.getTag();
		}
		Expression expression = list.get(position);
		// getDrawable gives a resource id, so the image comes from the app's own resources with no
		// network load, and each bind replaces the recycled cell's image.
		holder.image.setImageResource(expression.getDrawable());
		return convertView;
	}

	private class ViewHolder {
		ImageView image;
	}
}
