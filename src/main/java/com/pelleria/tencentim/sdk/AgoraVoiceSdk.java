/*
 * Adapts the audio SDK interface to the Agora signalling API through one lazily created instance.
 * Listeners are handed on to AgoraVoiceInit, initSdk logs and then logs in, and the logout and
 * invite methods have empty bodies. The static agoraAPI is not assigned in this class, so it must
 * already hold an instance when a login call is made.
 */
package com.pelleria.tencentim.sdk;

import com.pelleria.tencentim.WLOG;
import com.pelleria.tencentim.init.AgoraVoiceInit;
import com.pelleria.tencentim.util.LogUtil;

import io.agora.AgoraAPIOnlySignal;
import io.agora.rtc.RtcEngine;

public class AgoraVoiceSdk implements AudioSdk {
    private static AgoraVoiceSdk agoraSdk;

    public static RtcEngine mRtcEngine;
    public static AgoraAPIOnlySignal agoraAPI;

    private AgoraVoiceSdk() {

    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static AgoraVoiceSdk getInstance() {
        if (agoraSdk == null) {
            agoraSdk = new AgoraVoiceSdk();
        }
        return agoraSdk;
    }

    @Override
    public void setInviteListener(InviteListener listener) {

        AgoraVoiceInit.setInviteListener(listener);
    }

    @Override
    public void setCallListener(CallListener listener) {
        AgoraVoiceInit.setCallListener(listener);
    }

    @Override
    public void initSdk(String myUsername, String devId, int agoraUid) {
        LogUtil.writeVoiceLog("AgoraVoiceSdk:initSdk 初始化语音SDK:" + myUsername + ",uid:" + agoraUid);
        loginAudioSdk(myUsername, devId, agoraUid);
    }

    @Override
    public void loginAudioSdk(String myUsername, String devId, int agoraUid) {
        WLOG.d("声网登录~");
        // Logs in with the API key that AgoraVoiceInit holds, together with the caller's username,
        // device ID and uid.
        agoraAPI.login2(AgoraVoiceInit.apiKey, myUsername, devId, agoraUid, "", 15, 10);
    }

    @Override
    public void logoutAudioSdk() {

    }

    @Override
    public void inviteReceived(String channelName) {

    }

    @Override
    public void inviteUser(String yonghuming) {

    }
}
