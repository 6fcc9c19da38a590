/*
 * Broadcasts the time elapsed since the first start once a second. A daemon Timer posts a tick to
 * the main-thread handler, which computes the elapsed milliseconds from startTime and broadcasts
 * them. A startTime of 0 marks the timer as not running, and onDestroy tears everything down and
 * resets it.
 */
package com.renritor.warmapp.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.renritor.warmapp.activity.LiveActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 直播时长计时服务：主播开播成功后由LiveActivity开启，每秒发送LiveActivity.getTime广播，
 * extra "time" 为已直播的毫秒数（LiveActivity用DateUtils.parseHour显示），LiveActivity销毁时停止。
 */
@SuppressLint("HandlerLeak")
public class GetLiveTimeService extends Service {

	private final int updateTime = 1;
	/** 开始计时的时间，0表示还没开始 */
	private long startTime;
	private Timer timer;
	private TimeTask task;
	private Intent intent = new Intent();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start while the live is running (for example after logging in again) keeps
		// counting from the first start.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
			timer = new Timer(true);
			task = new TimeTask();
			timer.schedule(task, 0, 1000);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case updateTime:
				intent.setAction(LiveActivity.getTime);
				// Elapsed time comes from the clock rather than a tick count, so a late tick still
				// reports the true duration.
				intent.putExtra("time", System.currentTimeMillis() - startTime);
				sendBroadcast(intent);
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Drops ticks already queued; handled after startTime is reset to 0, they would report the
		// whole epoch time as elapsed.
		handler.removeMessages(updateTime);
		startTime = 0;
	}

	class TimeTask extends TimerTask {

		@Override
		public void run() {
			handler.sendEmptyMessage(updateTime);
		}
	}
}
