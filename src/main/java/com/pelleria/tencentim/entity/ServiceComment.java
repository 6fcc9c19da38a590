/*
 * Holds one review of a service. It records which service and type it concerns, the client as a
 * User and by name, the provider name, a level, text and creation time, plus any coupon granted.
 * It also keeps the chosen label ids as text beside the resolved ConsultantLabel list. Nothing
 * here keeps labels and labelInfo in step, so either can be set without the other.
 */
package com.pelleria.tencentim.entity;

import com.pelleria.lib.util.entity.user.User;
import com.pelleria.lib.util.entity.payment.Coupon;
import com.pelleria.lib.util.entity.consultant.ConsultantLabel;
import java.io.Serializable;
import java.util.List;

/**
 * 服务评价
 */
public class ServiceComment implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * A primitive, which reads 0 when unset.
     */
    private int serviceId;
    /**
     * dream 或 consulting
     */
    private String serviceType;
    /**
     * Stored beside customerName, and nothing here keeps the two consistent.
     */
    private User customer;
    private String customerName;
    private String providerName;
    /**
     * 评价等级 1-5
     */
    private int level;
    private String content;
    private String createTime;
    /**
     * 所选评价标签的id，逗号分隔
     */
    private String labels;
    /**
     * 评价标签
     */
    private List<ConsultantLabel> labelInfo;
    /**
     * 评价后获得的优惠券
     */
    private Coupon coupon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public User getCustomer() {
        return customer;
    }

    public void setCustomer(User customer) {
        this.customer = customer;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    /**
     * Returns the stored int unchecked. The 1 to 5 range is not enforced here, and it reads 0 when
     * unset.
     */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the raw comma-separated ids; for example, "3,7" split on commas gives "3" and "7",
     * each to be parsed before matching ConsultantLabel ids.
     */
    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object. It is
     * null when never set.
     */
    public List<ConsultantLabel> getLabelInfo() {
        return labelInfo;
    }

    public void setLabelInfo(List<ConsultantLabel> labelInfo) {
        this.labelInfo = labelInfo;
    }

    /**
     * Null when the review earned no coupon or none was set.
     */
    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }
}
