/* Stand-in for this app's fork of handmark PullToRefresh (not served): a vertical container with a text header and footer around the refreshable view; pull down at the top refreshes, reaching the bottom loads more. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The fork's listener: onRefresh / onLoad run off the main thread (they fetch), and their result
     * is handed to onRefreshView / onLoadView on the main thread, after which the refresh completes.
     */
    public interface OnRefreshListener<V extends View> {

        boolean onRefresh();

        boolean onLoad();

        void onRefreshView(boolean result);

        void onLoadView(boolean result);
    }

    /** Mode bits, as passed to setMode / setCurrentMode. */
    public static final int MODE_PULL_FROM_START = 0x1;
    public static final int MODE_PULL_FROM_END = 0x2;
    public static final int MODE_BOTH = 0x3;

    private static final float PULL_RESISTANCE = 2f;

    private final T refreshableView;
    private final TextView headerView;
    private final TextView footerView;
    private final int touchSlop;
    private final int triggerDistance;
    private OnRefreshListener<T> listener;
    private int mode = MODE_BOTH;
    private int currentMode = MODE_PULL_FROM_START;
    private boolean refreshing;
    private float downY;
    private boolean dragging;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * density);
        int pad = (int) (12 * density);

        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setPadding(0, pad, 0, pad);
        headerView.setVisibility(GONE);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, pad, 0, pad);
        footerView.setText("正在加载…");
        footerView.setVisibility(GONE);

        refreshableView = createRefreshableView(context, attrs);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first row at the top. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /** Which directions are allowed: MODE_PULL_FROM_START, MODE_PULL_FROM_END or MODE_BOTH. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The direction the next setRefreshing runs: MODE_PULL_FROM_START refreshes, MODE_PULL_FROM_END loads more. */
    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    public void setRefreshing() {
        setRefreshing(true);
    }

    /** Starts a refresh (or load, per the current mode) unless one is running; doScroll shows the header. */
    public void setRefreshing(boolean doScroll) {
        if (refreshing) {
            return;
        }
        boolean load = currentMode == MODE_PULL_FROM_END;
        if (doScroll || load) {
            showIndicator(load, "正在刷新…");
        }
        run(load);
    }

    public void onRefreshComplete() {
        refreshing = false;
        dragging = false;
        currentMode = MODE_PULL_FROM_START;
        headerView.setVisibility(GONE);
        headerView.setPadding(headerView.getPaddingLeft(), headerView.getPaddingBottom(),
                headerView.getPaddingRight(), headerView.getPaddingBottom());
        footerView.setVisibility(GONE);
    }

    /** Called by the subclass when its view has been scrolled to the last row. */
    protected void onReachedEnd() {
        if (!refreshing && (mode & MODE_PULL_FROM_END) != 0) {
            currentMode = MODE_PULL_FROM_END;
            showIndicator(true, null);
            run(true);
        }
    }

    private void showIndicator(boolean load, String text) {
        if (load) {
            footerView.setVisibility(VISIBLE);
        } else {
            headerView.setText(text);
            headerView.setVisibility(VISIBLE);
        }
    }

    private void run(final boolean load) {
        refreshing = true;
        final OnRefreshListener<T> l = listener;
        if (l == null) {
            onRefreshComplete();
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return load ? l.onLoad() : l.onRefresh();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    if (load) {
                        l.onLoadView(result);
                    } else {
                        l.onRefreshView(result);
                    }
                } finally {
                    onRefreshComplete();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || (mode & MODE_PULL_FROM_START) == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && isReadyForPullStart()) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        int pull = (int) Math.max(0, (ev.getY() - downY) / PULL_RESISTANCE);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                headerView.setText(pull >= triggerDistance ? "松开刷新" : "下拉刷新");
                headerView.setVisibility(VISIBLE);
                headerView.setPadding(headerView.getPaddingLeft(), headerView.getPaddingBottom() + pull,
                        headerView.getPaddingRight(), headerView.getPaddingBottom());
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (pull >= triggerDistance) {
                    headerView.setPadding(headerView.getPaddingLeft(), headerView.getPaddingBottom(),
                            headerView.getPaddingRight(), headerView.getPaddingBottom());
                    currentMode = MODE_PULL_FROM_START;
                    showIndicator(false, "正在刷新…");
                    run(false);
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                dragging = false;
                onRefreshComplete();
                return true;
        }
    }
}
