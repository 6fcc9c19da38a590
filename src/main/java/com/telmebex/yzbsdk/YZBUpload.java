/*
 * Runs a file upload in two server steps. First, init obtains an upload session id and host for a
 * uid. Then upload registers the file's size and name with that host and starts a FileUploadTask
 * that performs the transfer. The steps share state through fields, so registerApp and a
 * successful init must come before upload. Failures before the task exists are reported with the
 * placeholder initTask and a numeric code. Status queries and cancellation later go through the
 * stored task.
 */
package com.telmebex.yzbsdk;

import android.content.Context;
import android.text.TextUtils;

import com.telmebex.apihelper.ApiHelper;
import com.telmebex.apihelper.JsonParserUtil;
import com.telmebex.apihelper.MyRequestCallBack;
import com.telmebex.upload.FileUploadTask;
import com.telmebex.upload.UploadConstants;
import com.telmebex.util.Logger;

import org.json.JSONObject;

import java.io.File;

public class YZBUpload {
	private static final String TAG = YZBUpload.class.getSimpleName();
	/**
	 * Singleton that keeps the Context from its first getInstance call; Contexts passed later are
	 * ignored.
	 */
	private static YZBUpload mInstance;
	Context mContext;
	String mAppKeyId;
	String mAppKeySecret;
	String mSessionId;
	String mUploadHost;
	File mUploadFile;
	private String mUid;
	private String mTaskId;
	/**
	 * Used unless the server's upload init reply gives a positive max_block_size.
	 */
	int mPartSize = UploadConstants.DEFAULT_BLOCK_SIZE;
	
	FileUploadTask mService = null;
	
	private YZBUpload(Context context) {
		this.mContext = context;
	}
	
	public static YZBUpload getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new YZBUpload(context);
		}
		
		return mInstance;
	}
	
	public void registerApp(String appKey, String appSecret) {
		this.mAppKeyId = appKey;
		this.mAppKeySecret = appSecret;
	}
	
	/**
	 * Success requires both upload_sid and upload_host in the result data. An empty reply, or a
	 * reply missing either value, fails with JSON_PARSE_ERROR.
	 */
	public void init(String puckId, final IYZBUpload.InitListener l) {
		this.mUid = puckId; 
		ApiHelper.getInstance(mContext).sdkGetUploadUrl(mAppKeyId, mAppKeySecret, mUid,
				new MyRequestCallBack<String>() {

			@Override
			public void onSuccess(String responseInfo) {
				if (!TextUtils.isEmpty(responseInfo)) {
					JSONObject result = JsonParserUtil.getJsonObject(responseInfo);
					JSONObject data = JsonParserUtil.getJsonObject(JsonParserUtil.getResultInfo(result));
					mSessionId = JsonParserUtil.getString(data, "upload_sid");
					mUploadHost = JsonParserUtil.getString(data, "upload_host");
					
					if (!TextUtils.isEmpty(mUploadHost) && !TextUtils.isEmpty(mSessionId)) {
						l.onSuccess(mSessionId);
					} else {
						l.onFiled(YzbErrorManager.JSON_PARSE_ERROR);
					}
				} else {
					l.onFiled(YzbErrorManager.JSON_PARSE_ERROR);
				}
			}
			
			@Override
			public void onFailure(String error) {
				l.onFiled(YzbErrorManager.NETWORK_ERROR);
			}
			
			@Override
			public void onError(String error) {
				// The listener is told first, then the base class handling runs.
				l.onFiled(YzbErrorManager.PARAM_INVALIDATE);
				super.onError(error);
			}
		});
	}
	
	public void upload(String receivedFile, final IYZBUpload.UploadListener l) {
		// Fails with 10006 until init has stored both a session id and a host.
		if (TextUtils.isEmpty(mSessionId) || TextUtils.isEmpty(mUploadHost)) {
			l.onUploadFailed(initTask, 10006);
			return;
		}
		final File uploadFile = new File(receivedFile);
		// Assigned before the check, so the field holds the path even when it is missing or is a
		// directory (code 10007).
		mUploadFile = uploadFile;
		if (!mUploadFile.exists() || !mUploadFile.isFile()) {
			l.onUploadFailed(initTask, 10007);
			return;
		}	
		
		long length = mUploadFile.length();
		
		ApiHelper.getInstance(mContext).uploadInit(mUploadHost, 
				mSessionId, length, mUploadFile.getName(), new MyRequestCallBack<String>(){
					@Override
					public void onSuccess(String data) {
						if (!TextUtils.isEmpty(data)) {
							JSONObject result = JsonParserUtil.getJsonObject(data);
							JSONObject obj = JsonParserUtil.getJsonObject(JsonParserUtil.getResultInfo(result));
							// A missing or non-positive max_block_size keeps the current
							// mPartSize, which may be a size left from an earlier upload rather
							// than the default.
							int i = JsonParserUtil.getInt(obj, "max_block_size");
							if(i > 0)
								mPartSize = i;
							
							// Each successful reply replaces mService, so getPublishStatus and
							// cancelUpload act on the most recent task only.
							mService = new FileUploadTask(uploadFile,
		            				mSessionId, mUploadHost, mPartSize, mContext);
	
				            mService.setUploadListener(l);
				            mService.setPublishParams(mAppKeyId, mAppKeySecret); 	
							mService.start();
						} else {
							l.onUploadFailed(initTask, 10006);
						}
					}

			@Override
			public void onFailure(String error) {
				// A network failure at this step is reported as 10001, and an error at this step
				// as 10004.
				l.onUploadFailed(initTask, 10001);
			}
			
			@Override
			public void onError(String error) {
				l.onUploadFailed(initTask, 10004);
				super.onError(error);
			}
					
		});
	}
	
	// placeholder task reported with failures that happen before an upload task exists
	UploadTask initTask = new UploadTask() {
		
		// Every getter returns null or zero, so listeners get no vid or task id with these
		// failures.
		@Override
		public String getVid() {
			return null;
		}
		
		@Override
		public long getTotalSize() {
			return 0;
		}
		
		@Override
		public String getThumbUrl() {
			return null;
		}
		
		@Override
		public String getTaskId() {
			return null;
		}
		
		@Override
		public int getUploadProgress() {
			return 0;
		}
		
		@Override
		public long getCurrent() {
			return 0;
		}

		@Override
		public int getPublishProgress() {
			return 0;
		}
		
	};
	
	public int getPublishStatus(String taskId) {
		if (mService != null) {
			return mService.getTaskStatus(taskId);
		}
		// Returned when no upload task has been started yet.
		return -1;
	}

	/**
	 * sid must be non-null because equals is called on it. Cancelling happens only when sid
	 * matches the current session and the task is still uploading; otherwise the request is just
	 * logged.
	 */
	public void cancelUpload(String sid) {
		if (!sid.equals(mSessionId)
				|| mService == null || !mService.isUploading()) {
			Logger.d(TAG, "can not cancel upload, sid=" + sid);
			return;
		}
		mService.cancel();
	}
}
