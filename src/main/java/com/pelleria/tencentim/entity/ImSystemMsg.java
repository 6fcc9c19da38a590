/*
 * System notice for one service, with one text for both sides and separate texts for the
 * consultant and for the client. The three texts are independent, and nothing here picks which one
 * to show, so that choice is left to the reader.
 */
package com.pelleria.tencentim.entity;

import java.io.Serializable;

/**
 * IM系统消息
 */
public class ImSystemMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 双方都看到的文字
     */
    private String both;
    /**
     * 咨询师看到的文字
     */
    private String provider;
    /**
     * 来访者看到的文字
     */
    private String customer;
    /**
     * Links to a service by id value only. It is a primitive, so it reads 0 when unset.
     */
    private int serviceId;

    public String getBoth() {
        return both;
    }

    public void setBoth(String both) {
        this.both = both;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }
}
