/*
 * Adds app-bound file and preference helpers on top of the library FileUtils. All of them read
 * WarmApplication's application context or its spf1 preferences, and saveLog writes stack traces
 * into one log file whose name is kept in spf1.
 */
package com.renritor.warmapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.WarmApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件工具类：通用方法在com.pelleria.lib.util.FileUtils，这里加上依赖本应用(WarmApplication、Constant)的方法
 */
public class FileUtils extends com.pelleria.lib.util.FileUtils {

	/**
	 * 创建(打开)本应用的私有SharedPreferences
	 */
	public static SharedPreferences createSharedPreferences(String name) {
		// Needs WarmApplication.applicationContext to be set before the first call.
		return WarmApplication.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 从默认的SharedPreferences(WarmApplication.spf1)中读取
	 */
	public static String getMessage(String key) {
		return getMessage(WarmApplication.spf1, key);
	}

	/**
	 * 解压音频是否已下载完成：DownLoadAudioService下载完成时记录download_finish+id，且本地文件仍存在
	 */
	public static boolean audioIsExit(String id, String path) {
		// A download only counts when the stored flag is exactly the string true and the file is
		// still on disk.
		if (!"true".equals(getMessage(WarmApplication.spf1, Constant.download_finish + id))) {
			return false;
		}
		return fileIsExit(getSDPath() + "/" + Constant.warmFile + "/" + Constant.decompressionAudio + "/" + getFileName(path));
	}

	/**
	 * 把异常写入日志文件(warmFile/logFile下)，并记下文件名，下次启动时由MainActivity上传
	 */
	public static void saveLog(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.close();
		String logName = getMessage(WarmApplication.spf1, Constant.logName);
		// The first saved exception creates a name like log_yyyyMMddHHmmss.txt and stores it, so
		// later exceptions reuse that same file until the stored name changes.
		if ("".equals(logName)) {
			logName = "log_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".txt";
			addMessage(WarmApplication.spf1, Constant.logName, logName);
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		saveFile(time + " " + sw.toString(), getSDPath() + "/" + Constant.warmFile + "/" + Constant.logFile + "/", logName);
	}
}
