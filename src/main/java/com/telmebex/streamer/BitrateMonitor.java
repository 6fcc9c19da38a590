/*
 * Maps the fill level of the native video buffer to one of four encoder bitrates and reports when
 * the buffer stays full. start() resets the counters and schedules a BitrateMonitorTask on a new
 * Timer, first at once and then every intervalMs. adjustBitrate compares each reading with
 * lastUsage, calls applyBitrate only when the reading enters a new band, and counts consecutive
 * readings above 70 in overloadCount.
 */
package com.telmebex.streamer;

import com.telmebex.logging.Logger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BitrateMonitor {

    private static final String TAG = "TrafficObserver";

    /**
     * Created by the first getInstance call; the streamer given to any later call is ignored.
     */
    private static BitrateMonitor instance;

    private final long intervalMs = 1000;
    private Timer timer;
    private TimerTask task;

    private int tickCount = 0;
    private int pollCount = 0;
    private AtomicBoolean running = new AtomicBoolean(false);

    private AtomicInteger generation;
    private int sampleCount;

    private RtmpStreamer streamer = null;
    private int lastUsage = 0;
    private int overloadCount = 0;

    public BitrateMonitor(RtmpStreamer s) {
        streamer = s;
    }

    public static BitrateMonitor getInstance(RtmpStreamer s) {
        if (instance == null) {
            instance = new BitrateMonitor(s);
        }

        return instance;
    }

    public void start() {
        generation = new AtomicInteger(1);
        sampleCount = 0;
        tickCount = 0;
        pollCount = 0;

        timer = new Timer();
        task = new BitrateMonitorTask(this);

        if (timer != null && task != null) {
            timer.schedule(task, 0, intervalMs);
            running.set(true);
        }
    }

    /**
     * A cancelled Timer cannot be rescheduled, which is why start builds a new Timer and task each
     * time.
     */
    public void stop() {
        if (running.get()) {
            timer.cancel();
        }
    }

    final void adjustBitrate() {
        int usage;
        int buffer[] = FfmpegNdk.getVideoBufferUse();
        // Integer percentage: {35, 50} gives 3500 / 50 = 70, which lands in the 400 band.
        usage = buffer[0] * 100 / buffer[1];
        if (streamer == null) {
            return;
        }

        // Bands: above 70 gives 300, 51–70 gives 400, 31–50 gives 500, 11–30 gives 600, and 10 or
        // less changes nothing. Moving from 80 to 60 applies 400; a following 65 applies nothing.
        if (usage > 70) {
            if (lastUsage <= 70) {
                Logger.info("streamer_rtmpout", "set encoder bitrate 300. " + lastUsage + " -> " + usage);
                streamer.applyBitrate(300);
            }
            overloadCount++;
        } else {
            if (usage > 50) {
                if (lastUsage <= 50 || lastUsage > 70) {
                    Logger.info("streamer_rtmpout", "set encoder bitrate 400. " + lastUsage + " -> " + usage);
                    streamer.applyBitrate(400);
                }
            } else if (usage > 30) {
                if (lastUsage <= 30 || lastUsage > 50) {
                    Logger.info("streamer_rtmpout", "set encoder bitrate 500. " + lastUsage + " -> " + usage);
                    streamer.applyBitrate(500);
                }
            } else if (usage > 10) {
                if (lastUsage <= 10 || lastUsage > 30) {
                    Logger.info("streamer_rtmpout", "set encoder bitrate 600. " + lastUsage + " -> " + usage);
                    streamer.applyBitrate(600);
                }
            }
            overloadCount = 0;
        }

        lastUsage = usage;

        // From the 31st consecutive reading above 70 on, overload is reported instead of the
        // connection status.
        if (overloadCount > 30) {
            streamer.emitBitrateHigh();
        } else {
            streamer.onLinkEvent(FfmpegNdk.getConnectStatus());
        }
    }

    public void checkRunning() {
        running.get();
    }

    public int getGeneration() {
        return generation.get();
    }
}
