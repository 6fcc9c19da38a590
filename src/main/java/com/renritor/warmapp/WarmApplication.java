/*
 * Sets up process-wide state when the app process starts. onCreate fills the public static fields
 * (preference stores, web interface, database manager, init helper) that activities read directly.
 * It then starts image loading, crash handling, the three messaging and voice helpers, push
 * notifications and the share platform keys. The statics are null until onCreate has run, so any
 * class that reads them relies on the process having started through this class. copyFile is a
 * standalone byte-copy helper.
 */
package com.renritor.warmapp;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.common.WebInterface;
import com.renritor.warmapp.db.DBManager;
import com.renritor.warmapp.entity.Gift;
import com.renritor.warmapp.handler.CrashHandler;
import com.renritor.warmapp.helper.AgoraVoiceHelper;
import com.renritor.warmapp.helper.ApplicationInitHelper;
import com.renritor.warmapp.helper.NuanImHelper;
import com.renritor.warmapp.helper.WarmImHelper;
import com.renritor.warmapp.util.FileUtils;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class WarmApplication extends MultiDexApplication {
	public static List<Gift> giftList;
	/**
	 * spf1 through initHelper are assigned in onCreate and then read statically elsewhere;
	 * ChangePhotoActivity1, for example, reads spf1 and webInterface without any Context of its
	 * own.
	 */
	public static SharedPreferences spf1;
	public static SharedPreferences imMsgSpf;
	public static WebInterface webInterface;
	public static WarmApplication applicationContext;
	public static DBManager dbManager;
	public static ApplicationInitHelper initHelper;

	private NuanImHelper nuanImHelper;
	private AgoraVoiceHelper voiceHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context of this process is this instance, so the cast holds; keeping it
		// in a static lets callers without a Context reach one.
		applicationContext = (WarmApplication) getApplicationContext();
		// The preference stores, web interface and database manager are assigned before any helper
		// below is created or initialized.
		spf1 = FileUtils.createSharedPreferences(Constant.sharedPF1);
		imMsgSpf = FileUtils.createSharedPreferences(Constant.imMsgSpf);
		webInterface = new WebImplement(getApplicationContext());
		dbManager = new DBManager(this);
		initUMShare();

		initHelper = new ApplicationInitHelper(applicationContext);
		nuanImHelper = NuanImHelper.getInstance();
		voiceHelper = AgoraVoiceHelper.getInstance();

		initHelper.getLiveGiftList();
		initHelper.initImageLoader();
		// The crash handler is registered with the application context, so it outlives any single
		// activity.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(applicationContext);
		WarmImHelper.getInstance().initWarmIm();
		nuanImHelper.initIm(applicationContext);
		voiceHelper.initTencentIm(applicationContext);
		// The push SDK is initialized first; the custom builder set as default afterwards then
		// shapes its notifications with jpush_layout and the given image, title and content view
		// ids.
		JPushInterface.init(this); // 初始化sdk
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
				applicationContext, R.layout.jpush_layout,
				R.id.notification_img, R.id.title, R.id.content);
		builder.statusBarDrawable = R.drawable.jpush_notification_icon;
		builder.layoutIconDrawable = R.drawable.icon;
		JPushInterface.setDefaultPushNotificationBuilder(builder);
		if (Build.VERSION.SDK_INT >= 24) {
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}
	}

	/**
	 * 复制单个文件
	 *
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf.txt
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf.txt
	 */
	public void copyFile(String oldPath, String newPath) {
		// A missing source makes the call a no-op. Any exception is logged through WLOG and
		// swallowed, so the caller gets no signal of failure and the target may be partly written.
		try {
			int bytesum = 0; // 已复制的总字节数
			int byteread = 0; // 读取的字节数
			InputStream inStream = null;
			FileOutputStream fs = null;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				inStream = new FileInputStream(oldPath); // 读入原文件
				fs = new FileOutputStream(newPath);
				// The copy runs in 1444-byte chunks. A 3000-byte file reads as 1444, 1444 and 112,
				// with bytesum printing 1444, 2888 and 3000, and the loop ends when read returns
				// -1.
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread;
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			WLOG.d("复制单个文件操作出错" + e.getMessage());
			e.printStackTrace();

		}
	}

	/**
	 * Registers the WeChat, QQ and Sina Weibo app credentials from Constant with Umeng's
	 * PlatformConfig, so the share dialogs can use those platforms.
	 */
	private void initUMShare() {
		// 设置微信内容
		PlatformConfig.setWeixin(Constant.appID, Constant.appSecret);
		// 设置QQ内容
		PlatformConfig.setQQZone(Constant.QQAppID, Constant.QQAppKey);
		// 设置新浪微博的appKey和appSecret
		PlatformConfig.setSinaWeibo(Constant.sinaAppKey,
				Constant.sinaAppSecret, Constant.sinaRedirectUrl);
	}

}
