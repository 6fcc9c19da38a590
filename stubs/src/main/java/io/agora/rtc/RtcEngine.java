/* Stand-in for the Agora RTC SDK's RtcEngine (not served): an in-process channel registry, no audio; engines in one JVM joining the same channel see each other join and go offline; callbacks run on the calling thread. */
package io.agora.rtc;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {

    /** reason given to onUserOffline when a peer leaves the channel. */
    private static final int USER_OFFLINE_QUIT = 0;

    private static final Map<String, Map<Integer, RtcEngine>> channels = new HashMap<String, Map<Integer, RtcEngine>>();

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private String channelKey;
    private boolean speakerphone;
    private String logFile;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public void monitorHeadsetEvent(boolean monitor) {
    }

    public void monitorConnectionEvent(boolean monitor) {
    }

    public void monitorBluetoothHeadsetEvent(boolean monitor) {
    }

    /**
     * Always true, and it changes nothing here.
     */
    public boolean enableHighPerfWifiMode(boolean enable) {
        return true;
    }

    public int setLogFile(String filePath) {
        logFile = filePath;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public int enableLastmileTest() {
        // Starts nothing, so onLastmileQuality is never reported, unlike the real engine.
        return 0;
    }

    public int disableLastmileTest() {
        return 0;
    }

    public int renewChannelKey(String key) {
        channelKey = key;
        return 0;
    }

    public int startRecordingService(String recordingKey) {
        return 0;
    }

    public int stopRecordingService(String recordingKey) {
        return 0;
    }

    /** Returns -1 while this engine is already in a channel. */
    public int joinChannel(String key, String channelName, String optionalInfo, int optionalUid) {
        List<RtcEngine> others;
        synchronized (RtcEngine.class) {
            if (channel != null) {
                return -1;
            }
            Map<Integer, RtcEngine> members = channels.get(channelName);
            if (members == null) {
                members = new LinkedHashMap<Integer, RtcEngine>();
                channels.put(channelName, members);
            }
            int id = optionalUid;
            // With uid 0 the real SDK gets a uid assigned by the service. Here it is the lowest
            // free number from 1; for example, with members 1 and 2 already in the channel, the
            // new engine gets 3.
            if (id == 0) {
                id = 1;
                while (members.containsKey(id)) {
                    id++;
                }
            }
            others = new ArrayList<RtcEngine>(members.values());
            members.put(id, this);
            channel = channelName;
            uid = id;
            channelKey = key;
        }
        // Events fire synchronously on the caller's thread rather than on the SDK's own thread.
        // Each earlier member and the newcomer learn of each other, and elapsed is always 0.
        handler.onJoinChannelSuccess(channelName, uid, 0);
        for (RtcEngine other : others) {
            handler.onUserJoined(other.uid, 0);
            other.handler.onUserJoined(uid, 0);
        }
        return 0;
    }

    /** Reports onLeaveChannel only when this engine was in a channel. */
    public int leaveChannel() {
        List<RtcEngine> others;
        int leftUid;
        synchronized (RtcEngine.class) {
            if (channel == null) {
                return 0;
            }
            Map<Integer, RtcEngine> members = channels.get(channel);
            members.remove(uid);
            others = new ArrayList<RtcEngine>(members.values());
            if (members.isEmpty()) {
                channels.remove(channel);
            }
            leftUid = uid;
            channel = null;
        }
        for (RtcEngine other : others) {
            other.handler.onUserOffline(leftUid, USER_OFFLINE_QUIT);
        }
        handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        return 0;
    }
}
