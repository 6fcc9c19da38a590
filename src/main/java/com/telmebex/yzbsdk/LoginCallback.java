/*
 * Parses twice: first the outer envelope, then its retinfo text as a second JSON object. Each
 * JsonParserUtil step tolerates null, so any missing or malformed level ends in an empty session
 * id.
 */
package com.telmebex.yzbsdk;

import android.text.TextUtils;

import com.telmebex.apihelper.ApiConstant;
import com.telmebex.apihelper.JsonParserUtil;

import org.json.JSONObject;

/**
 * 登录回调：把 retinfo 里的 sessionid 交给调用者，并记在 SDK 上。
 */
class LoginCallback extends ApiResultCallback
{
	LoginCallback(YZBSdk sdk, YZBSdk.ApiRequestCallBack returnCallback)
	{
		super(sdk, returnCallback);
	}

	/**
	 * A reply without a session id is reported like an empty reply, as error 4.
	 */
	@Override
	public void handleApiResult(String result)
	{
		JSONObject info = JsonParserUtil.getJsonObject(
				JsonParserUtil.getResultInfo(JsonParserUtil.getJsonObject(result)));
		String sessionId = JsonParserUtil.getString(info, ApiConstant.VALUE_SESSION_ID);
		if(TextUtils.isEmpty(sessionId))
		{
			this.sdk.notifyError(4);
			return;
		}

		// The SDK fields are set before the caller is told, so its callback already sees the new
		// session.
		this.sdk.mSession = sessionId;
		this.sdk.mUserId = JsonParserUtil.getString(info, "name");
		this.callback.onSuccess(sessionId);
	}
}
