/*
 * Parses the semicolon-separated key={value} string from a payment call into resultStatus, result
 * and memo, searching for each key separately so the parts may come in any order.
 */
package com.renritor.warmapp.zhifubaopay;

import java.util.regex.Pattern;

/**
 * The string Alipay's PayTask.pay returns, of the form
 * resultStatus={9000};memo={...};result={...}, split into its three parts.
 * A part that is missing reads as null.
 */
public class PayResult {

	private static final Pattern NEXT_PART = Pattern.compile("^\\w+=\\{");

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		// Null or empty input leaves all three fields null.
		if (rawResult == null || rawResult.length() == 0) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
		memo = getValue(rawResult, "memo");
	}

	/**
	 * The value of key={value}. A part starts the string or follows a ';'. Its value runs to the
	 * "};" that begins the next part, or to the last '}', so braces and ';' inside the value (the
	 * result is a query string or JSON) are kept.
	 */
	private static String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		// Skips a match that does not start the string or follow ';', e.g. "memo={" inside a
		// result value.
		while (start > 0 && content.charAt(start - 1) != ';') {
			start = content.indexOf(prefix, start + 1);
		}
		if (start < 0) {
			return null;
		}
		int begin = start + prefix.length();
		int end = content.indexOf("};", begin);
		// A "};" ends the value only if a key={ follows at once; in "result={a};b};memo={x}" the
		// first one is passed over and the value is "a};b".
		while (end >= 0 && !NEXT_PART.matcher(content.substring(end + 2)).find()) {
			end = content.indexOf("};", end + 1);
		}
		if (end < 0) {
			// For the last part, the value ends at the final '}' of the string.
			end = content.lastIndexOf('}');
		}
		// Covers a final '}' that comes before the value, as in an unclosed "memo={", which gives
		// null.
		if (end < begin) {
			return null;
		}
		return content.substring(begin, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
