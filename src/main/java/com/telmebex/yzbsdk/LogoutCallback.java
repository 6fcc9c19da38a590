/*
 * Only passes both arguments to ApiResultCallback; nothing is overridden.
 */
package com.telmebex.yzbsdk;

/**
 * 注销回调：结果处理与 ApiResultCallback 相同。
 */
class LogoutCallback extends ApiResultCallback
{
	LogoutCallback(YZBSdk sdk, YZBSdk.ApiRequestCallBack returnCallback)
	{
		super(sdk, returnCallback);
	}
}
