/* Stand-in for the JPush SDK's CustomPushNotificationBuilder (not served): holds the notification layout and icons the app sets. */
package cn.jpush.android.api;

import android.content.Context;

/**
 * Holds the values only; JPushInterface.deliver here reads them to build the notification view.
 */
public class CustomPushNotificationBuilder {

    public int statusBarDrawable;
    public int layoutIconDrawable;

    final Context context;
    final int layoutId;
    final int iconViewId;
    final int titleViewId;
    final int textViewId;

    public CustomPushNotificationBuilder(Context context, int layoutId, int iconViewId, int titleViewId, int textViewId) {
        this.context = context;
        this.layoutId = layoutId;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.textViewId = textViewId;
    }
}
