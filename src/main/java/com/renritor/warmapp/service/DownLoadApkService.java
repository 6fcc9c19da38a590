/*
 * Downloads an APK from the server in a background thread, shows its progress in a custom
 * notification and opens the system installer once it reaches 100%. onStartCommand builds the
 * notification and its RemoteViews, then starts downLoadRunnable unless a download is already
 * running. The runnable writes to one fixed path on external storage and updates the shared size,
 * hasRead, index and progress fields. Every 100 reads, and on the last read, it signals the
 * main-thread handler, which copies those fields into the notification and calls installApk at
 * 100. The downloading flag is the only thing that stops two downloads writing the same file.
 */
package com.renritor.warmapp.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

@SuppressLint("HandlerLeak")
public class DownLoadApkService extends Service {
    /**
     * Layout of the progress notification; it is recreated on every onStartCommand, and the
     * handler always updates the latest copy.
     */
    private RemoteViews view;
    /**
     * 总大小
     */
    private long size;
    /**
     * 更新间隔
     */
    private long time = 0;
    private NotificationManager manager;
    private Notification notification;
    /**
     * 读取长度
     */
    private long hasRead;
    /**
     * Whole-number percent done, written by the download thread and read by the handler; the
     * integer division happens before the value becomes a float, so it holds values such as 50.0
     * and never 50.5.
     */
    private float index;
    /**
     * index formatted with one decimal, e.g. "50.0", for the notification text.
     */
    private String progress;
    /**
     * 下载地址
     */
    private String path;
    /**
     * 是否正在下载
     */
    private volatile boolean downloading;

    /**
     * Single fixed target file: every download overwrites the same name, and installApk reads from
     * it.
     */
    private static final String downLoadUrl = Environment.getExternalStorageDirectory() + "/" + Constant.newVersionName;

    private static final String YOUR_CHANNEL_ID    = "nuanWarmApp";    //通道ID
    private static final String YOUR_CHANNEL_NAME  = "下载";  //通道名
    private static final int    YOUR_NOTIFICATION_ID = 2;


    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel(NotificationManager notificationManager) {
        // The channel is created with high importance but lowered to low and silenced before it is
        // registered, so progress updates do not make a sound.
        NotificationChannel mChannel = new NotificationChannel(YOUR_CHANNEL_ID, YOUR_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setSound(null,null);
                mChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(mChannel);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null){
            // The extra is relative to WebImplement.BASE_URL; when the service is restarted with a
            // null intent, the previous path is kept.
            path = WebImplement.BASE_URL+intent.getStringExtra("path");
        }
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(manager);
            builder = new NotificationCompat.Builder(this,YOUR_CHANNEL_ID);
        }else {
            builder = new NotificationCompat.Builder(this);
        }

        //2.准备资源
        builder.setSmallIcon(R.drawable.icon);
        // Repeated notify calls for progress updates then alert only the first time.
        builder.setOnlyAlertOnce(true);

        view = new RemoteViews(getPackageName(), R.layout.notification_view);

        view.setImageViewBitmap(R.id.ivDownloadIcon, BitmapFactory.decodeResource(getResources(),R.drawable.icon));
        view.setTextColor(R.id.text,getResources().getColor(R.color.gray));
        view.setTextColor(R.id.text1,getResources().getColor(R.color.gray));
        builder.setContent(view);
        notification = builder.build();

        // Id 1 is also used by the handler, so each progress update replaces this notification
        // instead of adding a new one.
        manager.notify(1, notification); // 通过通知管理器发送通知
        // A second start during a download only re-posts the notification; the running thread has
        // already opened its URL and carries on.
        if (downloading) {
            return super.onStartCommand(intent, flags, startId);
        }
        // The previous APK is removed before the new download begins writing to the same path.
        File file = new File(downLoadUrl);
        if (file.exists()){
            file.delete();
        }
        if (StringUtils.isNotNull(path)){
            // Set on the main thread before the thread starts, so a quick second onStartCommand
            // already sees it.
            downloading = true;
            new Thread(downLoadRunnable).start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private final int updateProgress = 1;

    Runnable downLoadRunnable = new Runnable() {
        @Override
        public void run() {
            // The counters are fields shared across downloads, so they must be zeroed for each
            // run.
            hasRead = 0;
            time = 0;
            try {
                URL url = new URL(path);
                URLConnection conn = url.openConnection();
                size = conn.getContentLength(); //获取文件大小
                InputStream is = conn.getInputStream();
                byte[] bs = new byte[1024]; //每次读取一K数据
                int len;

                OutputStream os = new FileOutputStream(downLoadUrl);
                WLOG.e("开始读取");
                // 读取文件
                while ((len = is.read(bs)) != -1) {
                    time++;
                    os.write(bs, 0, len);
                    hasRead += len;// 累计读取大小

                    // Example: hasRead 512000 of size 1024000 gives 51200000/1024000 = 50, so
                    // index is 50.0 and progress is "50.0".
                    index = hasRead*100/size;
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    progress = decimalFormat.format(index);
                    // Reads are at most 1 KB, so this posts roughly every 100 KB; the hasRead ==
                    // size case makes sure the final 100% update is sent even between multiples of
                    // 100.
                    if ((time%100 ==0)||hasRead == size) {
                        handler.sendEmptyMessage(updateProgress);	//发送消息给handler更新进度条
                    }

                }
                os.close();
                is.close();

            } catch (Exception e) {
                WLOG.e(e.getMessage());
                e.printStackTrace();
            } finally {
                // Cleared even after an exception, so a failed download does not block the next
                // start.
                downloading = false;
            }
        }
    };

    /**
     * Created in a field initializer on the service's main thread, so the RemoteViews updates,
     * notify and installApk all run there, not on the download thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            if (msg.what == updateProgress) {
                view.setProgressBar(R.id.progress_bar, 100, (int) index, false);
                view.setTextViewText(R.id.text, progress + "%");
                // Reassigned so that the following notify call posts the changed view.
                notification.contentView = view;

                // True only when hasRead*100/size reaches exactly 100, which happens when hasRead
                // equals size.
                if (index == 100) {
                    WLOG.e("10000");
                    // Lets the user dismiss the finished notification by tapping it.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    view.setTextViewText(R.id.text1, "下载完成");
                    installApk();
                }
                manager.notify(1, notification);
            }
        };
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private void installApk(){

        File apkFile = new File(downLoadUrl);
        if (!apkFile.exists()) {
            Toast.makeText(this, "文件不存在！", Toast.LENGTH_LONG).show();
            return;
        }
        Uri data;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(this, getApplicationInfo().packageName + ".fileProvider", apkFile);//在AndroidManifest中的android:authorities值
        } else {
            data = Uri.fromFile(apkFile);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Gives the installer read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Required when starting an activity from a Service context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
    }

}
