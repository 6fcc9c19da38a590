/*
 * Binds Attention entries to attention_item rows, each showing a photo, an alias and a
 * description. A null list shows zero rows, and notify swaps in a new list and redraws. Rows are
 * recycled, with their child views kept in a ViewHolder stored in the view tag.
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
import com.renritor.warmapp.entity.Attention;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的关注/我的粉丝列表适配器，点击条目（进入用户主页）由AttentionListActivity处理
 */
public class AttentionAdapter extends BaseAdapter {

	private Context context;
	private List<Attention> list;

	public AttentionAdapter(Context context, List<Attention> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position < getCount() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is offered; otherwise the holder saved
		// in its tag gives the child views without another lookup.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.attention_item, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.user_photo);
			holder.alias = (TextView) convertView.findViewById(R.id.alias);
			holder.descr = (TextView) convertView.findViewById(R.id.descr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Attention attention = list.get(position);
		// The default photo goes in before any load, so a recycled row shows no previous user's
		// photo, and it stays when the entry has no photo path.
		holder.photo.setImageResource(R.drawable.user_photo_img);
		if (StringUtils.isNotNull(attention.getPhoto())) {
			ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + attention.getPhoto(), holder.photo);
		}
		holder.alias.setText(attention.getAlias());
		holder.descr.setText(attention.getDes());
		return convertView;
	}

	/**
	 * 通知listview更新
	 */
	public void notify(List<Attention> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView photo;
		TextView alias;
		TextView descr;
	}
}
