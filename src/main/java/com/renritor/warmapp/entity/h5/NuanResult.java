/*
 * Single-field reply whose success string NuanApp.pay sets to "1" when the payment screen is
 * requested, otherwise "0".
 */
package com.renritor.warmapp.entity.h5;

/**
 * Reply returned to the H5 test page as JSON.
 */
public class NuanResult {
	private String success;

	public NuanResult() {
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}
}
