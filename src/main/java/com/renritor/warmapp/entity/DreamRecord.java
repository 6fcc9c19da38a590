/*
 * Groups a dream service with its order and payment, plus a share link, into one serializable
 * holder. Each part is set and read on its own, and no setter checks or links the others.
 */
package com.renritor.warmapp.entity;

import com.pelleria.lib.util.entity.payment.Payment;
import com.pelleria.lib.util.entity.payment.ServiceOrder;

import java.io.Serializable;

public class DreamRecord implements Serializable{
	/**
	 * Fixed stream version id; changing it stops previously serialized records from reading back.
	 */
	private static final long serialVersionUID = -7323512453156118998L;
	private DreamService dreamService;
	private ServiceOrder order;
	private Payment payment;
	private String shareUrl;
	public DreamService getDreamService() {
		return dreamService;
	}
	public void setDreamService(DreamService dreamService) {
		this.dreamService = dreamService;
	}
	public ServiceOrder getOrder() {
		return order;
	}
	public void setOrder(ServiceOrder order) {
		this.order = order;
	}
	public Payment getPayment() {
		return payment;
	}
	public void setPayment(Payment payment) {
		this.payment = payment;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
