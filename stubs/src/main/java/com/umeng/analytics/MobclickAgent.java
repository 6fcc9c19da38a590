/* Stand-in for the Umeng analytics SDK's MobclickAgent (not served): records page sessions and events in memory, sends nothing. */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** One recorded event: id, attributes (never null) and the value given to onEventValue, else 0. */
    private static class Event {
        public final String id;
        public final Map<String, String> attributes;
        public final int value;

        Event(String id, Map<String, String> attributes, int value) {
            this.id = id;
            this.attributes = attributes;
            this.value = value;
        }
    }

    /**
     * Both lists only grow or shrink in memory, and nothing reads them. Unlike the real agent, no
     * session is timed and nothing is ever reported.
     */
    private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private static final List<String> resumedPages = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
        resumedPages.add(context.getClass().getName());
    }

    public static void onPause(Context context) {
        resumedPages.remove(context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        events.add(new Event(eventId, Collections.<String, String>emptyMap(), 0));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        events.add(new Event(eventId, copy(map), 0));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        events.add(new Event(eventId, copy(map), value));
    }

    private static Map<String, String> copy(Map<String, String> map) {
        return map == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(map));
    }
}
