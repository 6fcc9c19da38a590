/*
 * Plain holder for an HTTP status code with the response as text or bytes.
 */
package com.renritor.warmapp.common;

class HttpResponse {
    public String body;
    public byte[] bytes;
    public int code;
}
