/*
 * getInstance creates the one instance on first call. Its two methods pass init, with
 * Constant.agorqApiKey and a context, and logout straight to AgoraVoiceInit.
 */
package com.renritor.warmapp.helper;

import android.content.Context;

import com.renritor.warmapp.Constant;
import com.pelleria.tencentim.init.AgoraVoiceInit;

public class AgoraVoiceHelper {

    private static AgoraVoiceHelper imHelper;

    public static AgoraVoiceHelper getInstance() {
        if (imHelper == null) {
            imHelper = new AgoraVoiceHelper();
        }
        return imHelper;
    }

    private AgoraVoiceHelper() {
    }

    public void initTencentIm(Context context) {
        AgoraVoiceInit.initAgora(Constant.agorqApiKey, context);
    }

    public void logoutVoice() {
        AgoraVoiceInit.logOutAgora();
    }
}
