/*
 * Holds one service order: id, order code, total amount, the service type and id it pays for, and
 * creation time. It refers to its service only through the serviceType and serviceId values.
 * Payment refers back to it by orderId, so no object links are kept here.
 */
package com.pelleria.lib.util.entity.payment;

import java.io.Serializable;

/**
 * 服务订单
 */
public class ServiceOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * 订单号
     */
    private String code;
    /**
     * 订单金额
     */
    private String totalAmount;
    /**
     * Not checked against any list of service types.
     */
    private String serviceType;
    /**
     * A primitive, so it reads 0 when unset, which is indistinguishable from an id of 0.
     */
    private int serviceId;
    /**
     * Creation time as unparsed text.
     */
    private String createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
