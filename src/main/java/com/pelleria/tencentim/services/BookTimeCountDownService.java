/*
 * Counts down to a booked start time measured against server time and broadcasts the remaining
 * milliseconds once a second. onStartCommand stores the startTime extra and fetches the server
 * time on a background thread. The handler turns that time into countDownTime and starts a daemon
 * Timer task. The task decrements countDownTime every 1000 ms and posts codes back to the handler,
 * which sends the broadcasts.
 */
package com.pelleria.tencentim.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.pelleria.lib.util.DateUtils;
import com.pelleria.lib.util.NetUtils;
import com.pelleria.tencentim.Constant;
import com.pelleria.tencentim.common.WebImplement;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BookTimeCountDownService extends Service{
	/**
	 * All three hold milliseconds since the epoch. countDownTime is written by the handler and
	 * then decremented by the timer thread.
	 */
	private long currentTime,countDownTime,startTime;
	private final int notAtTime = 0,atTime = 1,getTimeSuccess = 2;
	/**
	 * Set in onDestroy so that a server reply arriving after destruction does not start a new
	 * timer.
	 */
	private boolean destroyed;
	private CountDownTimerTask task;
	/**
	 * One Intent is reused for every broadcast, so the start broadcast still carries the last
	 * "time" extra from a tick.
	 */
	private Intent intent = new Intent();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null){
			new Thread(getTimeRunnable).start();			
			startTime = intent.getLongExtra("startTime", 0);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	Runnable getTimeRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Without a network no message is posted, so the countdown never starts.
			if (NetUtils.checkNetworkConnection(BookTimeCountDownService.this)) {
				String timeResult = WebImplement.getTime();
				Message msg = new Message();
				msg.obj = timeResult;
				msg.what = getTimeSuccess;
				handler.sendMessage(msg);
			}
			
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if(task!=null){
			task.cancel();
			task = null;			
		}
		
	}

	class CountDownTimerTask extends TimerTask {

		@Override
		public void run() {
			// Example: startTime 10:00:05 and server time 10:00:00 give 5000. Runs at 0, 1, 2 and
			// 3 s broadcast 4000 down to 1000, and the run at 4 s reaches 0, sends atTime and
			// cancels.
			countDownTime -= 1000;
			if (countDownTime > 0) {
				handler.sendEmptyMessage(notAtTime);
			} else {
				handler.sendEmptyMessage(atTime);
				this.cancel();
			}
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case notAtTime:
				intent.setAction(Constant.countDownConsultingNotStart);
				intent.putExtra("time", countDownTime);
				sendBroadcast(intent);
				break;
			case atTime:
				intent.setAction(Constant.countDownConsultingStart);
				sendBroadcast(intent);
				break;
			case getTimeSuccess:
				if (destroyed) {
					break;
				}
				String time = (String) msg.obj;
				Date date = DateUtils.parseDate(time,"yyyy-MM-dd HH:mm:ss");
				// An unparsable server reply leaves no countdown running.
				if (date == null) {
					break;
				}
				currentTime = date.getTime();
				countDownTime = startTime - currentTime;
				// A new daemon Timer is created for each reply. Any earlier task is cancelled
				// first so only one task decrements countDownTime.
				Timer timer = new Timer(true);
				if (task != null) {
					task.cancel();
					task = null;
				}
				task = new CountDownTimerTask();
				timer.schedule(task, 0, 1000);
				break;
			}
		}
	};
}
