/* Stand-in for DanmakuFlameMaster's DanmakuContext (not served): display options and the item factory. */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.parser.DanmakuFactory;

import java.util.Map;

public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    float scrollSpeedFactor = 1f;
    float scaleTextSize = 1f;
    boolean duplicateMergingEnabled;
    Map<Integer, Integer> maximumLines;
    Map<Integer, Boolean> overlapping;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMergingEnabled = enabled;
        return this;
    }

    /** Greater than 1 is slower. */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    /** Keyed by danmaku type; null means no limit. */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLinesPair) {
        maximumLines = maxLinesPair;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> overlappingEnablePair) {
        overlapping = overlappingEnablePair;
        return this;
    }

    public float getScrollSpeedFactor() {
        return scrollSpeedFactor;
    }

    public float getScaleTextSize() {
        return scaleTextSize;
    }

    public Map<Integer, Integer> getMaximumLines() {
        return maximumLines;
    }
}
