/*
 * Push client that wraps each outgoing call in the pipe-delimited wire format
 * "command|param|content" and passes the string to the inherited sendMsgToServer. Content goes
 * through encode first so that a literal "|" inside a message cannot be read as a field boundary,
 * and decode reverses that substitution.
 */
package com.renritor.warmapp.client;

import com.renritor.warmapp.client.define.Cmd;
import com.renritor.warmapp.client.define.PushMsg;
import com.renritor.warmapp.util.StringUtils;
import com.peltanor.client.IMClient;
import com.peltanor.client.listener.ChatServiceListener;
import com.peltanor.client.mode.SocketConfig;

/**
 * @category 消息推送客户端
 *
 */
public class PushClient extends IMClient {
	
	private static PushClient pushClient = null;
	
	/**
	 * Each call builds a fresh client and replaces the stored one, so the latest caller's config
	 * and listener win.
	 */
	public static PushClient getInstance(SocketConfig config, ChatServiceListener listener) {
		pushClient = new PushClient();
		pushClient.setSocketConfig(config);
		pushClient.setChatistener(listener);
		
		return pushClient;
	}
	
	public void registClient(String... tags) {
		String temp = StringUtils.join(",", tags);
		String content = Cmd.REGIST_CLIENT + PushMsg.MSG_SPLITTER + temp;
		sendMsgToServer(content);
	}
	
	public void sendToOthers(String msg) {
		// The param field is left empty. For example, msg "hi" gives "send-to-others||hi", which
		// PushMsg.parseInstance reads back as param "" and content "hi".
		String temp = Cmd.SEND_TO_OTHERS + PushMsg.MSG_SPLITTER + PushMsg.MSG_SPLITTER + encode(msg);
		sendMsgToServer(temp);
	}
	
	public void sendToOthersInRoom(String roomNames, String msg) {
		String temp = Cmd.SEND_TO_OTHERS_IN_ROOM + PushMsg.MSG_SPLITTER + roomNames + PushMsg.MSG_SPLITTER + encode(msg);
		sendMsgToServer(temp);
	}
	
	public void sendToAllInRoom(String roomNames, String msg) {
		String temp = Cmd.SEND_TO_ALL_IN_ROOM + PushMsg.MSG_SPLITTER + roomNames + PushMsg.MSG_SPLITTER + encode(msg);
		sendMsgToServer(temp);
	}
	
	@Override
	public String encode(String msg) {
		return msg.replace(PushMsg.MSG_SPLITTER, PushMsg.MSG_SPLITTER_REPLACER);
	}

	@Override
	public String decode(String msg) {
		return msg.replace(PushMsg.MSG_SPLITTER_REPLACER, PushMsg.MSG_SPLITTER);
	}
	
	@Override
	public IMClient connect() {
		return super.connect();
	}
	
	@Override
	public void disconnect() {
		setReconnectNum(0);
		super.disconnect();
	}
	
}
