/*
 * A single process-wide handler is created lazily and installed by init. When a thread dies,
 * uncaughtException writes a report (time, thread, app version, device and stack trace), then
 * hands the throwable to the handler that was installed before, or ends the process if there was
 * none. The report's file name is kept in shared preferences, so later crashes reuse it while the
 * stored name is not empty.
 */
package com.renritor.warmapp.handler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.util.FileUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局未捕获异常处理：把崩溃信息写入日志文件(warmFile/logFile下，文件名记在Constant.logName)，
 * 下次启动时MainActivity.upLoadLog通过webInterface.uploadLog上传，然后交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Context context;
	/** 系统默认的UncaughtException处理器 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	/**
	 * Synchronized so two threads racing at startup cannot create two instances.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 注册为当前进程的默认未捕获异常处理器
	 */
	public void init(Context context) {
		// Kept only for getVersionName, which falls back to an empty version when this is null.
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler delegate to itself.
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveCrashInfo(thread, ex);
		} catch (Throwable t) {
			// Writing the log must never hide the original crash.
			t.printStackTrace();
		}
		// Delegating after the report lets the earlier handler end the crash as it would have
		// without this class.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// With no earlier handler, the process is ended explicitly so it does not linger after
			// the crash.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * 与FileUtils.saveLog使用同一个日志文件：已有未上传的日志时追加到该文件
	 */
	private void saveCrashInfo(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.close();

		StringBuilder sb = new StringBuilder();
		// A new SimpleDateFormat is made per call because instances are not thread-safe and
		// crashes can come from any thread.
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		sb.append(" crash in thread ").append(thread == null ? "" : thread.getName()).append("\n");
		sb.append("versionName:").append(getVersionName()).append("\n");
		sb.append("model:").append(Build.MODEL).append(", android:").append(Build.VERSION.RELEASE)
				.append(", sdk:").append(Build.VERSION.SDK_INT).append("\n");
		sb.append(sw.toString());
		WLOG.e(sb.toString());

		String logName = FileUtils.getMessage(WarmApplication.spf1, Constant.logName);
		// Only an empty stored name makes a new timestamped file name, which is saved so that
		// later reports reuse it.
		if ("".equals(logName)) {
			logName = "crash_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".txt";
			FileUtils.addMessage(WarmApplication.spf1, Constant.logName, logName);
		}
		FileUtils.saveFile(sb.toString(), FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.logFile + "/", logName);
	}

	private String getVersionName() {
		// init may not have run, so the version falls back to empty instead of throwing inside the
		// crash path.
		if (context == null) {
			return "";
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
