/*
 * Downloads audio files in the background on request and reports progress by broadcast. A receiver
 * registered in onCreate for Constant.begin_download starts a separate MyThread for each request,
 * each with its own URL, id and counters, so several downloads can run at once. Each thread saves
 * into the decompressionAudio folder under the SD path and posts progress maps to handler on the
 * main thread. The handler rebroadcasts them as Constant.download_progress and records completion
 * for the id in WarmApplication.spf1.
 */
package com.renritor.warmapp.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 音频下载服务
 */
@SuppressLint("HandlerLeak")
public class DownLoadAudioService extends Service{
    public DownLoadAudioService() {
    }
    private final int updateProgress = 1;

    private MyReceiver receiver ;

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver stays registered for the service's lifetime and is removed in onDestroy.
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.begin_download);
        registerReceiver(receiver,intentFilter);
        String path = FileUtils.getSDPath()+"/"+Constant.warmFile+"/"+Constant.decompressionAudio
                +"/";
        File file = new File(path);
        if (!file.exists()){
            // mkdir creates only the last folder level; the download thread calls mkdirs to create
            // any missing parents.
            file.mkdir();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                if (Constant.begin_download.equals(intent.getAction())){
                    String mPath = intent.getStringExtra("path");
                    String id = intent.getStringExtra("id");
                    // Requests are not checked for duplicates: repeating the same path starts
                    // another thread that writes to the same file.
                    new MyThread(mPath,id).start();
                }
            }
        }
    }

    class MyThread extends Thread {
        private String path;
        private String id;
        /** 已接收总大小 */
        private long hasRead;
        /**记录间隔*/
        private int time = 0;

        private float index;
        public MyThread(String path,String id){
            this.path = path;
            this.id = id;
        }
        @Override
        public void run() {
            super.run();
            try {
                URL url = new URL(path);
                URLConnection conn = url.openConnection();
                int size = conn.getContentLength(); //获取文件大小
                InputStream is = conn.getInputStream();
                byte[] bs = new byte[1024]; //每次读取一K数据
                int len;
                File file = new File(FileUtils.getSDPath()+"/"+Constant.warmFile+"/"
                        +Constant.decompressionAudio +"/");
                if (!file.exists()){
                    file.mkdirs();
                }
                String sdPath = FileUtils.getSDPath()
                        + "/"  + Constant.warmFile+"/"+Constant.decompressionAudio+"/"
                        + FileUtils.getFileName(path);
                OutputStream os = new FileOutputStream(sdPath);

                // Last percent that was posted; it starts at -1 so the first qualifying update is
                // sent even at 0%.
                float temp = -1;
                // 读取文件
                while ((len = is.read(bs)) != -1) {
                    time ++;
                    os.write(bs, 0, len);
                    hasRead += len;// 累计读取大小
                    // Integer division before the float conversion, e.g. size 300000 and hasRead
                    // 150000 give 15000000/300000 = 50, so index is 50.0.
                    index = hasRead*100/size;
                    // Posts every 30 reads (about 30 KB) or on the final read, and only when the
                    // percent has risen; if reads 30 and 60 both land on 3%, only one message goes
                    // out.
                    if ((time%30 ==0 || hasRead == size)&&index > temp) {
                        Map<String,String> map = new HashMap<>();
                        // Concatenating the float gives text such as "50.0" or "100.0"; the
                        // handler's completion check depends on this format.
                        map.put("index",""+index);
                        map.put("sdPath",sdPath);
                        map.put("currentPath",path);
                        map.put("id",id);
                        Message message = new Message();
                        message.what = updateProgress;
                        message.obj = map;
                        // A new map is built for each message, so the thread and the main-thread
                        // handler never share a mutable map.
                        handler.sendMessage(message);	//发送消息给handler更新进度条
                        temp = index;
                    }
                }
                os.close();
                is.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {

            if (msg.what == updateProgress) {
                Map<String,String> map = (Map<String, String>) msg.obj;

                Intent intent = new Intent();
                intent.putExtra("index",map.get("index"));
                intent.putExtra("currentPath",map.get("currentPath"));
                intent.putExtra("sdPath",map.get("sdPath"));
                intent.putExtra("id",map.get("id"));
                intent.setAction(Constant.download_progress);
                sendBroadcast(intent);

                // Matches the text of float 100.0; because of the temp check, each download sends
                // it at most once.
                if ("100.0".equals(map.get("index"))){
                    // Stores "true" under Constant.download_finish plus the id, so completion is
                    // recorded per audio id.
                    FileUtils.addMessage(WarmApplication.spf1,Constant.download_finish+map.get("id"),"true");
                }
            }
        };
    };
}
