/*
 * Counts down to the next midnight and broadcasts the remaining time once a second. Each start
 * fetches the server time on a worker thread and hands it to the main-thread handler, which falls
 * back to the device clock, resets the countdown and schedules a one-second timer task. Each tick
 * decrements the shared countDownTime on the timer thread and posts a message back, so the
 * broadcasts are sent from the handler. onDestroy sets a flag and cancels the timer, so a fetch
 * that finishes afterwards starts nothing.
 */
package com.renritor.warmapp.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页杂志倒计时服务：当天的内容看完后（SlideFragment.showCountDown）开启，倒计时到下一个0点。
 * 每秒发送Constant.currentDayBroadCast（extra "time" 为剩余毫秒数），到0点发送Constant.nextDayBroadCast，
 * SlideFragment收到后重新加载页面。服务由SlideFragment在onDestroy时停止。
 */
@SuppressLint("HandlerLeak")
public class CountDownService extends Service {

	private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Message codes for the handler: a normal tick, reaching midnight, and the finished time
	 * fetch.
	 */
	private final int notAtTime = 0, atTime = 1, getTimeSuccess = 2;
	private long countDownTime;
	private boolean destroyed;
	private CountDownTimerTask task;
	private Timer timer;
	private Intent intent = new Intent();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// The fetch runs off the main thread because it may go to the network; a null intent,
			// as on a sticky restart, fetches nothing.
			new Thread(getTimeRunnable).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 取服务器时间，取不到时用本机时间
	 */
	Runnable getTimeRunnable = new Runnable() {

		@Override
		public void run() {
			String timeResult = null;
			if (NetUtils.checkNetworkConnection(CountDownService.this)) {
				timeResult = WarmApplication.webInterface.getTime();
			}
			Message msg = new Message();
			msg.obj = timeResult;
			msg.what = getTimeSuccess;
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case notAtTime:
				intent.setAction(Constant.currentDayBroadCast);
				intent.putExtra("time", countDownTime);
				sendBroadcast(intent);
				break;
			case atTime:
				intent.setAction(Constant.nextDayBroadCast);
				sendBroadcast(intent);
				break;
			case getTimeSuccess:
				// The fetch thread may finish after onDestroy, and this check keeps it from
				// creating a new timer then.
				if (destroyed) {
					break;
				}
				String time = (String) msg.obj;
				long currentTime = System.currentTimeMillis();
				if (StringUtils.isNotNull(time)) {
					Date date = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm:ss");
					if (date != null) {
						currentTime = date.getTime();
					}
				}
				// For example, a fetched time of 23:59:30 gives next midnight minus now, which is
				// 30000 ms.
				countDownTime = getNextDayTime(currentTime) - currentTime;
				// A repeated start replaces the running task instead of adding a second one that
				// would also decrement the count.
				if (task != null) {
					task.cancel();
					task = null;
				}
				if (timer == null) {
					timer = new Timer(true);
				}
				task = new CountDownTimerTask();
				// With no initial delay the first tick fires at once, so from 30000 the first
				// broadcast carries 29000.
				timer.schedule(task, 0, 1000);
				break;
			}
		}
	};

	/**
	 * currentTime之后的下一个0点
	 */
	private long getNextDayTime(long currentTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTime);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	class CountDownTimerTask extends TimerTask {

		@Override
		public void run() {
			countDownTime -= 1000;
			if (countDownTime > 0) {
				handler.sendEmptyMessage(notAtTime);
			} else {
				handler.sendEmptyMessage(atTime);
				// The service keeps running while the magazine is open, so it counts down to the
				// following midnight next.
				countDownTime += ONE_DAY;
			}
		}
	}
}
