/*
 * Shows a ranking of users by nuan point in a list. getView inflates a row only when none is
 * recycled, then setData styles it by position. The first three positions get fixed drawables and
 * the main colour, and later ones a numeric rank and a separator line. Every bind resets all
 * visibilities, because recycled rows move between the two styles.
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
import com.renritor.warmapp.entity.httpEntity.UserNuanPoint;

import java.util.List;

public class LiveNuanXinQiangAdapter extends BaseAdapter {

	private Context context ;
	private List<UserNuanPoint> list;
	public LiveNuanXinQiangAdapter(Context context,List<UserNuanPoint> list){
		this.context = context;
		this.list = list;
	}
	@Override
	public int getCount() {
		// A null list is shown as empty.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if(position<getCount()){
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh = null;
		if (view == null) {
			vh = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.live_nuanxinqiang_item, null);
			vh.line = view.findViewById(R.id.line);
			vh.image = (ImageView) view.findViewById(R.id.image);
			vh.seq = (TextView) view.findViewById(R.id.seq);
			vh.alias = (TextView) view.findViewById(R.id.alias);
			vh.count = (TextView) view.findViewById(R.id.count);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		setData(position,vh);
		return view;
	}
	/**
	 * The rank comes only from the position, so the order of the given list sets the ranking.
	 */
	private void setData(int position,ViewHolder vh) {
		switch (position) {
		case 0:
			setTop(position,vh,R.drawable.nuanxinqiang_img1);
			break;
		case 1:
			setTop(position,vh,R.drawable.nuanxinqiang_img2);
			break;
		case 2:
			setTop(position,vh,R.drawable.nuanxinqiang_img3);
			break;
		default:
			setBottom(position,vh);
			break;
		}
	}
	private void setTop(int position,ViewHolder vh,int resId) {
		UserNuanPoint unp = list.get(position);
		vh.line.setVisibility(View.GONE);
		vh.seq.setVisibility(View.GONE);
		vh.image.setVisibility(View.VISIBLE);
		vh.image.setImageResource(resId);
		vh.alias.setText(unp.getUserAlias());
		vh.alias.setTextColor(context.getResources().getColor(R.color.main_color));
		// The point value is rounded to a whole number, so 12.5 shows as 13.
		vh.count.setText(context.getResources().getString(R.string.nuanxinzhishu) + Math.round(unp.getNuanPoint()));

	}
	private void setBottom(int position,ViewHolder vh) {
		UserNuanPoint unp = list.get(position);
		vh.line.setVisibility(View.VISIBLE);
		vh.image.setVisibility(View.GONE);
		vh.seq.setVisibility(View.VISIBLE);
		// Ranks are shown one-based, so position 3 shows "4".
		vh.seq.setText(position+1+"");
		vh.alias.setText(unp.getUserAlias());
		vh.alias.setTextColor(context.getResources().getColor(R.color.main_text_color));
		vh.count.setText(context.getResources().getString(R.string.nuanxinzhishu) + Math.round(unp.getNuanPoint()));
	}
	class ViewHolder {
		View line;
		ImageView image;
		TextView alias,count,seq;
	}
}
