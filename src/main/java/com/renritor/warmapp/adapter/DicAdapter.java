/*
 * Lists ChoiceItem names as dic_item rows, coloring the row whose name equals the selected string
 * with main_color and every other row with main_text_color. The selection is fixed at
 * construction; this adapter has no call that changes it.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.entity.ChoiceItem;

import java.util.List;

/**
 * 字典选择列表适配器（DicDialog），当前选中的一项用主色显示
 */
public class DicAdapter extends BaseAdapter {

	private Context context;
	private List<ChoiceItem> list;
	/** 当前选中项的名称 */
	private String selectStr;

	public DicAdapter(Context context, List<ChoiceItem> list, String selectStr) {
		this.context = context;
		this.list = list;
		this.selectStr = selectStr;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// DicDialog reads the tapped ChoiceItem through getItemAtPosition.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.dic_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChoiceItem item = list.get(position);
		holder.name.setText(item.getItemName());
		// Both branches set a color, so a recycled row that was highlighted is reset. A null
		// selection highlights nothing, and if two items share the selected name, both are
		// highlighted.
		if (selectStr != null && selectStr.equals(item.getItemName())) {
			holder.name.setTextColor(context.getResources().getColor(R.color.main_color));
		} else {
			holder.name.setTextColor(context.getResources().getColor(R.color.main_text_color));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView name;
	}
}
