/*
 * Clips the image drawing to the largest circle centred in the view, using a path that is rebuilt
 * on each draw.
 */
package com.renritor.warmapp.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像ImageView：把绘制区域裁成内切圆，图片和背景都只显示圆内的部分
 */
public class CricleImageView extends ImageView {

	private Path clipPath = new Path();

	public CricleImageView(Context context) {
		super(context);
	}

	public CricleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CricleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Before layout there is no circle to clip, so the image is drawn unclipped.
		if (width == 0 || height == 0) {
			super.onDraw(canvas);
			return;
		}
		// The circle is centred and fits the shorter side, so a non-square view still shows a
		// round image.
		float radius = Math.min(width, height) / 2f;
		// The path is reset and reused rather than allocated on every draw; a 200x100 view gets a
		// circle of radius 50 at (100, 50).
		clipPath.reset();
		clipPath.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW);
		// Restoring to the saved count keeps the clip from affecting anything drawn after onDraw.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
