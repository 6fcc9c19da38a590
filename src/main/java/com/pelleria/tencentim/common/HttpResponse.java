/*
 * Holds one HTTP reply's status code, body text and raw bytes, filled by WebClient.
 */
package com.pelleria.tencentim.common;

/**
 * http通讯后响应内容
 */
class HttpResponse {
    public int code;
    public String body;
    public byte[] bytes;
}
