/*
 * Holds the payment of one order: the channel, the total, coupon and paid amounts, the number of
 * coupons used, payer and payee, the coupon list and a user alias. All money values are strings.
 * Nothing here checks that the paid and coupon amounts add up to the total, or that couponCount
 * matches the size of coupons.
 */
package com.pelleria.lib.util.entity.payment;

import java.io.Serializable;
import java.util.List;

/**
 * 支付记录
 */
public class Payment implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Links to ServiceOrder only by id value. It is a primitive, so it reads 0 when unset.
     */
    private int orderId;
    /**
     * 支付渠道
     */
    private String channel;
    /**
     * Amounts are kept as text, so summing or comparing them needs parsing first. Parsing into
     * BigDecimal keeps decimal cents exact, where double would not.
     */
    private String totalAmount;
    private String couponAmount;
    private String paidAmount;
    /**
     * Stored separately from coupons and never recomputed from that list's size.
     */
    private int couponCount;
    private String payer;
    private String payee;
    /**
     * The list is held by reference and may be null when no coupons were set.
     */
    private List<Coupon> coupons;
    /**
     * Stored as given, with no tie to payer or payee.
     */
    private String userAlias;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(String couponAmount) {
        this.couponAmount = couponAmount;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    public String getPayer() {
        return payer;
    }

    public void setPayer(String payer) {
        this.payer = payer;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }
}
