/*
 * Deprecated adapter that binds ConsultantExpert entries to rows showing a photo, name,
 * description and a level badge. setList swaps the backing list and redraws, and getView reuses
 * row views through a tag-held holder.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.httpEntity.ConsultantExpert;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>deprecated
 */
@Deprecated
public class ConsultantExpertListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The empty list given here is always replaced by the constructor argument.
	 */
	private List<ConsultantExpert> list = new ArrayList<ConsultantExpert>();

	public ConsultantExpertListAdapter(List<ConsultantExpert> list, Context context) {
		this.list = list;
		this.context = context;

	}

	public void setList(List<ConsultantExpert> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = FrameLayout.inflate(context, R.layout.item_consulting_expert, null); 
			holder.imgExpertItem = (ImageView) convertView.findViewById(R.id.imgExpertItem);
			holder.tvExpertItemName = (TextView) convertView.findViewById(R.id.tvExpertItemName);
			holder.tvExpertItemInfo = (TextView) convertView.findViewById(R.id.tvExpertItemInfo);
			holder.imgExpertAccreditationLevel = (ImageView) convertView.findViewById(R.id.imgExpertAccreditationLevel);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ConsultantExpert consultantExpert = list.get(position);
		// Level 10 selects the authority badge; every other value, including 0, shows the expert
		// badge.
		if(consultantExpert.getExpertLevel() == 10){
			holder.imgExpertAccreditationLevel.setImageResource(R.drawable.authority_new);
		}else{
			holder.imgExpertAccreditationLevel.setImageResource(R.drawable.expert_new);
		}
		// The placeholder is set before the asynchronous load, so a recycled row does not show the
		// previous expert's photo while the new one downloads.
		holder.imgExpertItem.setImageResource(R.drawable.morentupian);
		ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + consultantExpert.getPhoto(), holder.imgExpertItem);
		holder.tvExpertItemName.setText(consultantExpert.getName());
		holder.tvExpertItemInfo.setText(consultantExpert.getDescr());
		return convertView;
	}
	
	private class ViewHolder{
		private ImageView imgExpertItem;
		private TextView tvExpertItemName;
		private TextView tvExpertItemInfo;
		private ImageView imgExpertAccreditationLevel;
		private TextView tvExpertLevel;
	}

}
