/*
 * Facade that an app drives from its own lifecycle callbacks. It holds the app credentials, a
 * persistent per-install UUID, the current session and title, and optionally one LiveStreamer for
 * broadcasting and one VideoPlayerController for watching. initStreamer or initPlayer has to run
 * first, because every lifecycle and live/watch method acts only on components that already exist.
 * Errors reach the app as integer codes through the OnErrorListener. Account calls go through
 * ApiHelper with callback wrappers that receive this instance. The report methods send usage
 * events tagged with the UUID, app key and session.
 */
package com.telmebex.yzbsdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.telmebex.apihelper.ApiConstant;
import com.telmebex.apihelper.ApiHelper;
import com.telmebex.util.Logger;
import com.telmebex.util.Preferences;

import java.util.UUID;

/**
 * Main YZBSdk class.
 */
public class YZBSdk {

	/**
	 * <p>Callback the caller must implement to receive responses
	 * for any connection related operations or failures
	 */
	public static abstract class ApiRequestCallBack<T> {
		public abstract void onSuccess(T data);

		public abstract void onFailure(String msg);

		public abstract void onError(String msg);
	}
	
	private static final String TAG = "YZBSdk";
	LiveStreamer mStreamer;
	private Context mContext;
	private String mAppKeyId;
	private String mAppKeySecret;
	private String mUUID;
	/**
	 * Returned by getVid and getUserNumber; mSession is overwritten by every live and watch start
	 * or stop call.
	 */
	String mVid;
	String mUserId;
	String mSession;
	private String mTitle;
	private IYZBSdk.OnInfoListener mOnInfoListener;
	private IYZBSdk.OnErrorListener mOnErrorListener;
	private VideoPlayerController mPlayer;
	
	/**
	 * These four listeners are created once per SDK and bound to it, so a streamer or player
	 * rebuilt by a later init call gets the same listener objects.
	 */
	private LiveListeners.InfoCallback mStreamerInfoListener = new StreamEventListener(this);
	private LiveListeners.ErrorCallback mStreamerErrorListener = new SdkErrorReporter(this);
	private PlayerListeners.InfoCallback mPlayerInfoListener = new StreamInfoListener(this);
	private PlayerListeners.ErrorCallback mPlayerErrorListener = new PlayerErrorListener(this);
	
	public YZBSdk(Context context) {
		this.mContext = context;
	}
	
	/**
	 * The keys are stored before getUUID runs, so its newuser report already carries the app key.
	 * On a fresh install two init reports go out, newuser and then registerapp.
	 */
	public void registerApp(String appKey, String appSecret) {
		this.mAppKeyId = appKey;
		this.mAppKeySecret = appSecret;
		mUUID = getUUID();
		reportInitInfo("registerapp", mUUID, mAppKeyId);
	}
	
	public void setOnInfoListener(IYZBSdk.OnInfoListener l) {
		this.mOnInfoListener = l;
	}
	
	public void setOnErrorListener(IYZBSdk.OnErrorListener l) {
		this.mOnErrorListener = l;
	}
	
	/**
	 * Must precede setCameraPreview, onCreate and liveStart, which otherwise skip the streamer.
	 */
	public void initStreamer() {
		mStreamer = new LiveStreamer();
		mStreamer.setContext(mContext);
		mStreamer.setErrorListener(mStreamerErrorListener);
		mStreamer.setInfoListener(mStreamerInfoListener);
	}
	
	public void initPlayer() {
		mPlayer = new VideoPlayerController();
		mPlayer.setContext(mContext);
		mPlayer.setCompletionListener(new PlayerCompletionListener(this));
		mPlayer.setPreparedListener(new PlayerPreparedHandler(this));
		mPlayer.setInfoListener(mPlayerInfoListener);
		mPlayer.setErrorListener(mPlayerErrorListener);
	}
	
	public void setCameraPreview(YZBCameraPreview preview) {
		if (mStreamer != null) {
			mStreamer.setPreview(preview);
		} else {
			Logger.i(TAG, "Streamer was null, please call initStreamer first.");
		}
	}
	
	public void setVideoView(YZBVideoView vv) {
		if (mPlayer != null) {
			mPlayer.setVideoView(vv);
		} else {
			Logger.i(TAG, "Player was null, please call initPlayer first.");
		}
	}
	
