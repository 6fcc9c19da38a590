/*
 * Runs a two-phase countdown to the end of a call, first to endTime and then to a later forced
 * end. Both phases are measured from server time, or from the device clock when no server string
 * arrives. getTimeSuccess sets countDownTime and schedules one task that ticks every 1000 ms.
 * While forceCountDownTime is zero that task counts the regular phase. On reaching zero, the
 * handler broadcasts the end and fetches the time again with the force flag. The
 * getForceTimeSuccess reply sets forceCountDownTime, after which the same task counts the forced
 * phase. When that phase ends the task is cancelled and the service stops itself.
 */
package com.pelleria.tencentim.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.pelleria.lib.util.DateUtils;
import com.pelleria.lib.util.StringUtils;
import com.pelleria.tencentim.Constant;
import com.pelleria.tencentim.common.WebImplement;

import java.util.Timer;
import java.util.TimerTask;

public class CallTimeCountDownService extends Service {
	/**
	 * All hold milliseconds. forceCountDownTime doubles as the phase switch: zero means the
	 * regular phase is still running.
	 */
	private long endTime, countDownTime, currentTime,forceCountDownTime;
	private final int notAtTime = 0, atTime = 1,forceNotAtTime = 2,forceAtTime = 3,getTimeSuccess = 4,getForceTimeSuccess = 5;
	private boolean destroyed;
	private CountDownTimerTask task;
	private Intent intent = new Intent();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			new getTimeThread(false).start();
			endTime = intent.getLongExtra("endTime", 0);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The flag picks which reply code is posted, so one fetch routine serves both phases. Unlike
	 * the booking service, it does not check the network first.
	 */
	class getTimeThread extends Thread {
		private boolean atTime;

		public getTimeThread(boolean atTime) {
			this.atTime = atTime;
		}

		public void run() {
			String timeResult = WebImplement.getTime();
			Message msg = new Message();
			msg.obj = timeResult;
			if (atTime) {
				msg.what = getForceTimeSuccess;
			} else {
				msg.what = getTimeSuccess;
			}
			handler.sendMessage(msg);
		};
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case notAtTime:
				intent.setAction(Constant.countDownCallTimeNotEnd);
				intent.putExtra("time", countDownTime);
				sendBroadcast(intent);
				break;
			case atTime:
				intent.setAction(Constant.countDownCallTimeEnd);
				sendBroadcast(intent);
				// The forced deadline is computed from a fresh server time, not from the tick
				// count.
				new getTimeThread(true).start();
				break;
			case forceNotAtTime:
				intent.setAction(Constant.countDownForceCallTimeNotEnd);
				intent.putExtra("time", forceCountDownTime);
				sendBroadcast(intent);
				break;
			case forceAtTime:
				intent.setAction(Constant.countDownForceCallTimeEnd);
				sendBroadcast(intent);	
				// Stopping the service runs onDestroy, which cancels the task.
				stopSelf();
				break;
			case getTimeSuccess:
				// Only the first-phase reply checks destroyed. The forced-phase reply just sets a
				// field and starts no timer.
				if (destroyed) {
					break;
				}
				String time = (String) msg.obj;
				if(StringUtils.isNotNull(time)){
					currentTime = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm:ss").getTime();
				}else{
					// When no server string arrives, the device clock is used so the countdown can
					// still start.
					currentTime = System.currentTimeMillis();
				}
				countDownTime = endTime - currentTime;
				Timer timer = new Timer(true);
				if (task != null) {
					task.cancel();
					task = null;
				}
				task = new CallTimeCountDownService.CountDownTimerTask();
				timer.schedule(task, 0, 1000);
				break;
			case getForceTimeSuccess:
				time = (String) msg.obj;
				if(StringUtils.isNotNull(time)){
					currentTime = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm:ss").getTime();
				}else{
					currentTime = System.currentTimeMillis();
				}
				// forced end comes 15 minutes after the scheduled end time
				forceCountDownTime = endTime + 1000 * 60 * 15 - currentTime;
				// Example: endTime 12:00:00 and server time 12:00:01 give 900000 − 1000 = 899000
				// ms.
				break;
			}
		}

	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	class CountDownTimerTask extends TimerTask {

		@Override
		public void run() {
			// This check is re-read on every tick, so the task switches phase on its next run once
			// the forced reply arrives.
			if(forceCountDownTime == 0){
				countDownTime -= 1000;
				if (countDownTime > 0) {
					handler.sendEmptyMessage(notAtTime);
				} else {
					handler.sendEmptyMessage(atTime);
				}
			}else{
				forceCountDownTime -= 1000;
				if (forceCountDownTime > 0) {
					handler.sendEmptyMessage(forceNotAtTime);
				} else {
					handler.sendEmptyMessage(forceAtTime);
					this.cancel();
				}
			}
		}
	}
}
