/*
 * Plain mutable settings for a socket connection: host, port, reconnection delay (10 * 1000 =
 * 10000) and attempt limit.
 */
package com.peltanor.client.mode;

public class SocketConfig {

    public String host;               // 主机ip地址
    public int port;                  // 主机监听端口号
    public int reconnectionDelay = 10 * 1000;
    public int reconnectionMaxTimes = 5;

}
