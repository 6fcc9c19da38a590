/*
 * ImageView with pinch zoom, double-tap zoom and dragging, all done by a PhotoViewAttacher created
 * in the constructor. Every way of setting an image, and every size change, calls
 * attacher.update(). That refits the picture to the view and drops any zoom or pan. Tap listeners
 * are only forwarded to the attacher.
 */
package com.pelleria.tencentim.wight.bigimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的ImageView(双指缩放、双击放大/还原、放大后拖动)，手势由PhotoViewAttacher处理
 */
public class PhotoView extends ImageView {

    /**
     * Set at the end of the three-argument constructor, so it is still null while the ImageView
     * superclass constructor runs.
     */
    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        // Every constructor chains into the three-argument one, so the attacher is created on
        // every path.
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor may set a drawable before the attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // No null check is needed here because layout reports a size only after construction has
        // finished, and by then the attacher exists.
        attacher.update();
    }
}
