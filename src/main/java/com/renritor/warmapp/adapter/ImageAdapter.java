/*
 * Pages a ViewPager over a list of ImageViews for the banner. The view at a position is attached
 * in instantiateItem, serves as its own page key and is detached in destroyItem. A null list gives
 * no pages.
 */
package com.renritor.warmapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 兴趣页顶部广告图(banner)的ViewPager适配器
 */
public class ImageAdapter extends PagerAdapter {

	private List<ImageView> views;

	public ImageAdapter(List<ImageView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
