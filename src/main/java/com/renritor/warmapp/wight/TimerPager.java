/*
 * Shows a looping banner carousel: setImageList builds a ViewPager page list padded with a copy of
 * the last banner at the front and a copy of the first at the end, plus a matching list of
 * indicator dots. A Timer advances currentPager every five seconds on its own thread and posts to
 * the handler, which moves the pager on the main thread. When the pager settles on either padding
 * page, the page listener jumps without animation to the real page it copies, so scrolling looks
 * endless. Touching the pager skips the next automatic advance.
 */
package com.renritor.warmapp.wight;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.renritor.warmapp.R;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.httpEntity.Banner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimerPager extends LinearLayout {
	private ViewPager pager;
	private LinearLayout llPagerNode;
	private List<ImageView> pagerList = new ArrayList<ImageView>();
	private List<ImageView> pagerNodeList = new ArrayList<ImageView>();
	private MyViewPagerAdatper adapter;
	private ImageView ivPagerNode;
	private Timer timer;
	private TimerTask tt;

	private static final int UPDATE_CURRENT_PAGER = 1;
	private static final int UPDATE_PAGER_ADAPTER = 2;

	/**
	 * Timer tasks run off the main thread, so they only post message codes here; the ViewPager is
	 * changed on the thread that created this handler.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CURRENT_PAGER:
				pager.setCurrentItem(currentPager, true);
				break;
			case UPDATE_PAGER_ADAPTER:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Cleared by any touch on the pager; the next timer tick sets it back instead of advancing, so
	 * one automatic step is skipped after a touch.
	 */
	private boolean timerPager = true;
	/**
	 * Index in the padded page list, starting at 1, the first real banner.
	 */
	private int currentPager = 1;

	private OnBannerClickListener clickListener;
	/**
	 * The pager's container, captured on the first instantiateItem so setImageList can remove
	 * stale pages before rebuilding.
	 */
	private ViewGroup group;

	public TimerPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public TimerPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TimerPager(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		View view = FrameLayout.inflate(getContext(), R.layout.timer_pager,
				null);
		pager = (ViewPager) view.findViewById(R.id.vpPager);
		llPagerNode = (LinearLayout) view.findViewById(R.id.llPagerNode);
		try {
			// Replaces ViewPager's private scroller so every page change, including animated
			// setCurrentItem, runs for the fixed 500 ms; if reflection fails the default scroller
			// stays in place.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					pager.getContext(), new AccelerateInterpolator());
			field.set(pager, scroller);
			scroller.setmDuration(500);
		} catch (Exception e) {
			e.printStackTrace();
		}

		addView(view);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				for (int i = 0; i < pagerNodeList.size(); i++) {
					pagerNodeList.get(i).setImageResource(
							R.drawable.timer_pager_node);
				}
				// pagerNodeList has blank entries at both ends, so pager positions index it
				// directly; on a padding page a blank view is highlighted instead of a visible
				// dot.
				pagerNodeList.get(arg0)
						.setImageResource(R.drawable.timer_pager_node_pressed);
				if (currentPager != arg0) {
					currentPager = arg0;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// With three banners the pages are [C, A, B, C, A]: settling on page 0 jumps to
				// page 3 (the real C), and settling on page 4 jumps to page 1 (the real A).
				if (arg0 == 0 && arg1 == 0) {
					pager.setCurrentItem(pagerList.size() - 2, false);
					currentPager = pagerList.size() - 2;
				} else if (arg0 == pagerList.size() - 1 && arg1 == 0) {
					pager.setCurrentItem(1, false);
					currentPager = 1;
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		pager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (timerPager) {
					timerPager = false;
				}
				// Returns false so the pager still handles the swipe itself.
				return false;
			}
		});

	}

	private int loadImage(List<Banner> data) {
		int length = data.size();
		ImageView imageView;
		for (int i = 0; i < length; i++) {
			imageView = new ImageView(getContext());
			// Placeholder shown until ImageLoader finishes loading the remote image.
			imageView.setImageResource(R.drawable.morentupian);
			ImageLoader.getInstance()
					.displayImage(WebImplement.BASE_URL+ data.get(i).getImg(), imageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pagerList.add(imageView);
		}
	
		return length;
	}

	public void setImageList(List<Banner> data, OnBannerClickListener listener) {
		clickListener = listener;
		// Fresh lists replace the old ones; the adapter reads these fields, so it sees the new
		// pages on its next call.
		pagerList = new ArrayList<ImageView>();
		pagerNodeList = new ArrayList<ImageView>();
		ImageView imgv;
		if (llPagerNode != null) {
			llPagerNode.removeAllViews();
		}

		if (group != null) {
			group.removeAllViews();
		}

		int length = loadImage(data);
		// With no banners the adapter is told its count is now zero, and no timer or new adapter
		// is set up.
		if (length < 1) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			return;
		}

		// The front padding page copies the last banner; the page appended next at the end copies
		// the first.
		imgv = new ImageView(getContext());
		ImageLoader.getInstance()
				.displayImage(WebImplement.BASE_URL+ data.get(data.size() - 1).getImg(), imgv);
		imgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pagerList.add(0, imgv);

		imgv = new ImageView(getContext());
		ImageLoader.getInstance()
				.displayImage(WebImplement.BASE_URL+ data.get(0).getImg(), imgv);
		imgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		pagerList.add(imgv);

		for (int i = 0; i < length; i++) {
			imgv = new ImageView(getContext());
			imgv.setImageResource(R.drawable.timer_pager_node);
			imgv.setVisibility(VISIBLE);
			imgv.setPadding(0, 0, 10, 0);
			pagerNodeList.add(imgv);
			llPagerNode.addView((imgv));
		}

		// These two blank nodes are not added to llPagerNode; they only shift indexes to line up
		// with the padded pages.
		imgv = new ImageView(getContext());
		pagerNodeList.add(0, imgv);

		imgv = new ImageView(getContext());
		pagerNodeList.add(imgv);

		// Only one timer is created here; later calls reuse it with its current schedule.
		if (null == timer) {
			timer = new Timer();
			tt = new TimerTask() {
				@Override
				public void run() {
					if (timerPager) {
						currentPager = currentPager + 1;
						// Past the last page it wraps to 0, and the page listener then jumps to
						// the real last banner.
						if (currentPager > pagerList.size() - 1) {
							currentPager = 0;
						}
						handler.sendEmptyMessage(UPDATE_CURRENT_PAGER);
					} else {
						timerPager = !timerPager;
					}

				}
			};
			timer.schedule(tt, 5000, 5000);
		}
		adapter = new MyViewPagerAdatper();
		pager.setAdapter(adapter);
		// Starts on page 1, the first real banner, not the front padding page.
		pager.setCurrentItem(1);
	}

	public void startTimer() {
		// stopTimer clears tt, so a new timer is made only after a stop; a cancelled Timer cannot
		// be rescheduled.
		if (null == tt) {
			timer = new Timer();
			tt = new TimerTask() {
				@Override
				public void run() {
					if (timerPager) {
						currentPager = currentPager + 1;
						if (currentPager > pagerList.size() - 1) {
							currentPager = 0;
						}
						handler.sendEmptyMessage(UPDATE_CURRENT_PAGER);
					} else {
						timerPager = !timerPager;
					}

				}
			};
			timer.schedule(tt, 5000, 5000);
		}
	}

	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
		}
		tt = null;
	}

	public class FixedSpeedScroller extends Scroller {
		private int mDuration = 1500;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		/**
		 * The duration ViewPager asks for is ignored; mDuration is used for every scroll.
		 */
		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		public void setmDuration(int time) {
			mDuration = time;
		}

		public int getmDuration() {
			return mDuration;
		}
	}

	class MyViewPagerAdatper extends PagerAdapter {

		@Override
		public int getCount() {
			return pagerList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup group, int position) {

			if (TimerPager.this.group == null) {
				TimerPager.this.group = group;
			}

			// The click listener is attached to each page when it is created, so it must be set
			// before the pages are instantiated.
			if (clickListener != null) {
				pagerList.get(position)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (getPosition(position) != -1) {
									clickListener
											.onClick(getPosition(position));
								}
							}
						});
			}
			group.addView((View) pagerList.get(position));
			return pagerList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup group, int position, Object object) {
			group.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Maps a padded page index to a banner index: page 1 gives 0, and the front padding page gives
	 * -1, which is not reported.
	 */
	private int getPosition(int pos) {
		return pos - 1;
	}

	public static abstract class OnBannerClickListener {
		public abstract void onClick(int pos);
	}

}
