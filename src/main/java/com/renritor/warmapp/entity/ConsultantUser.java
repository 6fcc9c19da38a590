/*
 * Bundles the user, consultant profile, price and available-day lists, ongoing services and an
 * optional expert record for one listed consultant. Only setExpert does more than store its
 * argument: it may build a minimal Consultant from the expert. The order of setter calls therefore
 * matters: calling setConsultant after setExpert replaces the derived consultant, while calling
 * setExpert after setConsultant leaves the existing one untouched.
 */
package com.renritor.warmapp.entity;

import com.pelleria.lib.util.entity.consultant.Consultant;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.lib.util.entity.user.User;
import com.renritor.warmapp.entity.httpEntity.ConsultantExpert;
import java.io.Serializable;
import java.util.List;

/**
 * A consultant as listed: the user, the consultant profile, prices, available days and ongoing
 * services. The expert list fills only expert.
 */
public class ConsultantUser implements Serializable {
	private static final long serialVersionUID = -3470339862722384467L;

	private User user;
	private Consultant consultant;
	private List<ConsAvailableDay> availableDay;
	private List<ServicePrice> servicePrice;
	private List<ConsultingService> ongoingService;
	private ConsultantExpert expert;

	public ConsultantUser() {
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Consultant getConsultant() {
		return consultant;
	}

	public void setConsultant(Consultant consultant) {
		this.consultant = consultant;
	}

	public List<ConsAvailableDay> getAvailableDay() {
		return availableDay;
	}

	public void setAvailableDay(List<ConsAvailableDay> availableDay) {
		this.availableDay = availableDay;
	}

	public List<ServicePrice> getServicePrice() {
		return servicePrice;
	}

	public void setServicePrice(List<ServicePrice> servicePrice) {
		this.servicePrice = servicePrice;
	}

	public List<ConsultingService> getOngoingService() {
		return ongoingService;
	}

	public void setOngoingService(List<ConsultingService> ongoingService) {
		this.ongoingService = ongoingService;
	}

	public ConsultantExpert getExpert() {
		return expert;
	}

	/**
	 * Stores the expert and, when no consultant is set yet, derives one with isExpert 1 and the
	 * expert's username and name. A null expert only clears the field, and an already set
	 * consultant is never changed.
	 */
	public void setExpert(ConsultantExpert expert) {
		this.expert = expert;
		// the list adapters draw a row as an expert when its consultant is marked one
		if (expert != null && consultant == null) {
			consultant = new Consultant();
			consultant.setIsExpert(1);
			consultant.setUsername(expert.getUsername());
			consultant.setName(expert.getName());
		}
	}
}
