/* Stand-in for the Tencent IM SDK's TIMManager (not served): one in-process account, no server; login/logout and sends answer onSuccess on the calling thread, no message arrives from elsewhere. */
package com.tencent.imsdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls back before returning, ignores userSig and contacts no server, so added listeners never
 * receive a message; the Tencent IM SDK talks to its server and calls back later.
 */
public class TIMManager {

    /** code given to onError when sending without a logged-in account. */
    private static final int ERR_NOT_LOGGED_IN = 6014;
    private static final TIMManager instance = new TIMManager();

    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<TIMMessageListener>();
    private Context context;
    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig;
    private volatile String identifier;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return instance;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        this.context = context;
        this.sdkConfig = config;
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        this.userConfig = config;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        this.identifier = identifier;
        callBack.onSuccess();
    }

    public void logout(TIMCallBack callBack) {
        identifier = null;
        callBack.onSuccess();
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    void send(String peer, TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        String me = identifier;
        if (me == null) {
            callBack.onError(ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        msg.sender = me;
        callBack.onSuccess(msg);
    }
}
