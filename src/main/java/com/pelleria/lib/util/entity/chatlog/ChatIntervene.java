package com.pelleria.lib.util.entity.chatlog;

import java.io.Serializable;

/**
 * 聊天干预信息
 */
public class ChatIntervene implements Serializable {

    private static final long serialVersionUID = 1L;

    private String interveneKey;
    private String text;

    public String getInterveneKey() {
        return interveneKey;
    }

    public void setInterveneKey(String interveneKey) {
        this.interveneKey = interveneKey;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
