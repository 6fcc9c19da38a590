/*
 * Binds forum posts to list rows showing the author's photo and alias, title, content, update
 * time, hot and reply counts, and a colored part label. A ViewHolder kept in each row's tag caches
 * the child views across recycling. Tapping the photo opens the author's home screen. Counts of
 * 100000 or more are shortened to whole ten-thousands with a 万 suffix. setList and notify both
 * replace the list by reference and refresh.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.ForumDetail;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ForumAllListAdapter extends BaseAdapter {
private Context context;
private List<ForumDetail> list;

public ForumAllListAdapter(Context context, List<ForumDetail> list){
	this.context=context;
	this.list=list;
}

public void setList(List<ForumDetail> list) {
	this.list = list;
	this.notifyDataSetChanged();
}

@Override
public int getCount() {
	// A null list counts as empty. getItem uses the same bound and returns null for positions past
	// the end.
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
	if (convertView == null) {
		holder = new ViewHolder();
		convertView = LayoutInflater
				.from(context)
				.inflate(R.layout.adapter_forum_all_item, null);
		holder.image = (ImageView) convertView.findViewById(R.id.image);
		holder.alais=(TextView) convertView.findViewById(R.id.alais);
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.content=(TextView) convertView.findViewById(R.id.content);
		holder.date=(TextView) convertView.findViewById(R.id.date);
		holder.hotCount=(TextView) convertView.findViewById(R.id.hot_count);
		holder.replyCount=(TextView) convertView.findViewById(R.id.reply_count);
		
		holder.rlForumAllTypeColor=(RelativeLayout) convertView.findViewById(R.id.rlForumAllTypeColor);
		holder.tvForumAllType=(TextView) convertView.findViewById(R.id.tvForumAllType);
		
		convertView.setTag(holder);
	} else {
		holder = (ViewHolder) convertView.getTag();
	}
	final ForumDetail fd = list.get(position);
	if(fd!=null){	
		// Resets to the default photo before the asynchronous load so a recycled row does not keep
		// the previous photo while the new one loads. The photo path is appended to the server
		// base URL.
		holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.user_photo_img));
		ImageLoader.getInstance().displayImage(WebImplement.BASE_URL
			+ fd.getCreateUserPhoto(),holder.image);
		
		// The listener captures this row's fd, so the photo opens the home screen of the author
		// bound last.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String userId=fd.getCreateUser();
				AppUtils.goToHomeActivity(context, userId);
			}
		});
		
		holder.alais.setText(fd.getCreateUserAlias());
		holder.title.setText((fd.getTitle()));
		holder.content.setText((fd.getContent()));
		holder.date.setText(DateUtils.parseCurrentDayDateString(fd.getUpdateTime()));
		// Hot rank goes through the String overload, so a value that is not a number is shown as
		// it is.
		holder.hotCount.setText(getCountText((fd.getHotrank())));
		holder.replyCount.setText(getCountText(fd.getReplyCount().intValue())+"");
		// A non-empty part color must be in a format Color.parseColor accepts, such as #RRGGBB, or
		// that call throws.
		if(StringUtils.isNotNull(fd.getPartColor())){
			holder.rlForumAllTypeColor.setBackgroundColor(Color.parseColor(fd.getPartColor()));
		}
		holder.tvForumAllType.setText(fd.getPartName());
		
		
	}
	
	return convertView;
}

/**
 * Parses the text and formats it as a count. Text that cannot be parsed, null included, is logged
 * and returned unchanged.
 */
private String getCountText(String str){
	try {
		return getCountText(Integer.parseInt(str));
	} catch (NumberFormatException e) {
		e.printStackTrace();
		return str;
	}
}
/**
 * Integer division: count/100000 is positive only for counts of 100000 or more, which are shown in
 * whole ten-thousands. For example, 123456 / 10000 gives 12, followed by the suffix. 99999 and
 * negative counts come back as plain digits.
 */
private String getCountText(int count){
	if(count/100000>0){
		long result = (long) (count / 10000);
		return result + "万";
	} else{
		return String.valueOf(count);
	}
}
private class ViewHolder {
	ImageView image;
	TextView alais;
	TextView title;
	TextView content;
	TextView date;
	TextView hotCount;
	TextView replyCount;
	RelativeLayout rlForumAllTypeColor;
	TextView tvForumAllType;
}

public void notify(List<ForumDetail> drList)
{
	this.list = drList;
	notifyDataSetChanged();
}
}
