/*
 * Keeps one push connection open for a live room and bridges it to the app's broadcasts. The
 * constructor starts the connection on a worker thread and registers a receiver straight away.
 * Outgoing local broadcasts are prefixed with a message type and sent to the rest of the room,
 * while server messages are split into type and body and rebroadcast under a "received" action.
 * The destroyed flag, guarded by this object's lock, lets destroy and the worker thread agree on
 * shutdown whichever of them finishes first.
 */
package com.renritor.warmapp.client.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.Manifest;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.client.PushClient;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;
import com.peltanor.client.listener.ChatServiceListener;
import com.peltanor.client.mode.SocketConfig;

public class LiveLongClickControl {
	private Context context;
	private PushClient client;
	private MyReceiver receiver;
	private String roomName;
	private boolean destroyed;

	/**
	 * Actions this class listens for; the sender puts the text in the "content" extra.
	 */
	public final static String connection = "connection";
	public final static String noConnection = "noConnection";
	public final static String sendComment = "sendComment";
	public final static String sendDanmu = "sendDanmu";
	public final static String sendGift = "sendGift";
	public final static String sendAttentionInfo = "sendAttentionInfo";
	public final static String sendDanmuSuccess = "sendDanmuSuccess";
	public final static String someOneInOrOut = "someOneInOrOut";
	public final static String sendLiveStop = "sendLiveStop";
	/**
	 * Actions this class broadcasts for incoming server messages, each carrying the message body
	 * in "content".
	 */
	public final static String receivedCommentOrDanmu = "receivedCommentOrDanmu";
	public final static String receivedAttentionInfo = "receivedAttentionInfo";
	public final static String receivedGift = "receivedGift";
	public final static String receivedSystemNotification = "receivedSystemNotification";
	public final static String receivedLiveStop = "receivedLiveStop";

	public LiveLongClickControl(Context c, String roomName) {
		context = c;
		this.roomName = roomName;
		toConnect();
		registBrodcast();
	}

