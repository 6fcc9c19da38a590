/*
 * Serializable bean for one priced service offer: code, title, slogan, communication mode, the
 * regular and voluntary-offer prices, the voluntary places left and the face-to-face site. There
 * is no logic here. Each value is stored and read back exactly as set, and prices stay strings, so
 * nothing in this class parses or checks them.
 */
package com.renritor.warmapp.entity;

import java.io.Serializable;

public class ServicePrice implements Serializable {
	/**
	 * A fixed UID keeps serialized instances readable across builds; changing it makes
	 * deserialization of older data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -1781467712345519093L;

	private String serviceCode;
	private String serviceTitle;
	private String serviceSlogan;
	// voice, im, mix or f2f
	private String commMode;
	private String price;
	// price while the voluntary (free clinic) offer applies
	private String salePrice;
	/**
	 * Int flag rather than boolean; an instance that never calls the setter reads 0.
	 */
	private int isVoluntary;
	/**
	 * No lower bound is enforced, so nothing stops a negative count from being stored.
	 */
	private int availableVolCount;
	// face-to-face address
	private String site;

	public ServicePrice() {
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getServiceTitle() {
		return serviceTitle;
	}

	public void setServiceTitle(String serviceTitle) {
		this.serviceTitle = serviceTitle;
	}

	public String getServiceSlogan() {
		return serviceSlogan;
	}

	public void setServiceSlogan(String serviceSlogan) {
		this.serviceSlogan = serviceSlogan;
	}

	public String getCommMode() {
		return commMode;
	}

	public void setCommMode(String commMode) {
		this.commMode = commMode;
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

	public int getIsVoluntary() {
		return isVoluntary;
	}

	public void setIsVoluntary(int isVoluntary) {
		this.isVoluntary = isVoluntary;
	}

	public int getAvailableVolCount() {
		return availableVolCount;
	}

	public void setAvailableVolCount(int availableVolCount) {
		this.availableVolCount = availableVolCount;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}
}
