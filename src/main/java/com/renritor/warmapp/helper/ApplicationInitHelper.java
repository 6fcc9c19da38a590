/*
 * Runs app-wide start-up work for the application object and turns events from worker threads into
 * stored counters, badges and broadcasts. The constructor runs init at once. init clears the
 * stored playing id and audio path and, for a logged-in consultant whose earlier YZB registration
 * failed, retries it on a YZBRegistThread. Worker threads and runnables post a Message to handler,
 * which updates stored counts, badges and broadcasts on the thread that created this helper. Image
 * loading and the gift list are set up by separate public calls.
 */
package com.renritor.warmapp.helper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.IndexActiviy;
import com.renritor.warmapp.fragment.LeftFragment;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Iterator;
import java.util.List;

public class ApplicationInitHelper {

    private WarmApplication context;
    private NotificationManager notificationManager = null;
    public static int notifyID = 341;

    public ApplicationInitHelper(WarmApplication context) {
        this.context = context;
        init();
    }

    private void init() {
        FileUtils.addMessage(WarmApplication.spf1, Constant.playing_id, "");
        FileUtils.addMessage(WarmApplication.spf1, Constant.audioPath, "");
        notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (AppUtils.isLogin()) { // 如果已经登录
            // Registration is retried only when all of these hold: the stored isConsultant flag is
            // the string true, the fail flag is true, and both YZB credentials are non-empty.
            if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.isConsultant))) {
                String username = FileUtils.getMessage(WarmApplication.spf1, Constant.YZBUserName);
                String password = FileUtils.getMessage(WarmApplication.spf1, Constant.YZBPwd);
                if ("true".equals(FileUtils.getMessage(WarmApplication.spf1, Constant.YZBRegistFail))) {
                    if (StringUtils.isNotNull(username) && StringUtils.isNotNull(password)) {
                        new YZBRegistThread(username, password).start();
                    }
                }
            }
        }
    }

    /**
     * Message codes read by handler's switch; each must stay distinct.
     */
    private final int setPointCount = 1;
    private final int YZBRegistSuccess = 4;
    private final int SET_IM_MSG_POINT = 5;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case setPointCount:
                    // Unless IndexActiviy.currentTab is 4, the stored count goes up by one and is
                    // shown on the badge. A null or empty count gives 1 and 5 gives 6. 98 gives
                    // 99, which is stored and shown as 99+, and 99+ stays as it is. The refresh
                    // broadcast below goes out in every case.
                    if (IndexActiviy.currentTab != 4) {
                        String msgCount = FileUtils.getMessage(WarmApplication.spf1, Constant.messageCount);
                        if (StringUtils.isNotNull(msgCount)) {
                            // the capped value "99+" is kept as it is
                            if (!"99+".equals(msgCount)) {
                                int count = Integer.parseInt(msgCount) + 1;
                                if (count >= 99) {
                                    msgCount = "99+";
                                } else {
                                    msgCount = "" + count;
                                }
                            }
                        } else {
                            msgCount = "1";
                        }
                        AppUtils.addViewBadge(context, IndexActiviy.layoutMessageAndTV, "" + msgCount, 20, 20);
                        FileUtils.addMessage(WarmApplication.spf1, Constant.messageCount, "" + msgCount);
                    }
                    Intent intent = new Intent(Constant.reFrashMessageList);
                    context.sendBroadcast(intent);
                    break;
                case YZBRegistSuccess:
                    String result = (String) msg.obj;
                    // A null or any other non-true result sets the fail flag, so the next start-up
                    // retries registration; true clears it to an empty string.
                    if ("true".equals(result)) {
                        FileUtils.addMessage(WarmApplication.spf1, Constant.YZBRegistFail, "");
                    } else {
                        FileUtils.addMessage(WarmApplication.spf1, Constant.YZBRegistFail, "true");
                    }
                    break;
                case SET_IM_MSG_POINT:
                    String username = (String) msg.obj;
                    // Counts are kept per user under messageCount plus the username in imMsgSpf. A
                    // missing or empty value counts as 0, so the first message stores 1, and a
                    // stored 2 becomes 3.
                    String msgCount = FileUtils.getMessage(WarmApplication.imMsgSpf, Constant.messageCount+username);
                    if (msgCount == null || msgCount.equals("")) {
                        msgCount = "0";
                    }
                    int count = Integer.parseInt(msgCount);
                    count += 1;
                    WLOG.d("addPoint:" + Constant.messageCount+username + ",count:" + count);
                    FileUtils.addMessage(WarmApplication.imMsgSpf, Constant.messageCount+username, ""+count);
                    // The main and consulting-service dots are stored, and badges drawn on those
                    // views that exist, only when none of these three screens is in the
                    // foreground; the count broadcast goes out either way.
                    boolean isOpenChat = SystemUtils.isForeground(context, "com.renritor.warmapp.activity.ConsultingRecordListActivity");
                    boolean isOpenIm = SystemUtils.isForeground(context, "com.pelleria.tencentim.activity.ConsultingImActivity");
                    boolean isOpenCall = SystemUtils.isForeground(context, "com.pelleria.tencentim.activity.CallActivity");
                    if (!isOpenChat && !isOpenIm && !isOpenCall) {
                        FileUtils.addMessage(WarmApplication.imMsgSpf, Constant.mainMsgPoint, "1");
                        if (IndexActiviy.backImage != null) {
                            AppUtils.addViewBadge(context, IndexActiviy.backImage, "",
                                    0, 0);
                        }
                        FileUtils.addMessage(WarmApplication.imMsgSpf, Constant.consultingServiceMsgPoint, "1");
                        if (LeftFragment.consult_record_badge != null) {
                            AppUtils.addViewBadge(context, LeftFragment.consult_record_badge, "", 0, 0);
                        }
                    }
                    Intent intent1 = new Intent(Constant.consultingServiceMsgCount);
                    context.sendBroadcast(intent1);
                    break;
            }
        }
    };

    /**
     * Posts to the handler, so it can run on any thread. The push receiver (receiver.JPushReceiver)
     * runs it for each push that arrives.
     */
    public Runnable setPointCountRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(setPointCount);
        }
    };

    public void getLiveGiftList() {
        new Thread(getGiftListRunnable).start();
    }

    /**
     * Fetches the gift list off the calling thread and stores it in WarmApplication.giftList;
     * offline it leaves the old value.
     */
    Runnable getGiftListRunnable = new Runnable() {
        @Override
        public void run() {
            if (NetUtils.checkNetworkConnection(context)) {
                WarmApplication.giftList = WarmApplication.webInterface.getLiveGiftList();
            }
        }
    };

    class YZBRegistThread extends Thread {

        private String YZBUserName;
        private String YZBPwd;

        public YZBRegistThread(String YZBUserName, String YZBPwd) {
            this.YZBUserName = YZBUserName;
            this.YZBPwd = YZBPwd;
        }

        @Override
        public void run() {
            // Sends the stored mUsername with the YZB credentials and posts the result only when
            // online; offline nothing is posted, so the fail flag stays true and the next start-up
            // tries again.
            if (NetUtils.checkNetworkConnection(context)) {
                String result = WarmApplication.webInterface.registYZB(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername),
                        YZBUserName, YZBPwd);
                Message message = new Message();
                message.what = YZBRegistSuccess;
                message.obj = result;
                handler.sendMessage(message);
            }
        }
    }


    /**
     * Sets up the shared ImageLoader with memory and disk caching, EXIF-based orientation, one
     * cached size per image in memory and MD5 file names on disk. Its threads run at NORM_PRIORITY
     * - 2, which is 3, and LIFO order loads the newest requests first. ImageLoader needs this init
     * before it can display images.
     */
    public void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoaderConfiguration build = new ImageLoaderConfiguration
                .Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(build);
    }

    /**
     * Sends a broadcast that carries only the action, through the application context.
     */
    private void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        WarmApplication.applicationContext.sendBroadcast(intent);
    }

    /**
     * Returns the name of the running process whose pid matches, or null if none does.
     * getApplicationInfo throws for a name that is not an installed package, such as one with a
     * colon suffix. The exception is swallowed and the loop moves on, so such a process yields
     * null.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = context.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName,
                            PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    /**
     * Starts a thread only to post SET_IM_MSG_POINT; the counting and badge work runs later on
     * handler's thread.
     */
    public void setMsgPoint(String username) {
        new SetMsgPointCountThread(username).start();
    }

    public class SetMsgPointCountThread extends Thread {
        String username;
        public SetMsgPointCountThread(String username) {
            this.username = username;
        }
        @Override
        public void run() {
            Message message = new Message();
            message.what = SET_IM_MSG_POINT;
            message.obj = username;
            handler.sendMessage(message);
        }
    }

}
