/*
 * Shows forum types as selectable grid cells in a dialog, marks at most one cell with a selection
 * overlay, and reports each tap to a callback supplied by the caller. A tap hides the overlay of
 * the previously tapped cell through lastSelectView, shows its own overlay, and records its
 * position in selectItem so getView can redraw the overlay when cells are rebound. A cell's
 * picture comes from ForumGridType.url through the shared ImageLoader when url is set, and from
 * the local drawable id otherwise.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Describe:论坛新建时类型选择弹出窗口适配器
 */
public class ForumTypeDialogAdapter extends BaseAdapter{
	private Context context;
	private List<ForumGridType> list;
	private ForumTypeGridSelect listener;
	/**
	 * Position of the chosen cell, or -1 when nothing is chosen; getView compares each position
	 * against it.
	 */
	private int selectItem = -1;
	/**
	 * Overlay view of the last tapped cell, kept so the next tap or clearSelect can hide it
	 * without rebinding the grid.
	 */
	private RelativeLayout lastSelectView = null;
	
	public ForumTypeDialogAdapter(Context context, List<ForumGridType> list, ForumTypeGridSelect listener) {
		this.context = context;
		this.list = list;
		this.listener = listener;
	}
	
	/**
	 * Swapping the list does not reset selectItem, so the old selection index carries over to the
	 * new items unless clearSelect is called.
	 */
	public void setList(List<ForumGridType> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Resets both selection fields together, so a later tap has no earlier overlay to hide.
	 */
	public void clearSelect(){
		if(lastSelectView != null){
			lastSelectView.setVisibility(View.GONE);
		}
		selectItem = -1;
		lastSelectView = null;
	}

	@Override
	public int getCount() {
		if(list == null){
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		if(position < getCount()){
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_forum_type_dialog, null);
			holder.imgForumTypeDialogTypeImage = (ImageView) convertView.findViewById(R.id.imgForumTypeDialogTypeImage);
			holder.rlForumTypeDialogTypeSelect = (RelativeLayout) convertView.findViewById(R.id.rlForumTypeDialogTypeSelect);
			holder.imgForumTypeDialogTypeName = (TextView) convertView.findViewById(R.id.imgForumTypeDialogTypeName);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final ForumGridType data = list.get(position);
		if(selectItem == position){
			holder.rlForumTypeDialogTypeSelect.setVisibility(View.VISIBLE);
		}else{
			holder.rlForumTypeDialogTypeSelect.setVisibility(View.GONE);
		}
		WLOG.d(data.url);
		// A non-null url takes priority over imageId; items built with the drawable constructor
		// leave url null.
		if(data.url != null){
			ImageLoader.getInstance().displayImage(data.url, holder.imgForumTypeDialogTypeImage);
		}else{
			holder.imgForumTypeDialogTypeImage.setImageResource(data.imageId);
		}
		holder.imgForumTypeDialogTypeName.setText(data.title);
		
		// A final copy lets the click listener reach this cell's overlay.
		final ViewHolder clickHolder = holder;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(lastSelectView != null){
					lastSelectView.setVisibility(View.GONE);
				}
				clickHolder.rlForumTypeDialogTypeSelect.setVisibility(View.VISIBLE);
				selectItem = position;
				lastSelectView = clickHolder.rlForumTypeDialogTypeSelect;
				// The String returned by onSelect is not used here.
				listener.onSelect(data);
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView imgForumTypeDialogTypeImage;
		private RelativeLayout rlForumTypeDialogTypeSelect;
		private TextView imgForumTypeDialogTypeName;
	}
	
	public static class ForumGridType{
		public int imageId;
		public String url;
		public String title;
		public String code;
		
		public ForumGridType(int imageId, String title, String code){
			super();
			this.imageId = imageId;
			this.title = title;
			this.code = code;
		}
		/**
		 * Leaves imageId at 0, so getView depends on url being non-null for these items.
		 */
		public ForumGridType(String url, String title, String code){
			this.url = url;
			this.title = title;
			this.code = code;
		}
	}
	
	public static abstract class ForumTypeGridSelect{
		public abstract String onSelect(ForumGridType forumGridType);
	}
}
