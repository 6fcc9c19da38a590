/*
 * Lays out one scrollable child between a header bar and a footer bar, and moves all three
 * together when the user drags past the child's top or bottom. dispatchTouchEvent turns finger
 * movement into pullDownY or pullUpY, and onLayout shifts the views by that offset. The moveBack
 * runnable, posted on the main-thread handler, animates the offset back. The int state sets the
 * bar texts and decides when a release calls the listener. A refresh or load stays open until
 * refreshFinish or loadmoreFinish shows the result, waits, and slides the bar away.
 */
package com.renritor.warmapp.wight;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载布局。XML中只放一个实现了Pullable的子View(如PullableScrollView)，
 * 头部(下拉)和底部(上拉)提示栏由本类创建。
 * 下拉超过头部高度后松手回调OnRefreshListener.onRefresh，上拉超过底部高度后松手回调onLoadMore；
 * 也可以用autoRefresh()/autoLoad()直接触发。操作完成后调用refreshFinish/loadmoreFinish
 * (SUCCEED=0 成功, FAIL=1 失败) 收起提示栏。
 */
public class PullToRefreshLayout extends RelativeLayout {

	// 状态
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/** 刷新/加载结果：成功 */
	public static final int SUCCEED = 0;
	/** 刷新/加载结果：失败 */
	public static final int FAIL = 1;

	/** 提示栏高度(dp)，也是触发刷新/加载需要拉动的距离 */
	private static final int BAR_HEIGHT_DP = 60;
	/** 显示结果后多久收起(毫秒) */
	private static final long FINISH_DELAY = 1000;
	/** 回弹动画帧间隔(毫秒) */
	private static final long MOVE_DELAY = 10;

	/**
	 * Normal flow is INIT, then RELEASE_TO_REFRESH once pulled past refreshDist, REFRESHING after
	 * release, DONE once a result is shown, and INIT again when the offset is back to zero;
	 * loading takes the same path through RELEASE_TO_LOAD and LOADING.
	 */
	private int state = INIT;
	private OnRefreshListener mListener;

	/** 下拉的距离(>=0) */
	private float pullDownY = 0;
	/** 上拉的距离(<=0) */
	private float pullUpY = 0;
	/**
	 * Pixels of pull at which a release starts a refresh; also the header height, and where the
	 * bounce-back stops while refreshing.
	 */
	private float refreshDist;
	private float loadmoreDist;

	private float lastY;
	/** 手指滑动距离与布局移动距离的比例，越拉越难拉 */
	private float radio = 2;
	/** 多点触控时忽略下一次移动，避免跳动 */
	private int mEvents;
	/** 本次手势中是否还能往这个方向拉 */
	private boolean canPullDown = true;
	private boolean canPullUp = true;

	/**
	 * Taken from the XML children by findPullableView; the bars below are built in code.
	 */
	private View pullableView;
	private LinearLayout headView;
	private ProgressBar headProgress;
	private TextView headText;
	private LinearLayout footView;
	private ProgressBar footProgress;
	private TextView footText;

