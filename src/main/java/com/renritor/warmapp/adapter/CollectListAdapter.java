/*
 * Feeds a list of RelaxItem favorites to a list view, one row per item with an image, type, title
 * and description, plus delete and share controls. Every row's image and title heights are forced
 * to values given at construction. Delete opens a DeleteMyCollectDialog that is handed the same
 * list object and the row's item. When that dialog closes, the adapter redraws, and if the list is
 * then empty it hides the pull-to-refresh list and shows the no-data panel. Share starts
 * ShareDialog as an activity with the item id, and notify swaps in a new list.
 */
package com.renritor.warmapp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.DeleteMyCollectDialog;
import com.renritor.warmapp.dialog.ShareDialog;
import com.renritor.warmapp.entity.RelaxItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的收藏
 *
 */
public class CollectListAdapter extends BaseAdapter {

	private Context context;
	
	private List<RelaxItem> list;
	
	private int imageHeight;
	
	private int titleHeight;
	
	private PullToRefreshListView pullListView;
	
	private LinearLayout noDataLL;
	
	private TextView noDataText;
	
	/**
	 * pullListView, noDataLL and noDataText may be null; the empty-state switch then simply never
	 * runs.
	 */
	public CollectListAdapter(Context context,List<RelaxItem> list,int imageHeight,int titleHeight,PullToRefreshListView pullListView,LinearLayout noDataLL,TextView noDataText) {
		this.context = context;
		this.list = list;
		this.imageHeight = imageHeight;
		this.titleHeight=titleHeight;
		this.pullListView = pullListView;
		this.noDataLL = noDataLL;
		this.noDataText = noDataText;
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
		final RelaxItem ri = list.get(position);
		final ViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows get the same
		// holder back from their tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.collect_list_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.type = (TextView)convertView.findViewById(R.id.type);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.descr = (TextView) convertView.findViewById(R.id.descr);
			holder.deleteLL = (LinearLayout)convertView.findViewById(R.id.delete_ll);
			holder.shareLL = (LinearLayout)convertView.findViewById(R.id.share_ll);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The heights are set again on every bind, so a recycled row always ends up with the
		// configured sizes.
		ViewGroup.LayoutParams imageLP = holder.image.getLayoutParams();
		imageLP.height = imageHeight;
		holder.image.setLayoutParams(imageLP);
		
		ViewGroup.LayoutParams titleLP = holder.title.getLayoutParams();
		titleLP.height = titleHeight;
		holder.title.setLayoutParams(titleLP);
		
		// The item's image path is relative and is joined to BASE_URL to form the full address.
		ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + ri.getImage(), holder.image);
		holder.type.setText(ri.getTypeName());
		holder.title.setText(ri.getTitle());
		holder.descr.setText(ri.getDescr());
		holder.deleteLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog gets the list this adapter reads from, so any change it makes shows
				// up in the notifyDataSetChanged below.
				final Dialog dialog = new DeleteMyCollectDialog(context,R.style.shareDialog,ri.getId(),list,ri);
				dialog.show();
				// The listener fires on every dismissal, whether or not anything was deleted, so
				// the refresh and empty check run each time the dialog closes.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInt) {
						notifyDataSetChanged();
						/** 已经没有数据了显示没有数据提醒 */
						if(list != null && list.size() == 0 && noDataLL!=null&&pullListView!=null&&noDataText!=null){
							noDataLL.setVisibility(View.VISIBLE);
							pullListView.setVisibility(View.GONE);
							noDataText.setText(context.getResources().getString(R.string.no_data));
						}
						
					}
				});
				
				
				
			}
		});
		holder.shareLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ShareDialog is started as an Activity, and the item id is passed under the "id"
				// extra.
				Intent intent = new Intent(context , ShareDialog.class);
				intent.putExtra("id", ri.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}


	class ViewHolder{
		ImageView image;
		TextView type;
		TextView title;
		TextView descr;
		LinearLayout deleteLL;
		LinearLayout shareLL;
		
	}


	

	/**
	 * Only the list reference is stored, not a copy, so the caller's later changes to itemList
	 * appear on the next redraw.
	 */
	public void notify(List<RelaxItem> itemList){
		this.list = itemList;
		notifyDataSetChanged();
	}
	
	
	
}
