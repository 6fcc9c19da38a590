/*
 * Logs why the system closed its dialogs, telling apart the home key, the recent-apps key and the
 * lock screen by the intent's reason extra. Each case only writes a debug log line, and a missing
 * or unknown reason does nothing.
 */
package com.renritor.warmapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renritor.warmapp.WLOG;

/**
 * HOME键监听广播，IndexActiviy在onResume中注册（Intent.ACTION_CLOSE_SYSTEM_DIALOGS），onPause中注销
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Returns early on a null intent or any other action, so the reason checks below only ever
		// see system-dialog-close broadcasts.
		if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			return;
		}
		// The platform puts the cause of the close in the "reason" extra.
		String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
		if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
			// 短按HOME键
			WLOG.d("HomeWatcherReceiver: home key");
		} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
			// 长按HOME键或多任务键
			WLOG.d("HomeWatcherReceiver: recent apps");
		} else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
			// 锁屏
			WLOG.d("HomeWatcherReceiver: lock");
		}
	}
}
