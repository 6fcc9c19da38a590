/*
 * Like the other report callbacks: it has only inherited handlers, and sdk is stored without use.
 */
package com.telmebex.yzbsdk;

import com.telmebex.apihelper.MyRequestCallBack;

/**
 * 统计上报（livestop）回调。上报结果不影响 SDK 状态，失败只由基类记日志。
 */
class LiveStopReportCallback extends MyRequestCallBack
{
	final YZBSdk sdk;

	LiveStopReportCallback(YZBSdk sdk)
	{
		super();
		this.sdk = sdk;
	}
}
