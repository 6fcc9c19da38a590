package com.telmebex.yzbsdk;

/**
 * Error codes of YZBUpload, in the same 100xx range as the upload failures.
 */
public class YzbErrorManager {
	/**
	 * The values skip 10002, which has no name in this class.
	 */
	public static final int NETWORK_ERROR = 10001;
	public static final int JSON_PARSE_ERROR = 10003;
	public static final int PARAM_INVALIDATE = 10004;
}
