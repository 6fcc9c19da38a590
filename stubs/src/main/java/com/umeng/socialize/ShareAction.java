/* Stand-in for the Umeng U-Share SDK's ShareAction (not served): no platform app is reached; share() reports onStart then onResult to the listener. */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener listener;
    private static volatile UMWeb lastShared;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** The link of the latest share (what the platform would have received). */
    public static UMWeb lastShared() {
        return lastShared;
    }

    public void share() {
        lastShared = media;
        if (listener == null) {
            return;
        }
        // Both callbacks run synchronously inside share(), and onError and onCancel are never
        // called. The real SDK opens the platform app and answers later.
        listener.onStart(platform);
        listener.onResult(platform);
    }
}
