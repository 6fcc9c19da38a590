/*
 * Declares the voice-call SDK contract: setup and login, invite actions, and two callback types
 * that callers subclass. InviteListener carries the local username and a consultant flag alongside
 * its single callback. CallListener groups channel, invite, connection, error and message events.
 */
package com.pelleria.tencentim.sdk;

public interface AudioSdk {


    void setInviteListener(InviteListener inviteListener);

    void setCallListener(CallListener callListener);

    void initSdk(String myUsername, String devId, int agoraUid);

    void loginAudioSdk(String myUsername, String devId, int agoraUid);

    void logoutAudioSdk();

    void inviteUser(String yonghuming);

    void inviteReceived(String channelId);


    /**
     * The fields are public and set once by the constructor, so whoever holds the listener can
     * read them when an invite arrives.
     */
    abstract class InviteListener {
        public String myUsername;
        public boolean isConsultant;

        public InviteListener(String myUsername, boolean isConsultant) {
            this.myUsername = myUsername;
            this.isConsultant = isConsultant;
        }

        public abstract void onInviteReceived(String channelId);
    }


    abstract class CallListener {

        public abstract void onJoinChannel(int uid);

        public abstract void onInviteAccepte();

        public abstract void onUserOffline();

        public abstract void onUserJoined();

        public abstract void onError(int error);

        public abstract void onLostConnection();

        public abstract void onInviteFailed(int code);

        public abstract void onInviteReceivedEnd();

        public abstract void onLeaveChannel();

        public abstract void onMessage(String msg);
    }
}
