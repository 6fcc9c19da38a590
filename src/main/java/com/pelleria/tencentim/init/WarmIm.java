/*
 * Holds the IM module's configuration and the host app's callback in static fields, and routes
 * token refresh and forced-offline requests to that callback. initWarmIm stores the app name,
 * version, server base URL and listener. reLogin and onForceOffline return null when no listener
 * is registered. The nested abstract listener also receives navigation callbacks (avatar tap,
 * voice detail, course, tests, evaluation), each given a Context for the host to act on.
 */
package com.pelleria.tencentim.init;

import android.content.Context;

import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.tencentim.entity.Course;

/**
 * 初始化IM
 */

public class WarmIm {
    public static boolean forceOffline;
    public static final int SDK_AUDIO = 1;
    public static final int SDK_IM = 2;
    public static final String SDK_STATUS_CONNECTED = "CONNECTED";
    public static final String SDK_STATUS_DISCONNECTED = "DISCONNECTED";
    public static String username;
    public static String warmCookie;
    public static String appName;
    public static String appVer;
    public static String serverBaseUrl;
    public static WarmImListener warmImLis;


    /**
     * @param mAppName       IM支持的 appName
     * @param version        IM支持的 appVer
     * @param serverUrl      IM支持的 服务器基地址
     * @param imListener     IM支持的回调
     */
    public static boolean initWarmIm(String mAppName, String version, String serverUrl, WarmImListener imListener) {
        appName = mAppName;
        appVer = version;
        serverBaseUrl = serverUrl;
        warmImLis = imListener;
        return true;
    }


    /**
     * 刷新Token
     */
    public static String reLogin() {
        // Returns null instead of throwing when initWarmIm has not supplied a listener, so callers
        // must handle a null token.
        return warmImLis != null ? warmImLis.reloginGetToken() : null;
    }

    /**
     * code : sdk连接状态
     */
    public static String onForceOffline(int code) {
        // The connection code is passed through unchanged, and the listener's string result is
        // returned as is.
        return warmImLis != null ? warmImLis.onForceOffline(code) : null;
    }

    /**
     * IM 回调
     */
    public static abstract class WarmImListener {
        /**
         * 刷新Token
         */
        @Deprecated
        public abstract String reloginGetToken();

        /**
         * sdk连接状态
         */
        @Deprecated
        public abstract String onForceOffline(int code);

        /**
         * 头像点击回调
         */
        public abstract void onHeadImgClick(String img, Context mContext);

        /**
         * 语音详情回调
         */
        public abstract void onVoiceDetail(int serviceId, ConsultingService consultingService, Context context);

        /**
         * 课程详情回调
         */
        public abstract void onCourseRecommend(int type, Course course, Context context);

        /**
         * 测评详情
         */
        public abstract void onTestRecommend(int length, Context context);

        /**
         * 心理测评详情
         */
        public abstract void onTestIRecommend(int length, Context context);


        /**
         * 语音评价
         */
        public abstract void onConsultEvaluate(int type, ConsultingService consultingService, Context mContext);


    }

    public static void setUsername(String username) {
        WarmIm.username = username;
    }

    /**
     * The token is kept in the warmCookie field; there is no separate token field.
     */
    public static void setToken(String tokenId) {
        WarmIm.warmCookie = tokenId;
    }

}
