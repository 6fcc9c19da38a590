/*
 * Adds nothing to ApiResultCallback beyond passing on both constructor arguments.
 */
package com.telmebex.yzbsdk;

/**
 * 发送短信验证码回调：结果处理与 ApiResultCallback 相同。
 */
class SmsSendCallback extends ApiResultCallback
{
	SmsSendCallback(YZBSdk sdk, YZBSdk.ApiRequestCallBack returnCallback)
	{
		super(sdk, returnCallback);
	}
}
