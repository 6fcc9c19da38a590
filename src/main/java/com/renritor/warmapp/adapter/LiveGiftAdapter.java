/*
 * Shows Gift entries as live_gift_item cells with an image, a name and the price followed by the
 * nuanxinbi string, and draws a border around gifts whose selected flag is set. The flag lives on
 * the Gift objects, so callers change it there and call notify to redraw; notify also swaps in the
 * list it is given.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.Gift;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 直播礼物网格适配器（LiveGiftDialog每页8个），选中的礼物加边框
 */
public class LiveGiftAdapter extends BaseAdapter {

	private Context context;
	private List<Gift> list;

	public LiveGiftAdapter(Context context, List<Gift> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// LiveGiftDialog reads the tapped Gift through getItemAtPosition.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.live_gift_item, null);
			holder.itemLL = (LinearLayout) convertView.findViewById(R.id.item_ll);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Gift gift = list.get(position);
		// Same image path rule as LiveGiftControl.
		ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + gift.getImg(), holder.image);
		holder.name.setText(gift.getGiftName());
		// Concatenation puts the price text first and the unit string after it; a price of 10
		// shows as 10 followed by the nuanxinbi text.
		holder.price.setText(gift.getPrice() + context.getResources().getString(R.string.nuanxinbi));
		// Set both ways on every bind, because rows are recycled and the flag lives on the shared
		// Gift objects.
		if (gift.getIsSelected()) {
			// The border drawable replaces the whole row background, and the transparent color
			// resource in the else branch restores a plain background.
			holder.itemLL.setBackgroundResource(R.drawable.border_main_1dp);
		} else {
			holder.itemLL.setBackgroundResource(R.color.transparent);
		}
		return convertView;
	}

	/**
	 * 刷新（选中状态改变后调用）
	 */
	public void notify(List<Gift> list) {
		// Swapping the reference is enough when the same Gift objects were changed in place, so
		// the same list may be passed back.
		this.list = list;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		LinearLayout itemLL;
		ImageView image;
		TextView name;
		TextView price;
	}
}
