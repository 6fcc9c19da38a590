/*
 * Holds the order id, merchant and sign returned when a JD order is created; it only stores them
 * and verifies nothing, the sign included.
 */
package com.renritor.warmapp.entity.jdpay;

public class JDCreateOrderResponse {
	private String orderId;
	private String merchant;
	private String sign;

	public JDCreateOrderResponse() {
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
