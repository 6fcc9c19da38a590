/*
 * Holds a JD payment's status and error code as raw strings; what their values mean is left to
 * callers.
 */
package com.renritor.warmapp.entity.jdpay;

public class JDResult {
	private String payStatus;
	private String errorCode;

	public JDResult() {
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
