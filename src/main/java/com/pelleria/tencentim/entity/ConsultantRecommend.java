/*
 * Records one recommendation from a consultant to a client: the two user names plus the id and
 * kind of the recommended item. It has plain getters and setters with no checks, so recomType may
 * hold any string.
 */
package com.pelleria.tencentim.entity;

import java.io.Serializable;

/**
 * 咨询师推荐记录
 */
public class ConsultantRecommend implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds names only, not User objects, so looking up the users is left to the caller.
     */
    private String providerName;
    private String customerName;
    /**
     * 推荐的测试/课程ID
     */
    private int recomId;
    /**
     * test 或 course
     */
    private String recomType;

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * Reads 0 when never set.
     */
    public int getRecomId() {
        return recomId;
    }

    public void setRecomId(int recomId) {
        this.recomId = recomId;
    }

    public String getRecomType() {
        return recomType;
    }

    public void setRecomType(String recomType) {
        this.recomType = recomType;
    }
}
