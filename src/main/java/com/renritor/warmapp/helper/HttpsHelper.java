/*
 * Holds one compile-time switch and exposes it through a static getter, so editing the constant is
 * the only way to change the result.
 */
package com.renritor.warmapp.helper;

/**
 * https相关设置，WebClient.checkHttps使用
 */
public class HttpsHelper {

	/**
	 * Whether the TrustManager in WebClient.checkHttps also checks that every certificate in the
	 * server chain is inside its validity period. The chain itself is always handed to the system
	 * trust manager afterwards, whatever this returns.
	 */
	private static final boolean CHECK_CERT_VALIDITY = true;

	/**
	 * 是否校验服务器证书有效期
	 *
	 * @return true 校验（默认）
	 */
	public static boolean checkHttpsClient() {
		return CHECK_CERT_VALIDITY;
	}
}
