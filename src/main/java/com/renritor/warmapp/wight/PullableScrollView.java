/*
 * A ScrollView that tells PullToRefreshLayout whether it is at its top or bottom, so pulls start
 * only there, and reports scrolls that reach the bottom to an optional listener.
 */
package com.renritor.warmapp.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新、上拉加载的ScrollView，放在PullToRefreshLayout中使用；
 * 滚动到底部时回调OnScrollToBottomListener（调用方据此触发加载更多）
 */
public class PullableScrollView extends ScrollView implements Pullable {

	private OnScrollToBottomListener onScrollToBottom;

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		// Scroll offset 0 means the top of the content is showing.
		return getScrollY() == 0;
	}

	@Override
	public boolean canPullUp() {
		return isAtBottom();
	}

	/**
	 * The content is fully scrolled (or shorter than the view).
	 */
	private boolean isAtBottom() {
		View child = getChildAt(0);
		// An empty ScrollView counts as at the bottom, so pull-up is allowed.
		if (child == null) {
			return true;
		}
		// For a 1500 px child in a 600 px view, the bottom is reached from scrollY 900; a child
		// shorter than the view gives a negative limit, so any offset counts.
		return getScrollY() >= child.getHeight() - getMeasuredHeight();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Reported only for a scroll that ends at the bottom, so the callers can start loading
		// more without checking the flag.
		if (onScrollToBottom != null && t != oldt && isAtBottom()) {
			onScrollToBottom.onScrollBottomListener(true);
		}
	}

	/**
	 * 设置滚动到底部的监听（方法名沿用调用方的拼写）
	 */
	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
		onScrollToBottom = listener;
	}

	public interface OnScrollToBottomListener {
		void onScrollBottomListener(boolean isBottom);
	}
}
