/* Stand-in for the Agora RTC SDK's IRtcEngineEventHandler (not served): engine events, all no-ops until overridden. */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /**
     * Empty in this stub. The real RtcStats carries call statistics such as total duration and
     * bytes sent and received.
     */
    public static class RtcStats {
    }

    public void onError(int err) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onConnectionLost() {
    }

    public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onApiCallExecuted(String api, int error) {
    }

    public void onLastmileQuality(int quality) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }
}
