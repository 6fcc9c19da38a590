/*
 * Bundles what one consultation view needs: the consulting service, its order and its payment,
 * plus the current user's name and whether that user is the service's consultant. The fields are
 * independent references, and nothing ties the order or payment to the service. A caller that
 * fills them must keep them matching, and any of them may be null.
 */
package com.pelleria.lib.util.entity.consultant;

import com.pelleria.lib.util.entity.payment.ServiceOrder;
import com.pelleria.lib.util.entity.payment.Payment;
import java.io.Serializable;

/**
 * 咨询记录：服务、订单、支付
 */
public class ConsultingRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private ConsultingService service;
    private ServiceOrder order;
    private Payment payment;
    /**
     * 当前用户是否是该服务的咨询师
     */
    private boolean consultant;
    /**
     * 当前用户
     */
    private String myUsername;

    public ConsultingService getService() {
        return service;
    }

    public void setService(ConsultingService service) {
        this.service = service;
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

    public boolean isConsultant() {
        return consultant;
    }

    public void setConsultant(boolean consultant) {
        this.consultant = consultant;
    }

    public String getMyUsername() {
        return myUsername;
    }

    public void setMyUsername(String myUsername) {
        this.myUsername = myUsername;
    }
}