	/**
	 * Runs connect on a new thread so socket setup does not block the caller; until that thread
	 * assigns client, MyReceiver drops outgoing messages.
	 */
	private void toConnect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		}).start();;
	}

	private void connect() {
		SocketConfig config = new SocketConfig();

		// 1: 本地服务器, 2: 测试服务器, 3: 线上服务器
		switch (WebImplement.currentHost) {
		case 1:
			config.host = "192.168.1.51";
			break;
		case 2:
			config.host = "apptest.warm.example";
			break;
		case 3:
			config.host = System.getProperty("warmapp.push.host", "push.warm.example");
			break;
		default:
			throw new RuntimeException("服务器配置错误!");
		}

		config.port = 9090;

		client = PushClient.getInstance(config, new ChatServiceListener() {

			@Override
			public void onServiceStatusConnectChanged(int statusCode) {
				if (statusCode == 1) {
					Log.d("zhl", "连接成功");
				} else if (statusCode == 0) {
					Log.d("zhl", "断开连接");
				}
			}

			@Override
			public void onMessageResponse(String message) {
				Log.d("zhl", "收到消息：" + message);
				receiveMessage(message);
			}
		});
		// The reconnect count stays at Integer.MAX_VALUE while the room is open; both shutdown
		// paths set it back to zero before disconnecting.
		client.setReconnectNum(Integer.MAX_VALUE);
		client.connect();
		// If destroy ran while connect was still in progress, it may have found client null, so
		// the worker shuts the connection down itself here.
		synchronized (this) {
			if (destroyed) {
				client.setReconnectNum(0);
				client.disconnect();
			}
		}
	}

	private void registBrodcast() {
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(connection);
		filter.addAction(noConnection);
		filter.addAction(sendComment);
		filter.addAction(sendDanmu);
		filter.addAction(sendGift);
		filter.addAction(sendAttentionInfo);
		filter.addAction(sendDanmuSuccess);
		filter.addAction(someOneInOrOut);
		filter.addAction(sendLiveStop);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 a dynamic receiver needs an export flag, and RECEIVER_NOT_EXPORTED
			// limits senders to this app. Before that, the signature permission does.
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, Manifest.permission.LIVE_MESSAGE, null);
		}
	}

	private void receiveMessage(String message) {
		try {
			if (!StringUtils.isNotNull(message)) {
				return;
			}
			// Server handshake: "Welcome!" prompts registration, a failure reply triggers
			// registration again, and a success reply is only logged.
			if ("Welcome!".equals(message)) {
				registClient();
				return;
			}
			if (message.startsWith("regist-client failed")) {
				Log.d("zhl", "长连接注册失败：" + message);
				registClient();
				return;

			} else if (message.startsWith("regist-client successfully")) {
				Log.d("zhl", "长连接注册成功：" + message);
				return;
			}

			// Splits on the first comma only. For example, "LiveGift,a,b" gives header "LiveGift"
			// and body "a,b", which is broadcast as receivedGift. A message with no comma makes
			// substring throw, and the catch below logs and drops it. A header that matches none
			// of the branches is ignored.
			int i = message.indexOf(",");
			String header = message.substring(0, i);
			String msg = message.substring(i + 1, message.length());
			if ("LiveComment".equals(header)) {
				sendMyBroadcast(receivedCommentOrDanmu, msg);
			} else if ("LiveVisit".equals(header)) {
				sendMyBroadcast(someOneInOrOut, msg);
			} else if ("LiveGift".equals(header)) {
				sendMyBroadcast(receivedGift, msg);
			} else if ("SystemNotification".equals(header)) {
				sendMyBroadcast(receivedSystemNotification, msg);
			} else if ("UserFollow".equals(header)) {
				sendMyBroadcast(receivedAttentionInfo, msg);
			} else if ("LiveStop".equals(header)) {
				sendMyBroadcast(receivedLiveStop, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registClient() {
		if (client != null) {
			// Tags use the key#value form that PushMsg.splitParamOfRegistClient splits back into a
			// map, with keys matching ATTR_KEY_NAME_USER and ATTR_KEY_NAME_ROOM.
			String username = "username#"+FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername);
			String room = "room#" + roomName;
			client.registClient(username, room);
		}
	}

	private void sendMyBroadcast(String action, String message) {
		Intent intent = new Intent(action);
		intent.putExtra("content", message);
		context.sendBroadcast(intent);
	}

	/**
	 * Unregisters first so no further local broadcasts reach the client. It then sets destroyed
	 * under the lock so that a connect still running on the worker thread disconnects itself.
	 * Calling destroy twice makes unregisterReceiver throw.
	 */
	public void destroy() {
		context.unregisterReceiver(receiver);
		synchronized (this) {
			destroyed = true;
		}
		if (client != null) {
			client.setReconnectNum(0);
			client.disconnect();
		}
	}

	/**
	 * Turns local send actions into room messages by prefixing the matching server type. For
	 * example, sendGift with "x" becomes "LiveGift,x", sent to the others in roomName. sendComment
	 * and sendDanmu both use LiveComment.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent == null || client == null) {return;}
				if (sendComment.equals(intent.getAction())) {
					String msg = intent.getStringExtra("content");
					client.sendToOthersInRoom(roomName, "LiveComment," + msg);
				} else if (sendDanmu.equals(intent.getAction())) {
					String msg = intent.getStringExtra("content");
					client.sendToOthersInRoom(roomName, "LiveComment," + msg);
				} else if (sendGift.equals(intent.getAction())) {
					String msg = intent.getStringExtra("content");
					client.sendToOthersInRoom(roomName, "LiveGift," + msg);
				} else if (sendAttentionInfo.equals(intent.getAction())) {
					String msg = intent.getStringExtra("content");
					client.sendToOthersInRoom(roomName, "UserFollow," + msg);
				} else if (sendLiveStop.equals(intent.getAction())) {
					String msg = intent.getStringExtra("content");
					client.sendToOthersInRoom(roomName, "LiveStop," + msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
