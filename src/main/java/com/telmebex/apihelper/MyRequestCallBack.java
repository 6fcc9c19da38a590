/*
 * Concrete, so it can be created directly. onSuccess does nothing, onFailure and onError log under
 * one tag, and subclasses override only the handlers they need.
 */
package com.telmebex.apihelper;

import com.telmebex.util.Logger;

/**
 * 网络请求回调。ApiHelper 在主线程调用：
 * onSuccess 收到解析后的结果（实体或原始 JSON 字符串，视请求而定），
 * onFailure 收到网络层失败的描述，onError 收到服务器返回的错误码（reterr，如 E_SESSION）。
 * 默认实现只记日志，子类按需覆盖。
 */
public class MyRequestCallBack<T> {

	private static final String TAG = "MyRequestCallBack";

	public void onSuccess(T result) {
	}

	public void onFailure(String msg) {
		Logger.error(TAG, "request failed: " + msg);
	}

	public void onError(String errorCode) {
		Logger.error(TAG, "server error: " + errorCode);
	}
}
