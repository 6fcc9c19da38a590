/*
 * Envelope for a custom instant-message payload: a type string and a body whose reading depends on
 * the type. No parsing happens here; the body is stored and returned exactly as given.
 */
package com.pelleria.tencentim.entity;

import java.io.Serializable;

/**
 * IM自定义消息
 */
public class ImCustomMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 消息类型：system、time、test、course 等
     */
    private String type;
    /**
     * 消息内容，可能是JSON
     */
    private String body;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
