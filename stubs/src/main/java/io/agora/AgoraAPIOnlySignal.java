/* Stand-in for the Agora Signaling SDK's AgoraAPIOnlySignal (not served): an in-process signalling server; each getInstance is one client, and accounts logged in by login2 in one JVM can invite each other; callbacks run on the calling thread. */
package io.agora;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AgoraAPIOnlySignal implements IAgoraAPI {

    /** ecode given to onInviteFailed when the invited account is not logged in. */
    private static final int INVITE_E_PEER_OFFLINE = 1;

    private static final Map<String, AgoraAPIOnlySignal> online = new HashMap<String, AgoraAPIOnlySignal>();
    private static int nextFd = 1;

    private ICallBack callBack;
    private String account;
    private int uid;

    private AgoraAPIOnlySignal() {
    }

    public static AgoraAPIOnlySignal getInstance(Context context, String appId) {
        return new AgoraAPIOnlySignal();
    }

    @Override
    public synchronized void callbackSet(ICallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void login2(String appId, String account, String token, int uid, String deviceID, int retryTimeInS, int retryCount) {
        int fd;
        synchronized (AgoraAPIOnlySignal.class) {
            if (this.account != null && online.get(this.account) == this) {
                online.remove(this.account);
            }
            this.account = account;
            this.uid = uid;
            online.put(account, this);
            fd = nextFd++;
        }
        ICallBack cb = callBack;
        if (cb != null) {
            cb.onLoginSuccess(uid, fd);
        }
    }

    @Override
    public void logout() {
        boolean wasOnline;
        synchronized (AgoraAPIOnlySignal.class) {
            wasOnline = account != null && online.get(account) == this;
            if (wasOnline) {
                online.remove(account);
            }
            account = null;
        }
        ICallBack cb = callBack;
        if (wasOnline && cb != null) {
            cb.onLogout(0);
        }
    }

    @Override
    public void channelInviteUser(String channelID, String peerAccount, int peerUid) {
        AgoraAPIOnlySignal peer = peer(peerAccount);
        ICallBack cb = callBack;
        if (peer == null) {
            if (cb != null) {
                cb.onInviteFailed(channelID, peerAccount, peerUid, INVITE_E_PEER_OFFLINE, "");
            }
            return;
        }
        ICallBack peerCb = peer.callBack;
        if (peerCb != null) {
            peerCb.onInviteReceived(channelID, account, uid, "");
        }
        if (cb != null) {
            cb.onInviteReceivedByPeer(channelID, peerAccount, peer.uid);
        }
    }

    @Override
    public void channelInviteAccept(String channelID, String peerAccount, int peerUid, String extra) {
        AgoraAPIOnlySignal peer = peer(peerAccount);
        if (peer != null && peer.callBack != null) {
            // Only the inviter hears of the accept. Refusal (onInviteRefusedByPeer) cannot happen
            // in this stub.
            peer.callBack.onInviteAcceptedByPeer(channelID, account, uid, extra);
        }
    }

    @Override
    public void channelInviteEnd(String channelID, String peerAccount, int peerUid) {
        AgoraAPIOnlySignal peer = peer(peerAccount);
        if (peer != null && peer.callBack != null) {
            peer.callBack.onInviteEndByPeer(channelID, account, uid, "");
        }
        ICallBack cb = callBack;
        if (cb != null) {
            cb.onInviteEndByMyself(channelID, peerAccount, peerUid);
        }
    }

    /** The peer's client, or null when this client or the peer is not logged in. */
    private AgoraAPIOnlySignal peer(String peerAccount) {
        synchronized (AgoraAPIOnlySignal.class) {
            if (account == null || online.get(account) != this) {
                return null;
            }
            return online.get(peerAccount);
        }
    }
}