	/**
	 * Lifecycle mapping is not one-to-one: onPause stops the player, while onStop calls the
	 * streamer's onDestroy and only pauses the player.
	 */
	public void onCreate() {
		if (mStreamer != null) {
			mStreamer.initCamera();
		}
		
		if (mPlayer != null) {
			mPlayer.init();
		}
	}
	
	public void onStart() {
		if (mStreamer != null) {
			mStreamer.onStart();
		}
		
		if (mPlayer != null) {
			mPlayer.resume();
		}
	}
	
	public void onResume() {
		if (mStreamer != null) {
			mStreamer.resumeStreaming();
		}
		
		if (mPlayer != null) {
			mPlayer.resume();
		}
	}
	
	public void onPause() {
		if (mStreamer != null) {
			mStreamer.pauseStreaming();
		}
		
		if (mPlayer != null) {
			mPlayer.onStop();
		}
	}
	
	public void onStop() {
		if (mStreamer != null) {
			mStreamer.onDestroy();
		}
		
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}
	
	public void onDestroy() {
		if (mStreamer != null) {
			mStreamer.release();
		}
		
		if (mPlayer != null) {
			mPlayer.release();
		}
	}
	
	/**
	 * liveStart checks mTitle itself, but the streamer receives the title as extra data only if it
	 * already exists when this is called.
	 */
	public void setTitle(String title) {
		mTitle = title;
		if (mStreamer != null) {
			mStreamer.setExtraData(mTitle);
		}
	}
	
	/**
	 * The session is stored before the title check, so getSessionId returns the new id even when
	 * the start is refused with code 109 for a null or empty title.
	 */
	public void liveStart(String sessionId) {
		mSession = sessionId;
		if (TextUtils.isEmpty(mTitle)) {
			notifyError(109);
			return;
		}
		
		if (mStreamer != null) {
			mStreamer.startLive(mAppKeyId, mAppKeySecret, mSession);
		}
	}

	public void liveStop(String sessionId, String reason) {
		mSession = sessionId;
		if (mStreamer != null) {
			mStreamer.stopLive(mAppKeyId, mAppKeySecret, mSession, reason);
		}
	}
	
	public void switchCamera() {
		if (mStreamer != null) {
			mStreamer.attachPreview();
		}
	}
	
	public void switchFlashlight() {
		if (mStreamer != null) {
			mStreamer.flushStreamer();
		}
	}
	
	/**
	 * Writes a static field of ApiConstant, so the value is shared by every SDK instance in the
	 * process.
	 */
	public void setCountryCode(String code) {
		ApiConstant.VALUE_COUNTRY_CODE = code;
	}
	
	/**
	 * Checks run in order: missing key or secret gives code 8, then a null vid gives 202. An empty
	 * vid passes both checks. The watchstart report is sent only when a player exists, with the
	 * cdn argument left blank.
	 */
	public void watchStart(String sessionId, String vid) {
		mSession = sessionId;
		if (mAppKeyId == null || mAppKeySecret == null) {
			notifyError(8);
			return;
		}
		
		if (vid == null) {
			notifyError(202);
			return;
		}
		
		if (mPlayer != null) {
			mPlayer.startWatch(sessionId, mAppKeyId, mAppKeySecret, vid);
			reportWatchStart(vid, "");
		}
	}
	
	/**
	 * Unlike watchStart, there is no credential or vid check here.
	 */
	public void watchStop(String sessionId, String vid) {
		mSession = sessionId;
		if (mPlayer != null) {
			mPlayer.stopWatch(sessionId, mAppKeyId, mAppKeySecret, vid);
			reportWatchStop(vid);
		}
	}
	
	public String getSessionId() {
		return mSession;
	}
	
	public String getUserNumber() {
		return mUserId;
	}
	
	public String getVid() {
		return mVid;
	}
	
	//user login
	public void userLogin(String userName, String pwd, ApiRequestCallBack<String> cb) {
		// Only an empty secret is checked. In that case code 8 goes to the error listener, not to
		// cb, so cb is never invoked.
		if (TextUtils.isEmpty(mAppKeySecret)) {
			notifyError(8);
			return;
		}

		ApiHelper.getInstance(mContext).sdkUserLogin(mAppKeyId, mAppKeySecret,
				userName, pwd, new LoginCallback(YZBSdk.this, cb));
	}
	
	//user logout
	public void userLogout(String uid, ApiRequestCallBack<String> cb) {
		// No credential check here, unlike the other account calls.
		ApiHelper.getInstance(mContext).sdkUserLogout(uid, mAppKeyId, mAppKeySecret, new LogoutCallback(YZBSdk.this, cb));
	}
	
