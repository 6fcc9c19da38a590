/* Stand-in for DanmakuFlameMaster's IDanmakuView (not served): the danmaku view API. */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    boolean isPrepared();

    void setCallback(DrawHandler.Callback callback);

    void start();

    void pause();

    void resume();

    boolean isPaused();

    void release();

    void show();

    void hide();

    boolean isShown();

    void addDanmaku(BaseDanmaku item);

    long getCurrentTime();

    void enableDanmakuDrawingCache(boolean enable);
}
