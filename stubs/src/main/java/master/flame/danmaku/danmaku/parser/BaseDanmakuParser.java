/* Stand-in for DanmakuFlameMaster's BaseDanmakuParser (not served): supplies the danmakus a view starts with. */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {

    protected abstract IDanmakus parse();

    /** Called once by the view's prepare. */
    public IDanmakus getDanmakus() {
        return parse();
    }
}
