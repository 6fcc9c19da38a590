/* Stand-in for the Agora Signaling SDK's IAgoraAPI (not served): the signalling calls the app makes and the callback it implements. */
package io.agora;

public interface IAgoraAPI {

    void callbackSet(ICallBack callBack);

    void login2(String appId, String account, String token, int uid, String deviceID, int retryTimeInS, int retryCount);

    void logout();

    void channelInviteUser(String channelID, String account, int uid);

    void channelInviteAccept(String channelID, String account, int uid, String extra);

    void channelInviteEnd(String channelID, String account, int uid);

    /**
     * AgoraAPIOnlySignal in this stub calls only onLoginSuccess, onLogout and the invite
     * callbacks. None of the reconnect, channel, message, attribute or query callbacks are ever
     * fired, unlike the real service.
     */
    interface ICallBack {

        void onReconnecting(int nretry);

        void onReconnected(int fd);

        void onLoginSuccess(int uid, int fd);

        void onLogout(int ecode);

        void onLoginFailed(int ecode);

        void onChannelJoined(String channelID);

        void onChannelJoinFailed(String channelID, int ecode);

        void onChannelLeaved(String channelID, int ecode);

        void onChannelUserJoined(String account, int uid);

        void onChannelUserLeaved(String account, int uid);

        void onChannelUserList(String[] accounts, int[] uids);

        void onChannelQueryUserNumResult(String channelID, int ecode, int num);

        void onChannelQueryUserIsIn(String channelID, String account, int isIn);

        void onChannelAttrUpdated(String channelID, String name, String value, String type);

        void onInviteReceived(String channelID, String account, int uid, String extra);

        void onInviteReceivedByPeer(String channelID, String account, int uid);

        void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra);

        void onInviteRefusedByPeer(String channelID, String account, int uid, String extra);

        void onInviteFailed(String channelID, String account, int uid, int ecode, String extra);

        void onInviteEndByPeer(String channelID, String account, int uid, String extra);

        void onInviteEndByMyself(String channelID, String account, int uid);

        void onInviteMsg(String channelID, String account, int uid, String msgType, String msgData, String extra);

        void onMessageSendError(String messageID, int ecode);

        void onMessageSendProgress(String account, String messageID, String type, String extra);

        void onMessageSendSuccess(String messageID);

        void onMessageAppReceived(String msg);

        void onMessageInstantReceive(String account, int uid, String msg);

        void onMessageChannelReceive(String channelID, String account, int uid, String msg);

        void onLog(String txt);

        void onInvokeRet(String err, String name, String param1);

        void onMsg(String from, String type, String data);

        void onUserAttrResult(String account, String name, String value);

        void onUserAttrAllResult(String account, String value);

        void onError(String name, int ecode, String desc);

        void onQueryUserStatusResult(String name, String status);

        void onDbg(String name, byte[] value);

        void onBCCall_result(String ecode, String info, String callID);
    }
}
