/*
 * Appends timestamped lines to log files on storage, restarts a log once it grows past a size
 * limit, and uploads log contents on background threads through WebImplement.updateLog. Each
 * writeLog line carries the wall-clock time plus the interval since the previous writeLog call,
 * tracked in the shared static lastTimeNY. After a size reset, the voice log begins with the reset
 * time in milliseconds. uploadVoiceLog parses that value back from the first line and sends it as
 * the upload's file name.
 */
package com.pelleria.tencentim.util;

import com.pelleria.lib.util.DateUtils;
import com.pelleria.lib.util.FileUtils;
import com.pelleria.lib.util.WLOG;
import com.pelleria.tencentim.Constant;
import com.pelleria.tencentim.common.WebImplement;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

    private static SimpleDateFormat formatNY;
    /**
     * Time of the previous writeLog call. It starts at class load, so the first interval is
     * measured from then.
     */
    private static Long lastTimeNY = System.currentTimeMillis();

    /**
     * When the file is longer than size bytes, it is deleted and recreated holding only the
     * current epoch milliseconds, which marks when the log restarted. A missing file is only
     * logged and is not created.
     */
    public static void ifSizeDeleteLog(long size, String path, String name) {
        File logFile = new File(path + name);
        if (logFile.exists()) {
            if (logFile.length() > size) {
                logFile.delete();
                FileUtils.saveFile(System.currentTimeMillis() + "", path, name);
            }
        } else {
            WLOG.d("日志不存在:" + path);
        }
    }

    public static void ifVoiceSizeDeleteLog(long size) {
        ifSizeDeleteLog(size, Constant.AGORA_LOG_PATH, Constant.LOG_VOICE_FILE);
    }

    public static void writeLog(String msg, String path, String name) {
        WLOG.d("写入日志:" + msg);
        String nowTime = formatNY.format(new Date());
        // One lastTimeNY is shared by every path and name, so the gap can span writes to different
        // log files.
        String nowTimeDiff = DateUtils.getTimeMax(System.currentTimeMillis() - lastTimeNY);
        lastTimeNY = System.currentTimeMillis();
        FileUtils.saveFile(nowTime + " " + nowTimeDiff + "   " + msg, path, name);
    }

    public static void writeVoiceLog(String msg) {
        writeLog(msg, Constant.AGORA_LOG_PATH, Constant.LOG_VOICE_FILE);
    }

    public static void uploadAgoraLog(Integer serviceId, String serviceType) {
        String errorContent = FileUtils.readFileSdcard(Constant.AGORA_LOG_PATH + Constant.LOG_AGORA_FILE);
        new UploadLogThread(errorContent, "agora", serviceId, serviceType, null).start();
    }

    public static void uploadVoiceLog(Integer serviceId, String serviceType) {
        String errorContent = FileUtils.readFileSdcard(Constant.AGORA_LOG_PATH + Constant.LOG_VOICE_FILE);
        // The first line is expected to be the millisecond stamp written by ifSizeDeleteLog, e.g.
        // "12345\n..." gives time "12345". If that text does not parse as a long, "1" is sent
        // instead.
        String time = errorContent.substring(0, errorContent.indexOf("\n"));
        WLOG.d("time:" + time);
        try {
            Long.parseLong(time);
        } catch (Exception e) {
            e.printStackTrace();
            time = 1 + "";
        }
        new UploadLogThread(errorContent, "voice", serviceId, serviceType, time).start();
    }

    static {
        // Pattern for the date-time prefix of each log line. It is set in the static block so it
        // exists before any writeLog call.
        formatNY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Performs one upload off the caller's thread. fileName carries the voice log's reset stamp
     * and is null for agora uploads.
     */
    public static class UploadLogThread extends Thread {
        private String errorContent;
        private String serviceType;
        private String fileName;
        private String logType;
        private Integer serviceId;

        public UploadLogThread(String errorContent, String logType, Integer serviceId, String serviceType, String fileName) {
            this.errorContent = errorContent;
            this.logType = logType;
            this.serviceId = serviceId;
            this.serviceType = serviceType;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            WebImplement.updateLog(errorContent, logType, serviceId, serviceType, fileName);
        }
    }
}
