/* Stand-in for the Tencent IM SDK's TIMConversation (not served): a C2C conversation with one peer. */
package com.tencent.imsdk;

public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        // Nothing reaches the peer; the Tencent IM SDK sends the message through its server.
        TIMManager.getInstance().send(peer, msg, callBack);
    }
}
