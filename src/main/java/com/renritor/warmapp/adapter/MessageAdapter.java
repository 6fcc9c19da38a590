/*
 * Binds Message entries to message_item rows: the sender's photo, a title, the content, a
 * shortened date and a highlight dot. The dot's state is not stored in the Message. It is read per
 * row from WarmApplication.spf1 under consultingMessageNeedPoint followed by the message's
 * instance id, and it shows only when the stored value is the string true. notify swaps the list
 * and redraws.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.Message;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 消息中心列表适配器（MessageActivity、MessageFragment），点击条目由调用方按消息类型跳转
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<Message> list;

	public MessageAdapter(Context context, List<Message> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// The callers read the tapped Message through getItemAtPosition.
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
			view = LayoutInflater.from(context).inflate(R.layout.message_item, null);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.pointImage = (ImageView) view.findViewById(R.id.state_img);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.date = (TextView) view.findViewById(R.id.date);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		Message message = list.get(position);
		// The default photo is set before the optional load, so a recycled row never shows a
		// previous sender.
		holder.image.setImageResource(R.drawable.user_photo_img);
		if (StringUtils.isNotNull(message.getSenderPhoto())) {
			ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + message.getSenderPhoto(), holder.image);
		}
		// A message without its own title shows who sent it.
		if (StringUtils.isNotNull(message.getTitle())) {
			holder.title.setText(message.getTitle());
		} else {
			holder.title.setText(message.getSenderAlias());
		}
		holder.content.setText(message.getContent());
		// Same cut as the forum lists: date plus hour and minute.
		String date = message.getDate();
		// A date shorter than 16 characters is shown unchanged rather than cleared.
		if (date != null && date.length() >= 16) {
			date = date.substring(0, 16);
		}
		holder.date.setText(date);
		// The per-instance highlight flag, cleared by the callers when the message is opened.
		if ("true".equals(FileUtils.getMessage(WarmApplication.spf1,
				Constant.consultingMessageNeedPoint + message.getInstanceId()))) {
			// Set both ways, because a recycled row may still show the previous message's dot.
			holder.pointImage.setVisibility(View.VISIBLE);
		} else {
			holder.pointImage.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * 通知listview更新
	 */
	public void notify(List<Message> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView image, pointImage;
		TextView title, content, date;
	}
}
