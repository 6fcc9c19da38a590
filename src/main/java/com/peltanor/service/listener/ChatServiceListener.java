/*
 * Server-side callback contract: reports a client channel becoming active or inactive, and
 * delivers each text message with its sender channel.
 */
package com.peltanor.service.listener;

import io.netty.channel.Channel;

public interface ChatServiceListener {

    public static final byte STATUS_CONNECT_INACTIVE = 0;
    public static final byte STATUS_CONNECT_ACTIVE = 1;

    public void onClientStatusConnectChanged(int statusCode, Channel client);

    public void onMessageRequest(String message, Channel client);
}
