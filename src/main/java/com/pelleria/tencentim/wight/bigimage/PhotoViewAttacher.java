/*
 * Adds zoom and pan to an ImageView by taking over its touch listener and switching it to the
 * MATRIX scale type. update() fits the drawable into baseMatrix. Pinch, double-tap and drag
 * gestures accumulate in suppMatrix. After each change, checkAndDisplayMatrix recenters or clamps
 * the image inside the view and applies base followed by supp as the image matrix. update() must
 * run after every image or size change, because it resets both matrices.
 */
package com.pelleria.tencentim.wight.bigimage;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView加上缩放：双指缩放、双击放大/还原、放大后拖动，单击回调OnPhotoTapListener/OnViewTapListener。
 * 图片先按FIT_CENTER放入控件(baseMatrix)，用户的缩放和拖动记在suppMatrix里，两者相乘后设给ImageView
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    /**
     * The zoom limits are suppMatrix scales, so they are relative to the fitted size: 1 is fitted,
     * 2 is the double-tap zoom, and 3 is the pinch maximum.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * 点击在图片上时回调，x、y是点击位置在图片宽高中的比例(0-1)
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * 点击在图片以外(控件空白处)时回调，x、y是点击位置在控件中的坐标
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Holds only the user's zoom and pan; getScale reads its x scale, so zoom is always measured
     * against the fitted image.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch result of getDrawMatrix; each call overwrites the object returned by the previous
     * one.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Shared result of getDisplayRect, overwritten on each call; callers use it right away.
     */
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        float scale = getScale();
                        // Clamps the step so the total stays within 1..3. For example, at scale
                        // 2.5 a pinch factor of 1.5 would give 3.75, so the factor becomes 3 / 2.5
                        // = 1.2 and the scale ends at exactly 3.
                        if (scale * factor < MIN_SCALE) {
                            factor = MIN_SCALE / scale;
                        } else if (scale * factor > MAX_SCALE) {
                            factor = MAX_SCALE / scale;
                        }
                        // Scaling around the gesture focus keeps the point under the fingers
                        // still; checkAndDisplayMatrix then pulls the edges back inside the view.
                        suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        checkAndDisplayMatrix();
                        return true;
                    }
                });

        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what makes GestureDetector deliver the scroll,
                // double-tap and single-tap events that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are ignored while a pinch is in progress, so a two-finger gesture only
                // zooms.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // The distances are previous position minus current position, so they are negated
                // to move the image along with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2 the image zooms to 2; at 2 or above it returns to 1. For example, from 3
                // the factor is 1/3.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (rect != null && rect.contains(e.getX(), e.getY())) {
                    if (photoTapListener != null) {
                        // Reports the tap as a fraction of the displayed image. For example, with
                        // rect.left 100 and width 400, a tap at x 300 gives 0.5.
                        float xResult = (e.getX() - rect.left) / rect.width();
                        float yResult = (e.getY() - rect.top) / rect.height();
                        photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, xResult, yResult);
                        return true;
                    }
                }
                // Taps outside the image, and taps on it when no photo listener is set, fall
                // through to the view listener.
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return false;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable the touch is not consumed, so the view's other handling still gets
        // it.
        if (imageView.getDrawable() == null) {
            return false;
        }
        // The scale detector sees each event first, so isInProgress is already up to date when
        // onScroll checks it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * 图片或控件大小变化后调用：重新计算适应控件的基础矩阵，并清除用户的缩放和拖动
     */
    public void update() {
        Drawable d = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // Both matrices are reset even when no fit can be computed; in that case the image is
        // drawn unscaled.
        baseMatrix.reset();
        suppMatrix.reset();
        if (d != null && viewWidth > 0 && viewHeight > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER scales uniformly to fit inside the view and centers the image. For example, a
            // 1000x500 image in a 500x500 view becomes 500x250 with its top at 125.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        imageView.setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies supp after base, so supp works in view coordinates, the same ones the
        // gesture focus points use.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private float getScale() {
        suppMatrix.getValues(matrixValues);
        // Reading only x is enough because every scale here is uniform and nothing rotates.
        return matrixValues[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable's intrinsic bounds through base and supp, which gives where the image
        // currently sits in the view.
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    /**
     * 让图片不离开控件：比控件小的方向居中，比控件大的方向不露出空白
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        float deltaX = 0;
        float deltaY = 0;
        // On each axis, an image smaller than the view is centered and a larger one has any gap at
        // its leading or trailing edge closed. For example, with view height 800, image height 400
        // and top 100, deltaY is 200 - 100 = 100, which moves the top to 200.
        if (rect.height() <= viewHeight) {
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        // The correction goes into suppMatrix, so the next gesture starts from the clamped
        // position.
        suppMatrix.postTranslate(deltaX, deltaY);
        imageView.setImageMatrix(getDrawMatrix());
    }
}
