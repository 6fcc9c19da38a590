/*
 * Mutable holder for both halves of a WeChat payment: the order request and the signing values
 * that come back. Every field is a plain string, so amounts, timestamps and ids keep whatever
 * format the setter was given. Nothing here builds, signs or validates, so the caller must fill
 * and interpret each group in turn.
 */
package com.renritor.warmapp.entity;

/**
 * WeChat pay request/reply. The first group is sent to unifiedorder, the second to paysign.
 */
public class WecOrderAndPay {
	private String appid;
	private String body;
	/**
	 * A separate field from noncestr below; the two names differ only in letter case and never
	 * share a value here.
	 */
	private String nonceStr;
	private String notifyUrl;
	private String outTradeNo;
	private String spbillCreateIp;
	// in fen
	private String totalFee;
	private String tradeType;
	// unifiedorder reply (XML)
	private String result;
	private String prepayid;
	/**
	 * Belongs to the reply group; the class never copies nonceStr into it.
	 */
	private String noncestr;
	/**
	 * Stored as text, so no unit or format is checked.
	 */
	private String timestamp;
	private String partnerid;
	/**
	 * Held as given; nothing in this class computes or verifies it.
	 */
	private String sign;

	public WecOrderAndPay() {
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getSpbillCreateIp() {
		return spbillCreateIp;
	}

	public void setSpbillCreateIp(String spbillCreateIp) {
		this.spbillCreateIp = spbillCreateIp;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getTradeType() {
		return tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
