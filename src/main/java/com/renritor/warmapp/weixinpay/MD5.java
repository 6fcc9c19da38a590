/*
 * Hashes a byte array with MD5 and renders the 16 digest bytes as 32 lower-case hex characters,
 * high nibble first.
 */
package com.renritor.warmapp.weixinpay;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
			'd', 'e', 'f' };

	private MD5() {
	}

	/**
	 * MD5 of the bytes as 32 lower-case hex characters, or null when MD5 is not available.
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md = digest.digest(buffer);
			char[] str = new char[md.length * 2];
			int k = 0;
			for (byte b : md) {
				// The byte is sign-extended when it is shifted, so the mask keeps only the high
				// nibble; a byte of -1 gives 'f','f'.
				str[k++] = HEX_DIGITS[(b >>> 4) & 0x0f];
				str[k++] = HEX_DIGITS[b & 0x0f];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
