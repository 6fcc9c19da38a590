/*
 * Holds one coupon: its id and code, type, face amount, the service type it applies to, state,
 * valid days, expiry and a description. Payment keeps a list of these, and ServiceComment carries
 * the one earned by a review. The class only stores values and enforces no relation between the
 * valid days and the expiry date.
 */
package com.pelleria.lib.util.entity.payment;

import java.io.Serializable;

/**
 * 优惠券
 */
public class Coupon implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String code;
    /**
     * 券类型
     */
    private String type;
    /**
     * 面额
     */
    private String amount;
    /**
     * 适用服务类型
     */
    private String serviceType;
    /**
     * Free-form state string. No allowed values are defined or checked here.
     */
    private String state;
    /**
     * 有效天数
     */
    private int validityDays;
    /**
     * 有效期截止
     */
    private String validityEnd;
    /**
     * Description text stored and returned unchanged.
     */
    private String descr;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the face amount as raw text, so any sum or comparison must parse it first.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Reads 0 when never set, which is the same as a real value of 0.
     */
    public int getValidityDays() {
        return validityDays;
    }

    public void setValidityDays(int validityDays) {
        this.validityDays = validityDays;
    }

    /**
     * Kept as text and not computed from validityDays, so the two can disagree.
     */
    public String getValidityEnd() {
        return validityEnd;
    }

    public void setValidityEnd(String validityEnd) {
        this.validityEnd = validityEnd;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