	/**
	 * Runs the bounce frames and the delayed finish; everything posted here is dropped in
	 * onDetachedFromWindow.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public PullToRefreshLayout(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// 60 dp in pixels, e.g. 180 px at density 3; one value sets both trigger distances and
		// both bar heights.
		float barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BAR_HEIGHT_DP,
				getResources().getDisplayMetrics());
		refreshDist = barHeight;
		loadmoreDist = barHeight;

		headView = new LinearLayout(context);
		headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headText = new TextView(context);
		initBar(headView, headProgress, headText);

		footView = new LinearLayout(context);
		footProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footText = new TextView(context);
		initBar(footView, footProgress, footText);

		// Sets the first bar texts, so the bar views must already exist.
		changeState(INIT);
	}

	private void initBar(LinearLayout bar, ProgressBar progressBar, TextView textView) {
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		progressBar.setVisibility(View.GONE);
		bar.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
		bar.addView(textView, textParams);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findPullableView();
		// The bars are added after the XML children are searched, so findPullableView never picks
		// a bar; their height is the trigger distance cut to whole pixels.
		addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) refreshDist));
		addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) loadmoreDist));
	}

	/**
	 * The content is the first child that implements Pullable, otherwise the first child.
	 */
	private void findPullableView() {
		pullableView = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Pullable) {
				pullableView = child;
				return;
			}
		}
		// Without a Pullable child the first child is still placed between the bars, but
		// dispatchTouchEvent then leaves touches alone, so nothing can be pulled.
		if (getChildCount() > 0) {
			pullableView = getChildAt(0);
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * The RELEASE_ states change only the text, and DONE changes nothing, so the result text from
	 * refreshFinish or loadmoreFinish stays visible while the bar slides away.
	 */
	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			headProgress.setVisibility(View.GONE);
			headText.setText("下拉刷新");
			footProgress.setVisibility(View.GONE);
			footText.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			headText.setText("释放立即刷新");
			break;
		case REFRESHING:
			headProgress.setVisibility(View.VISIBLE);
			headText.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			footText.setText("释放立即加载");
			break;
		case LOADING:
			footProgress.setVisibility(View.VISIBLE);
			footText.setText("正在加载...");
			break;
		case DONE:
			break;
		}
	}

	/**
	 * 刷新完成，收起头部
	 *
	 * @param refreshResult SUCCEED(0) 成功, FAIL(1) 失败
	 */
	public void refreshFinish(int refreshResult) {
		headProgress.setVisibility(View.GONE);
		headText.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		finish();
	}

	/**
	 * 加载完成，收起底部
	 *
	 * @param loadResult SUCCEED(0) 成功, FAIL(1) 失败
	 */
	public void loadmoreFinish(int loadResult) {
		footProgress.setVisibility(View.GONE);
		footText.setText(loadResult == SUCCEED ? "加载成功" : "加载失败");
		finish();
	}

	private void finish() {
		// With no bar on screen there is nothing to show, so the reset is immediate; moveBack then
		// finds a zero offset and returns the state to INIT.
		if (pullDownY > 0 || pullUpY < 0) {
			// The result stays on screen for a moment before the bar slides away.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					changeState(DONE);
					hide();
				}
			}, FINISH_DELAY);
		} else {
			changeState(DONE);
			hide();
		}
	}

	/**
	 * 自动刷新：直接显示头部并回调onRefresh
	 */
	public void autoRefresh() {
		if (state == REFRESHING) {
			return;
		}
		// A bounce still running would otherwise keep moving the offset set below.
		handler.removeCallbacks(moveBack);
		pullUpY = 0;
		// An offset of exactly refreshDist shows the whole header, and moveBack keeps it there
		// while REFRESHING.
		pullDownY = refreshDist;
		changeState(REFRESHING);
		requestLayout();
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	/**
	 * 自动加载：直接显示底部并回调onLoadMore
	 */
	public void autoLoad() {
		// Refused during a refresh as well as during a load.
		if (state == LOADING || state == REFRESHING) {
			return;
		}
		handler.removeCallbacks(moveBack);
		pullDownY = 0;
		pullUpY = -loadmoreDist;
		changeState(LOADING);
		requestLayout();
		if (mListener != null) {
			mListener.onLoadMore(this);
		}
	}

	/**
	 * 松手或操作完成后回弹：正在刷新/加载时停在提示栏高度，否则收起
	 */
	private void hide() {
		handler.removeCallbacks(moveBack);
		handler.post(moveBack);
	}

	private Runnable moveBack = new Runnable() {
		@Override
		public void run() {
			// Before the first measure, four bar heights are used as the height, so the divisor
			// below is never zero.
			float height = getMeasuredHeight() > 0 ? getMeasuredHeight() : refreshDist * 4;
			// Faster the further the layout is pulled out.
			float moveSpeed = (float) (8 + 5 * Math.tan(Math.PI / 2 / height * (pullDownY + Math.abs(pullUpY))));
			// Speed in pixels per frame is 8 at rest and 8 + 5·tan(π/4) = 13 at half the height;
			// tan grows without bound as the offset nears the height, hence the cap.
			if (moveSpeed > height) {
				moveSpeed = height;
			}
			boolean done;
			if (pullDownY > 0) {
				// While refreshing, the header stops at refreshDist, or stays put if pulled less
				// than that; otherwise it returns to 0. Math.max keeps the last step from
				// overshooting.
				float target = state == REFRESHING ? Math.min(pullDownY, refreshDist) : 0;
				pullDownY = Math.max(target, pullDownY - moveSpeed);
				done = pullDownY == target;
			} else if (pullUpY < 0) {
				float target = state == LOADING ? Math.max(pullUpY, -loadmoreDist) : 0;
				pullUpY = Math.min(target, pullUpY + moveSpeed);
				done = pullUpY == target;
			} else {
				done = true;
			}
			// The texts reset only once the layout is fully closed and no refresh or load is
			// running; this is how DONE returns to INIT.
			if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
				changeState(INIT);
			}
			requestLayout();
			// Reposts itself every MOVE_DELAY ms until the target is reached.
			if (!done) {
				handler.postDelayed(this, MOVE_DELAY);
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (pullableView == null || !(pullableView instanceof Pullable)) {
			return super.dispatchTouchEvent(ev);
		}
		Pullable pullable = (Pullable) pullableView;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// A new touch stops the bounce, so the finger takes over at the current offset.
			handler.removeCallbacks(moveBack);
			mEvents = 0;
			canPullDown = true;
			canPullUp = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// The next move is skipped, so getY jumping to another pointer does not become a pull;
			// lastY is still updated on that move.
			mEvents = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEvents == 0) {
				// Damped by radio: with radio 2, a 100 px finger move pulls 50 px.
				float dy = (ev.getY() - lastY) / radio;
				// An open pull keeps following the finger even when the child has scrolled off its
				// top; a new pull needs the child at its top and no load running.
				if (pullDownY > 0 || (pullable.canPullDown() && canPullDown && state != LOADING)) {
					pullDownY += dy;
					// Pushing back past zero closes the header and blocks pull-down for the rest
					// of this gesture, which hands further upward motion to the pull-up branch.
					if (pullDownY < 0) {
						pullDownY = 0;
						canPullDown = false;
						canPullUp = true;
					}
					if (pullDownY > getMeasuredHeight()) {
						pullDownY = getMeasuredHeight();
					}
				} else if (pullUpY < 0 || (pullable.canPullUp() && canPullUp && state != REFRESHING)) {
					pullUpY += dy;
					if (pullUpY > 0) {
						pullUpY = 0;
						canPullDown = true;
						canPullUp = false;
					}
					if (pullUpY < -getMeasuredHeight()) {
						pullUpY = -getMeasuredHeight();
					}
				}
			} else {
				mEvents = 0;
			}
			lastY = ev.getY();
			if (getMeasuredHeight() > 0) {
				// Damping grows with distance: 2 at rest, 4 at half the height.
				radio = (float) (2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight() * (pullDownY + Math.abs(pullUpY))));
			}
			if (pullDownY > 0 || pullUpY < 0) {
				requestLayout();
			}
			if (pullDownY > 0) {
				// Dragging back within the trigger distance, or re-dragging a finished bar,
				// restores the pull hint; reaching the distance from INIT asks for release.
				if (pullDownY <= refreshDist && (state == RELEASE_TO_REFRESH || state == DONE)) {
					changeState(INIT);
				}
				if (pullDownY >= refreshDist && state == INIT) {
					changeState(RELEASE_TO_REFRESH);
				}
			} else if (pullUpY < 0) {
				if (-pullUpY <= loadmoreDist && (state == RELEASE_TO_LOAD || state == DONE)) {
					changeState(INIT);
				}
				if (-pullUpY >= loadmoreDist && state == INIT) {
					changeState(RELEASE_TO_LOAD);
				}
			}
			// Once the layout itself moves, the child must not also scroll or take a click.
			if (pullDownY + Math.abs(pullUpY) > 8) {
				// The action is rewritten before super.dispatchTouchEvent, so the children get a
				// cancel once the total offset passes 8 px.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The listener runs before hide, so the state is already REFRESHING or LOADING and
			// moveBack stops at the bar instead of closing it.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			hide();
			break;
		default:
			break;
		}
		super.dispatchTouchEvent(ev);
		// The whole gesture is claimed even when no child handles it, so later moves keep arriving
		// here.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The lookup is tried again in case the children arrived after inflation.
		if (pullableView == null) {
			findPullableView();
		}
		if (pullableView == null) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		int width = r - l;
		// A positive sum moves the content down to reveal the header; a negative sum moves it up
		// to reveal the footer.
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = pullableView.getMeasuredHeight();
		// The RelativeLayout rules are ignored: the header sits just above the content and the
		// footer just below, so at offset 0 both lie outside the layout. The bars span the full
		// width, while the content keeps its measured width.
		headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + contentHeight);
		footView.layout(0, offset + contentHeight, width, offset + contentHeight + footView.getMeasuredHeight());
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending bounce and delayed finish so neither runs against a detached view.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	/**
	 * 刷新/加载回调
	 */
	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
