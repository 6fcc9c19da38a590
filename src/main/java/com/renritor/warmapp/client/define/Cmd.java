/*
 * Command names that start every push message, ahead of the first "|"; PushClient builds its
 * messages with four of them.
 */
package com.renritor.warmapp.client.define;

public class Cmd {

	public static final String REGIST_CLIENT = "regist-client";
	public static final String SEND_TO_OTHERS = "send-to-others";
	public static final String SEND_TO_OTHERS_IN_ROOM = "send-to-others-in-room";
	/**
	 * @category 房间内全体广播
	 */
	public static final Object SEND_TO_ALL_IN_ROOM = "send-to-all-in-room";
	public static final String SEND_TO_ROLE = "send-to-role";
	public static final String SEND_TO_USER = "send-to-user";
	public static final String SEND_TO_ALL = "send-to-all";
}
