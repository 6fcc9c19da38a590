/*
 * Callback contract for a chat client: connection status changes arrive as byte-valued codes, and
 * server messages arrive as strings.
 */
package com.peltanor.client.listener;

public interface ChatServiceListener {

    public static final byte STATUS_CONNECT_ERROR = 0;
    public static final byte STATUS_CONNECT_SUCCESS = 1;
    public static final byte STATUS_CONNECT_CLOSED = 0;

    public void onServiceStatusConnectChanged(int statusCode);

    public void onMessageResponse(String message);

}
