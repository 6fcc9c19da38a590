/*
 * Renders every adapter item as a child of a vertical LinearLayout instead of recycling views.
 * setAdapter moves the registered DataSetObserver to the new adapter, and any data change rebuilds
 * all children through bindViews, which also rewires each child's click listener.
 */
package com.renritor.warmapp.wight;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 放在ScrollView（PullableScrollView）里的列表：一个竖直的LinearLayout，
 * 把adapter的所有条目一次性加进来，高度随内容增长，由外层ScrollView滚动
 */
public class MyListView extends LinearLayout {

	private ListAdapter adapter;
	private MyOnItemClickListener onItemClickListener;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindViews();
		}

		@Override
		public void onInvalidated() {
			bindViews();
		}
	};

	public MyListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering the old adapter stops its changes from rebuilding this list after it has
		// been replaced.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		bindViews();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 条目点击监听，可以在setAdapter之前或之后设置
	 */
	public void setOnItemClickListener(MyOnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	private void bindViews() {
		// Every change removes and recreates all children, so the cost grows with the item count;
		// a null adapter leaves the list empty.
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// convertView is always null, so the adapter must create a new view for each position.
			final View view = adapter.getView(i, null, this);
			// The listener is read at click time, so it may be set before or after setAdapter.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// Passes this layout as the parent, along with the adapter as it is at
						// click time.
						onItemClickListener.onItemClick(MyListView.this, view, position, adapter);
					}
				}
			});
			addView(view);
		}
	}

	public interface MyOnItemClickListener {
		/**
		 * @param parent 本列表
		 * @param view 被点击的条目
		 * @param position 条目位置
		 * @param adapter 列表的adapter
		 */
		void onItemClick(ViewGroup parent, View view, int position, Object adapter);
	}
}
