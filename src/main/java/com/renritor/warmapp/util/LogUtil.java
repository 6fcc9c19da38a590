/*
 * Appends timestamped lines to log files under the app's folder on external storage, deletes a log
 * once it grows past a byte limit, and uploads a log's contents from a background thread. Each
 * line starts with the current time and the time since the previous write. That gap is measured
 * from the static lastTime, which starts at class load and is updated by every writeLog call. The
 * voice helpers fix the directory and file name, so writeVoiceLog, ifVoiceSizeDeleteLog and
 * uploadVoiceLog all act on one file.
 */
package com.renritor.warmapp.util;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.entity.httpEntity.HttpResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Shared by all log files, so the gap is measured from the last write to any of them.
	 */
	private static Long lastTime=System.currentTimeMillis();
	/**
	 * 判断文件大小，如果大于maxSize则删除
	 * @param maxSize 字节
	 */
	public static void ifSizeDeleteLog(long maxSize, String filePath, String fileName) {
		// filePath and fileName are joined without a separator, so filePath must end with one, as
		// the callers' trailing "/" does. A file of exactly maxSize is kept.
		File file = new File(filePath + fileName);
		if (file.exists()) {
			if (file.length() > maxSize)
				file.delete();
		} else {
			WLOG.d("日志不存在:" + filePath);
		}
	}

	/**
	 * 判断声网日志文件大小，如果大于maxSize则删除
	 * @param maxSize 字节
	 */
	public static void ifVoiceSizeDeleteLog(long maxSize) {
		ifSizeDeleteLog(maxSize, FileUtils.getSDPath()+"/"+Constant.warmFile+"/"+Constant.agoraLog+"/", Constant.LOG_VOICE_FILE);
	}
	public static void writeLog(String content, String filePath, String fileName) {
		WLOG.d("写入日志:" + content);
		Date createDate = new Date();

		String str = format.format(createDate);
		String moreTime = DateUtils.getTimeMax(System.currentTimeMillis()-lastTime);
		// Updated only after the gap is computed, so the next line's gap starts from this write.
		lastTime=System.currentTimeMillis();
		FileUtils.saveFile(str + " " +moreTime+ "   " + content, filePath, fileName);
	}

	public static void writeVoiceLog(String content) {

		writeLog(content, FileUtils.getSDPath()+"/"+Constant.warmFile+"/"+Constant.agoraLog+"/", Constant.LOG_VOICE_FILE);
	}

	public static void uploadAgoraLog(Integer serviceId, String serviceType) {
		// The agora upload reads agoralog.txt from the same directory as the voice log.
		String content = FileUtils.readFileSdcard(FileUtils.getSDPath()+"/"+Constant.warmFile+"/"+Constant.agoraLog+"/"+"agoralog.txt");

		UploadLogThread thread = new UploadLogThread(content, "agora", serviceId, serviceType);
		thread.start();
	}

	public static void uploadVoiceLog(Integer serviceId, String serviceType) {
		String content = FileUtils.readFileSdcard(FileUtils.getSDPath()+"/"+Constant.warmFile+"/"+Constant.agoraLog+"/"+Constant.LOG_VOICE_FILE);
		UploadLogThread thread = new UploadLogThread(content, "voice", serviceId, serviceType);
		thread.start();
	}

	public static class UploadLogThread extends Thread {
		private String errorContent;
		private String logType;
		private Integer serviceId;
		private String serviceType;

		public UploadLogThread(String content, String logType, Integer serviceId, String serviceType) {
			this.errorContent = content;
			this.logType = logType;
			this.serviceId = serviceId;
			this.serviceType = serviceType;
		}

		@Override
		public void run() {

			// The network call runs off the calling thread, and its result is only logged.
			HttpResult result = WarmApplication.webInterface.updateLog(errorContent, logType, serviceId, serviceType);

			WLOG.d("上传日志:" + result.getCode() + ",msg:" + result.getStr());
		}
	}
}
