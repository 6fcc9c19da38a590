/*
 * Feeds a horizontal RecyclerView strip of audience photos from a list of User objects. Each item
 * starts with the default photo and then loads the user's photo when one is set. Taps go to the
 * MyItemClickListener set through setOnItemClickListener, with the item's current position. notify
 * swaps in a new list and rebinds every item.
 */
package com.renritor.warmapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.listener.MyItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.entity.user.User;

import java.util.List;

/**
 * 直播间顶部观众头像条（水平RecyclerView）适配器，点击头像由LiveActivity查看用户信息
 */
public class LiveTitleUserPhotoAdapter extends RecyclerView.Adapter<LiveTitleUserPhotoAdapter.ViewHolder> {

	private List<User> list;
	private MyItemClickListener listener;

	public LiveTitleUserPhotoAdapter(List<User> list) {
		this.list = list;
	}

	public void setOnItemClickListener(MyItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 观众进出后刷新（LiveHelper每次都会生成新的list）
	 */
	public void notify(List<User> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating against the parent with attachToRoot false keeps the item layout's own size
		// parameters and leaves the attaching to RecyclerView.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_title_user_photo_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		User user = list.get(position);
		// Reset first so a rebound holder never keeps the previous user's photo; a null or empty
		// photo leaves the default in place.
		holder.image.setImageResource(R.drawable.user_photo_img);
		String photo = user.getPhoto();
		if (photo != null && photo.length() > 0) {
			// The push server may send a full URL; a relative path is resolved against BASE_URL.
			if (!photo.startsWith("http")) {
				// For example, a photo of /img/1.jpg becomes BASE_URL followed by /img/1.jpg,
				// while one starting with http is loaded unchanged.
				photo = WebImplement.BASE_URL + photo;
			}
			ImageLoader.getInstance().displayImage(photo, holder.image);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, since the strip changes while it is shown.
				int position = holder.getAdapterPosition();
				if (listener != null && position != RecyclerView.NO_POSITION) {
					listener.onItemClick(v, position);
				}
			}
		});
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView image;

		public ViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.image);
		}
	}
}
