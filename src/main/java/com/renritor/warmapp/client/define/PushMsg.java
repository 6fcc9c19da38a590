/*
 * Models one push message in the "command|param|content" format. parseInstance cuts the raw string
 * into its three fields, and the split methods then break those fields down further. The param
 * field holds comma-separated key#value pairs, which splitParamOfRegistClient turns into netty
 * attribute keys for a registering client. The content holds a type, a comma, then the body, which
 * splitContent separates.
 */
package com.renritor.warmapp.client.define;

import com.peltanor.service.handler.AttributeKeys;

import io.netty.util.AttributeKey;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class PushMsg {
	
	/**
	 * String.split takes a regex, so the pipe is escaped; an unescaped "|" would match the empty
	 * string and split between every character.
	 */
	private static final String MSG_SPLITTER_WITH_PRE = "\\|";
	//命令
	private String command;
	//用来携带userName和room
	private String param;
	//消息内容
	private String content;
	//发送次数
	private int sentCount;
	
	private String[] paramArray;
	private Map<String, String> paramMap = new HashMap<String, String>(); 
	private Map<AttributeKey<String>, String> clientTags = new HashMap<AttributeKey<String>, String>(); 
	
	private String type;
	private String instance;
	
	/**
	 * 按 "|" 将消息拆分为命令、参数和消息内容
	 */
	public static PushMsg parseInstance(String msg) {
		// Fields beyond the third are dropped, which is why PushClient.encode replaces any "|"
		// inside the content. For example, "regist-client|username#u,room#r" gives command
		// "regist-client", that param and a null content.
		String[] compArray = msg.split(MSG_SPLITTER_WITH_PRE);
		int length = compArray.length;
		PushMsg push = new PushMsg();
		push.setCommand(compArray[0]);
		//注意顺序是 命令|参数|消息内容
		push.setParam(length > 1 ? compArray[1] : null);
		push.setContent(length > 2 ? compArray[2] : null);
		
		return push;
	}
	
	/**
	 * <b>将content根据 "," 再次分为类型和实例</b>
	 * 
	 * 该方法被调用后，可使用 getType和getInstance方法取得返回值
	 * @return 2，如果分割成功<br>
	 * <strong>-1，非法格式</strong><br>
	 * <strong>-2，逗号位于最后</strong><br>
	 */
	public int splitContent() {
		// A type that is already set means the content was split before, so the cached result is
		// reused.
		if (getType() != null) {
			return 2;
		}
		
		// content is null when the raw message had fewer than three fields, and then this line
		// throws. For example, "LiveComment,hello" gives type "LiveComment" and instance "hello".
		int indexOfKama = this.content.indexOf(INNER_SPLITTER);
		if (indexOfKama < 0) {
			//-1，非法格式
			return -1;
		}
		if (indexOfKama >= content.length()) {
			//-2，逗号位于最后
			return -2;
		}
		
		setType(this.content.substring(0, indexOfKama));
		this.setInstance(content.substring(indexOfKama + 1));
		return 2;
	}
	
	/**
	 * <b>将参数按 "," 分隔为字符串数组</b><br>
	 * 
	 * @return 分隔后的元素个数
	 */
	public int splitParam() {
		// String.split drops trailing empty strings, so "a,b," yields two elements.
		paramArray = this.param.split(INNER_SPLITTER);
		return paramArray.length;
	}
	/**
	 * <b>将参数内容按 "键#值" 拆分为键值对</b>
	 */
	public Map<String, String> splitParamOnKvPair() {
		splitParam();
		for (String pairStr : paramArray) {
			//用" # " 分割
			String pair[] = pairStr.split(PAIR_SPLITTER);
			// A pair without "#" throws here, any text after a second "#" is dropped, and a
			// repeated key keeps its last value. paramMap is a field, so entries from an earlier
			// call remain.
			paramMap.put(pair[0], pair[1]);
		}
		return paramMap;
	}
	
	public Map<AttributeKey<String>, String> splitParamOfRegistClient() {
		splitParamOnKvPair();
		Iterator<Entry<String,String>> iter = paramMap.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			AttributeKey<String> attrKey = AttributeKeys.getAttrKey(entry.getKey());
			clientTags.put(attrKey, entry.getValue());
		}
		return clientTags;
	}
	
	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getSentCount() {
		return sentCount;
	}

	public void setSentCount(int sentCount) {
		this.sentCount = sentCount;
	}
	
	/**
	 * 一级主分类
	 */
	public static final String MSG_TYPE_LIVE_COMMENT = "LiveComment";
	public static final String MSG_TYPE_LIVE_SUBSCRIBE = "LiveSubscribe";
	public static final String MSG_TYPE_USER_FOLLOW = "UserFollow";
	public static final String MSG_TYPE_SYSTEM_NOTIFICATION = "SystemNotification";
	public static final String MSG_TYPE_LIVE_GIFT = "LiveGift";
	public static final String MSG_TYPE_LIVE_STOP = "LiveStop";
	public static final String MSG_TYPE_LIVE_VISIT = "LiveVisit";
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}
	
	/**
	 * 命令分割符
	 */
	public static final String MSG_SPLITTER = "|";
	/**
	 * 命令分割符替代符
	 */
	public static final String MSG_SPLITTER_REPLACER = "<-spli->";
	/**
	 * 参数内容的值对的间隔符
	 */
	public static final String INNER_SPLITTER = ",";
	/**
	 * 键值对的间隔符
	 */
	public static final String PAIR_SPLITTER = "#";
	
	/**
	 * userName
	 */
	public static final String ATTR_KEY_NAME_USER = "username";
	/**
	 * room
	 */
	public static final String ATTR_KEY_NAME_ROOM = "room";
	/**
	 * roleNames
	 */
	public static final String ATTR_KEY_NAME_ROLE = "roleNames";

}
