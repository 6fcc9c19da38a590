/*
 * Holds two int message codes, onJoinRes and onWriteLog.
 */
package com.renritor.warmapp.handler;

public class MediaMessage {
    public static final int onJoinRes = 1000;
    public static final int onWriteLog = 1001;
}
