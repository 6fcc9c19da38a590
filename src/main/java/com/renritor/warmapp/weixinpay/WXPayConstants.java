/*
 * Holds the WeChat app id shared by ordering, signing and SDK registration.
 */
package com.renritor.warmapp.weixinpay;

public class WXPayConstants {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
