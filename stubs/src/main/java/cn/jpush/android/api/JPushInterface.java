/* Stand-in for the JPush SDK's JPushInterface (not served): keeps the alias, tags and notification builder in memory and answers the callback at once; no push connection. A test hands it a push (deliver), which it shows with the app's builder and broadcasts to the app's receiver, as the SDK does. */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static Context appContext;
    private static boolean debugMode;
    private static boolean resumed;
    private static CustomPushNotificationBuilder defaultBuilder;
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * This flag, like resumed from onResume and onPause, is stored but never read.
     */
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
            // Answered at once on the caller's thread with code 0; the SDK answers later, after
            // its server replies.
            callback.gotResult(0, a, t);
        }
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        setAliasAndTags(context, newAlias, null, callback);
    }

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        setAliasAndTags(context, null, newTags, callback);
    }

    /** The alias the app set last (test hook; the SDK keeps it on its server). */
    public static synchronized String getAlias() {
        return alias;
    }

    /** The tags the app set last (test hook). */
    public static synchronized Set<String> getTags() {
        return tags;
    }

    /**
     * Delivers a push a test hands over: shows it with the app's notification builder (its layout,
     * icons, title and text views), with a tap that broadcasts ACTION_NOTIFICATION_OPENED, and
     * broadcasts ACTION_NOTIFICATION_RECEIVED to the app. Returns the notification id.
     */
    public static int deliver(String title, String alert, String extrasJson) {
        // deliver is not part of the SDK and needs init to have run first, since it takes its
        // context from there.
        Context c;
        CustomPushNotificationBuilder b;
        synchronized (JPushInterface.class) {
            c = appContext;
            b = defaultBuilder;
        }
        // Masking keeps the id non-negative; the id is also the PendingIntent request code, so
        // each notification keeps its own tap intent.
        int id = (int) (System.nanoTime() & 0x7fffffff);
        Intent data = new Intent().setPackage(c.getPackageName())
                .putExtra(EXTRA_NOTIFICATION_TITLE, title).putExtra(EXTRA_ALERT, alert)
                .putExtra(EXTRA_EXTRA, extrasJson == null ? "{}" : extrasJson).putExtra(EXTRA_NOTIFICATION_ID, id);
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("jpush", "push", NotificationManager.IMPORTANCE_DEFAULT));
            nb = new Notification.Builder(c, "jpush");
        } else {
            nb = new Notification.Builder(c);
        }
        nb.setContentTitle(title).setContentText(alert).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(c, id, new Intent(data).setAction(ACTION_NOTIFICATION_OPENED),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (b != null) {
            nb.setSmallIcon(b.statusBarDrawable);
            RemoteViews view = new RemoteViews(c.getPackageName(), b.layoutId);
            view.setImageViewResource(b.iconViewId, b.layoutIconDrawable);
            view.setTextViewText(b.titleViewId, title);
            view.setTextViewText(b.textViewId, alert);
            nb.setContent(view);
        } else {
            nb.setSmallIcon(android.R.drawable.stat_notify_chat);
        }
        nm.notify(id, nb.build());
        c.sendBroadcast(new Intent(data).setAction(ACTION_NOTIFICATION_RECEIVED));
        return id;
    }
}
