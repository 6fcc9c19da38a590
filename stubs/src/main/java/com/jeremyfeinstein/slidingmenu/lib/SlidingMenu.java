/* Stand-in for jfeinstein10's SlidingMenu (not served): a FrameLayout with the menu behind the content; showing the menu slides the content aside, a tap on the uncovered content closes it. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode = LEFT;
    private int touchModeAbove;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private int behindOffset;
    private float fadeDegree;
    private float behindScrollScale;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        applyBehindMargins();
        applyPosition();
    }

    /**
     * Stored but never read, and no drag opens the menu here; the SlidingMenu library lets a swipe
     * on the content open it unless the touch mode is TOUCHMODE_NONE.
     */
    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    /**
     * The shadow, fade degree and behind scroll scale are stored but nothing draws or applies
     * them, and showMenu moves the content at once, unlike the library, which draws the shadow,
     * fades the menu and animates the slide.
     */
    public void setShadowDrawable(Drawable d) {
        shadowDrawable = d;
    }

    /** The width of the content left visible while the menu shows. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        applyBehindMargins();
        applyPosition();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        menuShowing = true;
        applyPosition();
    }

    public void showContent() {
        menuShowing = false;
        applyPosition();
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyPosition();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return menuShowing && isOnContent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menuShowing && isOnContent(ev)) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnContent(MotionEvent ev) {
        float x = ev.getX();
        return x >= above.getLeft() + above.getTranslationX() && x < above.getRight() + above.getTranslationX();
    }

    private void applyBehindMargins() {
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.leftMargin = mode == RIGHT ? behindOffset : 0;
        lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
        behind.setLayoutParams(lp);
    }

    private void applyPosition() {
        int shift = Math.max(0, getWidth() - behindOffset);
        above.setTranslationX(menuShowing ? (mode == RIGHT ? -shift : shift) : 0);
        behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
    }
}
