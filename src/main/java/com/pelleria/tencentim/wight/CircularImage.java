/*
 * Draws the ImageView's picture as a circle inscribed in the padded content area, scaled to cover
 * the circle's square and centered like a center crop. onDraw turns whatever drawable is set into
 * a bitmap through getBitmap, builds a BitmapShader whose local matrix places the scaled bitmap
 * over that square, and fills a circle with it. super.onDraw is never called, so the superclass
 * draws nothing.
 */
package com.pelleria.tencentim.wight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像)：把图片居中裁剪后画成内切于控件的圆
 */
public class CircularImage extends ImageView {

    /**
     * Reused on every draw, with anti-aliasing for a smooth circle edge; onDraw replaces its
     * shader each time.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw; setScale overwrites whatever the previous draw left in it.
     */
    private final Matrix shaderMatrix = new Matrix();

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no bitmap, or no room left inside the padding, the view stays blank.
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        // The circle fits the shorter side, so a 300x200 content area gives a 200 px circle
        // centered horizontally.
        float diameter = Math.min(width, height);
        // Center-crop the bitmap onto the circle's square.
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        float left = getPaddingLeft() + (width - diameter) / 2;
        float top = getPaddingTop() + (height - diameter) / 2;
        shaderMatrix.setScale(scale, scale);
        // Moves the scaled bitmap so its center meets the square's center. For example, a 200x100
        // area and a 50x100 bitmap give diameter 100, scale max(2, 1) = 2, square left 50 and top
        // 0, and a translation of (50, -50), which crops 50 px off the top and the bottom.
        shaderMatrix.postTranslate(left + (diameter - bitmap.getWidth() * scale) / 2,
                top + (diameter - bitmap.getHeight() * scale) / 2);
        // CLAMP repeats edge pixels outside the bitmap, but the cover scale keeps the whole circle
        // inside the bitmap.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
        canvas.drawCircle(left + diameter / 2, top + diameter / 2, diameter / 2, paint);
    }

    /**
     * A BitmapDrawable returns its own bitmap. Any other drawable is rendered into a new ARGB_8888
     * bitmap at its intrinsic size, or at the full view size (padding included) when it has none.
     * It returns null when neither size is positive, and it allocates a new bitmap on every draw
     * for non-bitmap drawables.
     */
    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            w = getWidth();
            h = getHeight();
        }
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
