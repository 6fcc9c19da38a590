/*
 * Holds a service code with its price and sale price as strings and an int limitation.
 */
package com.renritor.warmapp.entity;

public class ServiceAds {
	private String code;
	/**
	 * Prices are strings, so parse them before comparing: compared as text, "10" sorts before "9".
	 */
	private String price;
	private String salePrice;
	private int limitation;

	public ServiceAds() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public int getLimitation() {
		return limitation;
	}

	public void setLimitation(int limitation) {
		this.limitation = limitation;
	}
}
