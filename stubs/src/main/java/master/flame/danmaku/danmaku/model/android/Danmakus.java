/* Stand-in for DanmakuFlameMaster's Danmakus (not served): a list-backed IDanmakus. */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Danmakus implements IDanmakus {

    /**
     * Items keep insertion order, and duplicates are accepted. The library's default Danmakus
     * keeps a set ordered by start time instead.
     */
    private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

    @Override
    public boolean addItem(BaseDanmaku item) {
        return item != null && items.add(item);
    }

    @Override
    public Collection<BaseDanmaku> getCollection() {
        return items;
    }

    @Override
    public int size() {
        return items.size();
    }
}
