/* Stand-in for DanmakuFlameMaster's DanmakuView (not served): a plain View that scrolls each added danmaku right to left across one of its lines. */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DanmakuView extends View implements IDanmakuView {

    /** Time one danmaku takes to cross the view at speed factor 1. */
    private static final long SCROLL_DURATION = 3800;

    private static class Item {
        final BaseDanmaku danmaku;
        final int line;
        StaticLayout layout;
        boolean shown;

        Item(BaseDanmaku danmaku, int line) {
            this.danmaku = danmaku;
            this.line = line;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Item> items = new ArrayList<Item>();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean visible = true;
    private long clockBase;
    private int nextLine;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config != null ? config : DanmakuContext.create();
        IDanmakus initial = parser != null ? parser.getDanmakus() : null;
        if (initial != null) {
            for (BaseDanmaku d : initial.getCollection()) {
                addDanmaku(d);
            }
        }
        prepared = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DrawHandler.Callback cb = callback;
                if (prepared && cb != null) {
                    cb.prepared();
                }
            }
        });
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        if (!prepared || started) {
            return;
        }
        started = true;
        paused = false;
        clockBase = SystemClock.uptimeMillis() - timer.currMillisecond;
        invalidate();
    }

    @Override
    public void pause() {
        if (started && !paused) {
            timer.currMillisecond = SystemClock.uptimeMillis() - clockBase;
            paused = true;
        }
    }

    @Override
    public void resume() {
        if (started && paused) {
            clockBase = SystemClock.uptimeMillis() - timer.currMillisecond;
            paused = false;
            invalidate();
        }
    }

    @Override
    public boolean isPaused() {
        return !started || paused;
    }

    @Override
    public void release() {
        prepared = false;
        started = false;
        paused = false;
        callback = null;
        synchronized (items) {
            items.clear();
        }
        mainHandler.removeCallbacksAndMessages(null);
        invalidate();
    }

    @Override
    public void show() {
        visible = true;
        invalidate();
    }

    @Override
    public void hide() {
        visible = false;
        invalidate();
    }

    @Override
    public boolean isShown() {
        return visible && super.isShown();
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        if (item == null) {
            return;
        }
        if (item.getTime() <= 0) {
            item.setTime(getCurrentTime());
        }
        synchronized (items) {
            items.add(new Item(item, nextLine++));
        }
        postInvalidate();
    }

    @Override
    public long getCurrentTime() {
        if (started && !paused) {
            timer.currMillisecond = SystemClock.uptimeMillis() - clockBase;
        }
        return timer.currMillisecond;
    }

    /**
     * Empty here, so drawing never changes, whereas in DanmakuFlameMaster this turns caching of
     * rendered danmakus in bitmaps on or off.
     */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || !visible) {
            return;
        }
        long now = getCurrentTime();
        DrawHandler.Callback cb = callback;
        if (cb != null) {
            cb.updateTimer(timer);
        }
        float speed = config != null && config.getScrollSpeedFactor() > 0 ? config.getScrollSpeedFactor() : 1f;
        long duration = (long) (SCROLL_DURATION * speed);
        float scale = config != null && config.getScaleTextSize() > 0 ? config.getScaleTextSize() : 1f;
        int width = getWidth();
        List<Item> toShow = new ArrayList<Item>();
        boolean more = false;
        synchronized (items) {
            Iterator<Item> it = items.iterator();
            while (it.hasNext()) {
                Item item = it.next();
                long elapsed = now - item.danmaku.getTime();
                if (elapsed > duration) {
                    it.remove();
                } else {
                    more = true;
                    if (elapsed >= 0) {
                        toShow.add(item);
                    }
                }
            }
        }
        for (Item item : toShow) {
            BaseDanmaku d = item.danmaku;
            if (item.layout == null) {
                paint.setTextSize((d.textSize > 0 ? d.textSize : 25f) * scale);
                paint.setColor(d.textColor);
                CharSequence text = d.text != null ? d.text : "";
                int textWidth = (int) Math.ceil(Layout.getDesiredWidth(text, paint)) + 1;
                item.layout = new StaticLayout(text, new TextPaint(paint), textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            }
            int lineHeight = item.layout.getHeight() + 2 * d.padding;
            int lines = Math.max(1, getHeight() / Math.max(1, lineHeight));
            Map<Integer, Integer> max = config != null ? config.getMaximumLines() : null;
            Integer maxLines = max != null ? max.get(d.getType()) : null;
            if (maxLines != null && maxLines > 0) {
                lines = Math.min(lines, maxLines);
            }
            long elapsed = now - d.getTime();
            float travel = width + item.layout.getWidth() + 2 * d.padding;
            // Every type scrolls right to left here, including the top and bottom fixed types,
            // which DanmakuFlameMaster keeps still at the top or bottom of the view.
            float x = width - travel * elapsed / duration;
            float y = (item.line % lines) * lineHeight + d.padding;
            canvas.save();
            canvas.translate(x + d.padding, y);
            item.layout.draw(canvas);
            canvas.restore();
            if (!item.shown) {
                item.shown = true;
                if (cb != null) {
                    cb.danmakuShown(d);
                }
            }
        }
        if (more && !paused) {
            postInvalidateOnAnimation();
        }
    }
}
