/* Stand-in for the Umeng analytics SDK's UMADplus (not served): records tracked events in memory, sends nothing. */
package com.umeng.analytics.dplus;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMADplus {

    private static final List<Map<String, Object>> tracked = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    public static void track(Context context, String eventName, Map<String, Object> properties) {
        Map<String, Object> entry = new HashMap<String, Object>();
        if (properties != null) {
            entry.putAll(properties);
        }
        entry.put("$event", eventName);
        tracked.add(entry);
    }
}