	//SmsVerify
	public void verifySms(String phoneNo, String smsCode, ApiRequestCallBack<String> cb) {
		if (TextUtils.isEmpty(mAppKeySecret)) {
			notifyError(8);
			return;
		}

		ApiHelper.getInstance(mContext).sdkSmsVerify(mAppKeyId,
				mAppKeySecret, phoneNo, smsCode, "phone", new ApiResultCallback(YZBSdk.this, cb));
	}
	
	//Request SmsCode
	public void requestSms(String phoneNo, ApiRequestCallBack<String> cb) {
		if (TextUtils.isEmpty(mAppKeySecret)) {
			notifyError(8);
			return;
		}

		ApiHelper.getInstance(mContext).sdkSmsSend(
				mAppKeyId, mAppKeySecret,
				phoneNo, 0, new SmsSendCallback(YZBSdk.this, cb));
	}

	//register
	public void register(String userNumber, String pwd, ApiRequestCallBack<String> cb) {
		if (TextUtils.isEmpty(mAppKeySecret)) {
			notifyError(8);
			return;
		}

		ApiHelper.getInstance(mContext).sdkRegister(mAppKeyId, mAppKeySecret,
				userNumber, pwd, new RegisterCallback(YZBSdk.this, cb));
	}
	
	/**
	 * Both notify methods drop the code silently when no listener is set.
	 */
	final void notifyInfo(int code) {
		if (mOnInfoListener != null) {
			mOnInfoListener.onInfo(code);
		}
	}
	
	final void notifyError(int code) {
		if (mOnErrorListener != null) {
			mOnErrorListener.onError(code);
		}
	}
	
	/**
	 * Returns the UUID stored under key uuid in preferences. When nothing is stored, or the stored
	 * value is empty, it generates a random UUID, stores it and reports a newuser event, so later
	 * launches reuse the same id.
	 */
	private String getUUID() {
        String uuid = Preferences.getInstance(mContext).getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            Preferences.getInstance(mContext).putString("uuid", uuid);
            reportInitInfo("newuser", uuid, mAppKeyId);
        }
        
        return uuid;
    }
	
	private void reportInitInfo(String action, String puckey, String appkey) {
		ApiHelper.getInstance(mContext).reportInitInfo(action, puckey, appkey,
				new InitInfoCallback(YZBSdk.this));
	}
	
	/**
	 * Each size is formatted as width x height, for example 1280 and 720 give 1280x720.
	 */
	final void reportLiveStart(String title, String cameraId, int rfWidth, int rfHeight, int ffWidth, int ffHeight) {
		String rfSize = String.format("%dx%d", rfWidth, rfHeight);
		String ffSize = String.format("%dx%d", ffWidth, ffHeight);
		ApiHelper.getInstance(mContext).reportLiveMsg(mUUID, mAppKeyId, mSession, "livestart", title,
				Build.VERSION.RELEASE, cameraId, rfSize, ffSize, new LiveStartReportCallback(YZBSdk.this));
	}
	
	/**
	 * Sends mVid and mSession as they are when this is called.
	 */
	final void reportLiveStop() {
		ApiHelper.getInstance(mContext).reportLiveStop(mUUID, mAppKeyId, mSession, "livestop", mVid,
				"normal", new LiveStopReportCallback(YZBSdk.this));
	}
	
	final void reportError(String msg) {
		ApiHelper.getInstance(mContext).reportError(mUUID, mAppKeyId, mSession, "errorreport",
				mVid, msg, new ErrorReportCallback(YZBSdk.this));
	}
	
	/**
	 * The parameter mVid shadows the field, so the report carries the vid passed to watchStart,
	 * not the stored field.
	 */
	private void reportWatchStart(String mVid, String cdn) {
		ApiHelper.getInstance(mContext).reportWatchStart(mUUID, mAppKeyId, mSession, "watchstart",
				mVid, Build.VERSION.RELEASE, cdn, new WatchStartReportCallback(YZBSdk.this));
	}
	
	private void reportWatchStop(String mVid) {
		ApiHelper.getInstance(mContext).reportWatchStop(mUUID, mAppKeyId, mSession, "watchstop",
				mVid, "normal", new WatchStopReportCallback(YZBSdk.this));
	}	
}
