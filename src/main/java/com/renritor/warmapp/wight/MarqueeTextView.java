/*
 * Draws its text itself at a moving x position instead of using TextView's own rendering, and
 * moves it with a self-reposting Runnable. run subtracts a density-scaled step every 16 ms, stops
 * once the text's right edge passes 0 and then notifies the listener. startScroll restarts from
 * the view's right edge, and stopScroll or detaching ends it.
 */
package com.renritor.warmapp.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 直播间系统通知跑马灯：文字从右边进入、向左滚动一次，完全移出后回调FinishListenner.marqueeFinish()。
 * 用法：setText → init(WindowManager) → startScroll()
 */
public class MarqueeTextView extends TextView implements Runnable {

	/** 每帧移动的像素(按屏幕密度换算前为dp) */
	private static final float STEP_DP = 1.5f;
	/** 帧间隔(毫秒) */
	private static final long FRAME_DELAY = 16;

	private FinishListenner finishListenner;
	private String text = "";
	private float textWidth;
	private float screenWidth;
	/** 文字左边缘当前的x坐标 */
	private float textX;
	private float step;
	private boolean isScrolling = false;

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 测量文字宽度和屏幕宽度，每次setText后调用
	 */
	public void init(WindowManager windowManager) {
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		text = getText() == null ? "" : getText().toString();
		textWidth = getPaint().measureText(text);
		// At density 3 the step is 4.5 px, about 280 px per second at one frame every 16 ms.
		step = STEP_DP * getResources().getDisplayMetrics().density;
		textX = getStartX();
	}

	/**
	 * The text starts just past the right edge of the view (or of the screen before layout).
	 */
	private float getStartX() {
		return getWidth() > 0 ? getWidth() : screenWidth;
	}

	public void startScroll() {
		// Removing a pending run first keeps a second startScroll from running two chains that
		// would move the text twice as fast.
		removeCallbacks(this);
		isScrolling = true;
		textX = getStartX();
		post(this);
	}

	public void stopScroll() {
		isScrolling = false;
		removeCallbacks(this);
	}

	@Override
	public void run() {
		if (!isScrolling) {
			return;
		}
		textX -= step;
		invalidate();
		// For example, a 300 px wide text starting at 1080 must travel 1380 px, which is about 307
		// frames or roughly 4.9 seconds.
		if (textX + textWidth < 0) {
			// Fully out on the left: one pass is done.
			isScrolling = false;
			if (finishListenner != null) {
				finishListenner.marqueeFinish();
			}
			return;
		}
		postDelayed(this, FRAME_DELAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint paint = getPaint();
		// super.onDraw is never called, so only this drawText appears; the text colour and
		// drawable state are copied onto the paint first.
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		// Vertically centred baseline.
		Paint.FontMetrics fm = paint.getFontMetrics();
		// fm.top is negative and fm.bottom is positive, so this places the midpoint of the font's
		// box at half the view height.
		float baseline = (getHeight() - fm.bottom - fm.top) / 2f;
		canvas.drawText(text, textX, baseline, paint);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopScroll();
		super.onDetachedFromWindow();
	}

	public void setMarqueeFinishListenner(FinishListenner finishListenner) {
		this.finishListenner = finishListenner;
	}

	/**
	 * 滚动完一次的回调（拼写沿用调用方）
	 */
	public interface FinishListenner {
		void marqueeFinish();
	}
}
