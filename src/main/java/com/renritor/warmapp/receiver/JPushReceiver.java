/*
 * Reacts to the push SDK's broadcasts: a received notification runs the shared point-count
 * runnable and an opened notification starts the message screen, while every other action is only
 * logged.
 */
package com.renritor.warmapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.MessageActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的接收者：收到通知时消息数加一并刷新消息列表（ApplicationInitHelper.setPointCountRunnable），
 * 点开通知时打开消息中心，由消息中心按消息类型跳转。
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		WLOG.d("JPushReceiver: " + action);
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			// Runs synchronously inside onReceive and needs WarmApplication.initHelper to be
			// non-null by then.
			WarmApplication.initHelper.setPointCountRunnable.run();
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Intent open = new Intent(context, MessageActivity.class);
			// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP
			// brings an existing message screen forward and drops the activities above it.
			open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(open);
		}
	}
}
