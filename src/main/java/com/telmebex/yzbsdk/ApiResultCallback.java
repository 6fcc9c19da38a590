/*
 * Parses a server response for YZBSdk and reports the outcome as SDK codes. A non-empty body whose
 * result value is "ok" is passed to the caller's ApiRequestCallBack. The nested result info is
 * then checked for "registered" and "conflicted" flags, and each flag set to 1 raises info code 2.
 * Network failures raise error 6, and server errors or an empty body raise error 4.
 */
package com.telmebex.yzbsdk;

import android.text.TextUtils;

import com.telmebex.apihelper.JsonParserUtil;
import com.telmebex.apihelper.MyRequestCallBack;

import org.json.JSONObject;

/**
 * 注册回调
 */

class ApiResultCallback extends MyRequestCallBack 
{
	final YZBSdk sdk;
	final YZBSdk.ApiRequestCallBack callback;

	ApiResultCallback(YZBSdk sdk, YZBSdk.ApiRequestCallBack returnCallback)
	{
		super();
		this.sdk = sdk;
		this.callback = returnCallback;
	}

	@Override
	public void onSuccess(Object result)
	{
		// The request layer delivers the raw response text here, so the cast expects a String
		// body.
		this.handleApiResult((String)result);
	}

	@Override
	public void onFailure(String exception)
	{
		this.sdk.notifyError(6);
	}

	@Override
	public void onError(String errorCode)
	{
		super.onError(errorCode);
		this.sdk.notifyError(4);
	}

	public void handleApiResult(String result)
	{
		String resultInfo;
		JSONObject jsonObject;
		if(!TextUtils.isEmpty(result))
		{
			jsonObject = JsonParserUtil.getJsonObject(result);
			// The comparison ignores case, so "OK" also counts; the parsing below runs whether or
			// not this matched.
			if(JsonParserUtil.getResultValue(jsonObject).equalsIgnoreCase("ok"))
			{
				this.callback.onSuccess(result);
			}

			resultInfo = JsonParserUtil.getResultInfo(JsonParserUtil.getJsonObject(result));
			if(!TextUtils.isEmpty(resultInfo))
			{
				// The result info is itself a JSON string and is parsed a second time; with
				// {"registered":1,"conflicted":1}, info code 2 is sent twice.
				JSONObject resultInfoJSONObj = JsonParserUtil.getJsonObject(resultInfo);
				if(1 == JsonParserUtil.getInt(resultInfoJSONObj, "registered"))
				{
					this.sdk.notifyInfo(2);
				}
				else
				{
					JsonParserUtil.getInt(JsonParserUtil.getJsonObject(resultInfo), "registered");
				}

                if(1 == JsonParserUtil.getInt(resultInfoJSONObj, "conflicted"))
                {
                    this.sdk.notifyInfo(2);
                }
                else
                {
                    JsonParserUtil.getInt(JsonParserUtil.getJsonObject(resultInfo), "conflicted");
                }
			}
		}
		else
		{
			this.sdk.notifyError(4);
		}
	}
}
