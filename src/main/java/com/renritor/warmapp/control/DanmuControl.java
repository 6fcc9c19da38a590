/*
 * Wraps a DanmakuFlameMaster view for a live room. setDanmakuView builds the drawing context
 * (right-to-left scrolling, at most MAX_LINES rows, no overlap, no duplicate merging) and prepares
 * the view with an empty source, and the prepared callback then starts playback. addDanmu builds
 * one scrolling item per call, timed from the view's current time, and pushes it into the view.
 * pause, resume and destroy forward lifecycle calls and skip a view that is missing or not yet
 * prepared. After destroy the view reference is null, so addDanmu does nothing until
 * setDanmakuView is called again.
 */
package com.renritor.warmapp.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.renritor.warmapp.entity.Danmu;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * 直播弹幕控制类：包装DanmakuFlameMaster的弹幕View。
 * 弹幕从右向左滚动，内容为"头像 昵称：内容"，最多同时显示MAX_LINES行。
 * LiveActivity在onPause/onResume/onDestroy中调用pause/resume/destroy。
 */
public class DanmuControl {

	/** 同一批弹幕中相邻两条的出现间隔(毫秒) */
	private static final long ADD_DANMU_TIME = 2000;
	/** 弹幕最多显示的行数 */
	private static final int MAX_LINES = 3;
	/** 弹幕文字大小(sp) */
	private static final float TEXT_SIZE_SP = 16;
	/** 弹幕内边距(dp) */
	private static final float PADDING_DP = 5;

	/**
	 * Used only for resources: display metrics for the sp/dp conversions and the ImageSpan for the
	 * avatar.
	 */
	private Context context;
	/**
	 * Set by setDanmakuView and cleared by destroy; addDanmu needs both this and mDanmakuContext
	 * to be non-null.
	 */
	private IDanmakuView mDanmakuView;
	private DanmakuContext mDanmakuContext;

	public DanmuControl(Context context) {
		this.context = context;
	}

	/**
	 * 设置弹幕View并开始播放(准备完成后自动start)
	 */
	public void setDanmakuView(IDanmakuView danmakuView) {
		this.mDanmakuView = danmakuView;
		initDanmuConfig();
	}

	private void initDanmuConfig() {
		// With no view, mDanmakuContext stays unset, so later addDanmu calls return at once.
		if (mDanmakuView == null) {
			return;
		}
		// Both maps are keyed by danmaku type; only right-to-left scrolling items are limited to
		// MAX_LINES rows and kept from overlapping.
		Map<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
		maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, MAX_LINES);
		Map<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
		overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);

		// A fresh context is made on each call, so a second setDanmakuView replaces the earlier
		// settings instead of adding to them.
		mDanmakuContext = DanmakuContext.create();
		mDanmakuContext.setDuplicateMergingEnabled(false)
				.setScrollSpeedFactor(1.2f)
				.setScaleTextSize(1.0f)
				.setMaximumLines(maxLinesPair)
				.preventOverlapping(overlappingEnablePair);

		mDanmakuView.setCallback(new DrawHandler.Callback() {
			@Override
			public void prepared() {
				// The view can be released by destroy before preparation finishes; this check
				// keeps start from running after that.
				if (mDanmakuView != null) {
					mDanmakuView.start();
				}
			}

			@Override
			public void updateTimer(DanmakuTimer timer) {
			}

			@Override
			public void danmakuShown(BaseDanmaku danmaku) {
			}

			@Override
			public void drawingFinished() {
			}
		});
		// A live room starts with no danmaku; they all come from addDanmu.
		mDanmakuView.prepare(new BaseDanmakuParser() {
			@Override
			protected IDanmakus parse() {
				return new Danmakus();
			}
		}, mDanmakuContext);
		mDanmakuView.enableDanmakuDrawingCache(true);
	}

	public void pause() {
		// Pausing is skipped until prepare has completed, so an early onPause does nothing.
		if (mDanmakuView != null && mDanmakuView.isPrepared()) {
			mDanmakuView.pause();
		}
	}

	public void resume() {
		// Resume only moves a prepared view out of the paused state and never starts one that was
		// not paused.
		if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
			mDanmakuView.resume();
		}
	}

	public void destroy() {
		if (mDanmakuView != null) {
			mDanmakuView.release();
			// Clearing the reference makes every later pause, resume and addDanmu call a no-op.
			mDanmakuView = null;
		}
	}

	/**
	 * 添加一条弹幕
	 *
	 * @param danmu 头像、昵称、内容
	 * @param i 在同一批弹幕中的序号：第i条在当前时间后i*ADD_DANMU_TIME毫秒出现，0为立即出现
	 */
	public void addDanmu(Danmu danmu, int i) {
		// Items arriving before setDanmakuView, after destroy, or with a null danmu are dropped
		// silently.
		if (mDanmakuView == null || mDanmakuContext == null || danmu == null) {
			return;
		}
		BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
		// A null item from the factory is dropped without error.
		if (danmaku == null) {
			return;
		}
		// The sp value follows the device density and font scale; e.g. density 3 with font scale 1
		// turns 16 sp into 48 px, which is also the avatar's edge length.
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
		danmaku.text = createSpannable(danmu, (int) textSize);
		// 5 dp at density 3 is 15 px; the cast truncates any fraction.
		danmaku.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
				context.getResources().getDisplayMetrics());
		danmaku.priority = 1;
		danmaku.isLive = true;
		// Item i of a batch is staggered by i × 2000 ms; e.g. current time 10000 ms and i = 2 give
		// 14000 ms, while i = 0 shows it at once.
		danmaku.setTime(mDanmakuView.getCurrentTime() + i * ADD_DANMU_TIME);
		danmaku.textSize = textSize;
		danmaku.textColor = Color.WHITE;
		danmaku.textShadowColor = Color.BLACK;
		mDanmakuView.addDanmaku(danmaku);
	}

	/**
	 * "头像 昵称：内容"，头像缩放到文字高度
	 */
	private CharSequence createSpannable(Danmu danmu, int size) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		Bitmap bitmap = danmu.getBitmap();
		// The avatar is added only when a bitmap exists and the size is positive, because
		// createScaledBitmap needs dimensions above zero.
		if (bitmap != null && size > 0) {
			// The avatar is scaled to a size × size square so its height matches the text.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
			// One placeholder character carries the avatar image.
			builder.append("  ");
			builder.setSpan(new ImageSpan(context, scaled), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The full-width colon comes only after an alias, so a message without an alias starts
		// straight with its content; if all three parts are missing the text is empty.
		if (danmu.getAlias() != null) {
			builder.append(danmu.getAlias()).append("：");
		}
		if (danmu.getContent() != null) {
			builder.append(danmu.getContent());
		}
		return builder;
	}
}
