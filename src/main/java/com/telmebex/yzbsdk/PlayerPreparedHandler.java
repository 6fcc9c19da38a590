/*
 * Holds only sdk; every prepared event becomes exactly one notifyInfo call.
 */
package com.telmebex.yzbsdk;

/**
 * 播放器准备完成，转成 SDK 信息码 201。
 */
class PlayerPreparedHandler implements PlayerListeners.PreparedCallback
{
	final YZBSdk sdk;

	PlayerPreparedHandler(YZBSdk sdk)
	{
		this.sdk = sdk;
	}

	@Override
	public void onPrepared()
	{
		this.sdk.notifyInfo(201);
	}
}
