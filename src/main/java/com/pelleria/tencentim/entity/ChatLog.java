/*
 * Extends the shared chat log entry with a slot for a Tencent IM message, through a plain getter
 * and setter.
 */
package com.pelleria.tencentim.entity;

import com.tencent.imsdk.TIMMessage;

public class ChatLog extends com.pelleria.lib.util.entity.chatlog.ChatLog {

    private TIMMessage imMessage;

    public TIMMessage getImMessage() {
        return imMessage;
    }

    public void setImMessage(TIMMessage imMessage) {
        this.imMessage = imMessage;
    }

}
