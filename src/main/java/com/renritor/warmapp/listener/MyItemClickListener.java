package com.renritor.warmapp.listener;

import android.view.View;

/**
 * RecyclerView条目点击回调（RecyclerView没有自带的OnItemClickListener）
 */
public interface MyItemClickListener {

	/**
	 * @param view 被点击的条目
	 * @param position 条目位置
	 */
	void onItemClick(View view, int position);
}
