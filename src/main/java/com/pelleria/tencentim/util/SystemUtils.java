/*
 * Builds small JSON strings from the app version, device model and Android release by plain string
 * concatenation, for device info and a request header value. The version is taken from
 * WarmIm.appVer.
 */
package com.pelleria.tencentim.util;

import android.os.Build;

import com.pelleria.tencentim.init.WarmIm;

public class SystemUtils extends com.pelleria.lib.util.SystemUtils {

    /**
     * 获得设备和系统的json字符串
     */
    public static String getDeviceAndOsJson() {
        String modle = Build.MODEL;
        String systemVersion = Build.VERSION.RELEASE;
        String version = getAppVersionName();
        return "{" +
                "\"" + "version" + "\":" + "\"" + version + "\"" +
                "," + "\"" + "device" + "\":" + "\"" + modle + "\"" +
                "," + "\"" + "os" + "\":" + "\"Android " + systemVersion + "\"" +
                "}";
    }

    public static String getRequestHeaderWarmAgent() {
        String modle = Build.MODEL;
        String systemVersion = Build.VERSION.RELEASE;
        String version = getAppVersionName();
        // Same as getDeviceAndOsJson with a leading source field fixed to "app". The os value is
        // "Android " followed by Build.VERSION.RELEASE.
        return "{" +
                "\"" + "source" + "\":" + "\"app\"" +
                "," + "\"" + "version" + "\":" + "\"" + version + "\"" +
                "," + "\"" + "device" + "\":" + "\"" + modle + "\"" +
                "," + "\"" + "os" + "\":" + "\"Android " + systemVersion + "\"" +
                "}";
    }

    /**
     * 获取app的版本名称
     */
    public static String getAppVersionName() {
        return WarmIm.appVer;
    }

}
