/*
 * Bean for the order fields of a JD payment: notify address, trade number and name, amount and
 * order type. All are strings and none is checked.
 */
package com.renritor.warmapp.entity.jdpay;

public class JDBasePayOrderInfo {
	private String notifyUrl;
	/**
	 * Stored as given; this class does not enforce that trade numbers are unique.
	 */
	private String tradeNum;
	private String tradeName;
	// in fen
	private String amount;
	private String orderType;

	public JDBasePayOrderInfo() {
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getTradeNum() {
		return tradeNum;
	}

	public void setTradeNum(String tradeNum) {
		this.tradeNum = tradeNum;
	}

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
}
