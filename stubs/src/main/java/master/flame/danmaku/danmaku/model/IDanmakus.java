/* Stand-in for DanmakuFlameMaster's IDanmakus (not served): a collection of danmaku items. */
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface IDanmakus {

    boolean addItem(BaseDanmaku item);

    Collection<BaseDanmaku> getCollection();

    int size();
}
