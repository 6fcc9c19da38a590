/*
 * Only forwards its arguments to ApiResultCallback and overrides nothing.
 */
package com.telmebex.yzbsdk;

/**
 * 注册回调：结果处理与 ApiResultCallback 相同。
 */
class RegisterCallback extends ApiResultCallback
{
	RegisterCallback(YZBSdk sdk, YZBSdk.ApiRequestCallBack returnCallback)
	{
		super(sdk, returnCallback);
	}
}
