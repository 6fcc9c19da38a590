/* Stand-in for the Umeng U-Share SDK's UMShareAPI (not served): sign-in answers with a stand-in account per platform, whose uid is made once and kept in the app's preferences. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static final String PREFS = "umeng_share_standin";
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;

    private final Context appContext;

    private UMShareAPI(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    /** Answers onStart, then onComplete with the platform account's uid and name. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        // Unlike the real SDK, no platform app or login page is opened, and the callbacks run
        // synchronously. The data holds only uid and a made-up name, without the real profile
        // fields such as the avatar.
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        String uid = platformUid(platform);
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", uid);
        data.put("name", platform.name().toLowerCase(Locale.ROOT) + "_" + uid.substring(0, 8));
        listener.onComplete(platform, ACTION_GET_PROFILE, data);
    }

    /**
     * Empty in this stub. The real SDK passes the result on to the pending sign-in or share.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private synchronized String platformUid(SHARE_MEDIA platform) {
        SharedPreferences sp = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "uid_" + platform.name();
        String uid = sp.getString(key, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, uid).commit();
        }
        return uid;
    }
}
