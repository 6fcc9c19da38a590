/*
 * Static helpers for writing bytes and for producing MD5 digests as 32-character lowercase hex.
 * hashBytes and hashFile share newMd5 and toHex, so a block and a whole file are hashed in the
 * same format.
 */
package com.telmebex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具：写文件，计算数据块和文件的 MD5（小写十六进制）。
 */
public class FileHelper {

	private static final String TAG = "FileHelper";

	/**
	 * Replaces the file at path with data. A failed write is only logged.
	 */
	public static void writeBytes(byte[] data, String path) {
		FileOutputStream out = null;
		try {
			// Replaces an existing file's contents; a missing parent directory makes this throw,
			// and nothing is written.
			out = new FileOutputStream(path);
			out.write(data);
		} catch (IOException e) {
			Logger.error(TAG, "failed to write " + path + ": " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String hashBytes(byte[] data) {
		// A new digest per call, because MessageDigest keeps state and is not thread-safe.
		MessageDigest md5 = newMd5();
		md5.update(data);
		return toHex(md5.digest());
	}

	/**
	 * Returns null when the file cannot be read.
	 */
	public static String hashFile(File file) {
		MessageDigest md5 = newMd5();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Reads in 8 KiB pieces so a large file is never held in memory all at once.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md5.update(buf, 0, n);
			}
			return toHex(md5.digest());
		} catch (IOException e) {
			Logger.error(TAG, "failed to hash " + file + ": " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static MessageDigest newMd5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// b & 0xff makes the byte unsigned, so byte -1 prints as ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
