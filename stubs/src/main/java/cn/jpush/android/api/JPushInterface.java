/* Stand-in for the JPush SDK's JPushInterface (not served): keeps the alias, tags and notification builder in memory and answers the callback at once; no push connection. */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static Context appContext;
    private static boolean debugMode;
    private static boolean resumed;
    private static CustomPushNotificationBuilder defaultBuilder;
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void setDefaultPushNotificationBuilder(CustomPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    public static synchronized void onResume(Context context) {
        resumed = true;
    }

    public static synchronized void onPause(Context context) {
        resumed = false;
    }

    /** A null alias or null tags leave the stored value unchanged. */
    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags, TagAliasCallback callback) {
        String a;
        Set<String> t;
        synchronized (JPushInterface.class) {
            if (newAlias != null) {
                alias = newAlias;
            }
            if (newTags != null) {
                tags = Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
            }
            a = alias;
            t = tags;
        }
        if (callback != null) {
            callback.gotResult(0, a, t);
        }
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        setAliasAndTags(context, newAlias, null, callback);
    }

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        setAliasAndTags(context, null, newTags, callback);
    }
}
