/*
 * Holds a sale price and its number of valid days for a test, and TestD carries one in its
 * testDPrice field. Both fields are nullable wrappers, so callers must check for null before
 * unboxing or doing arithmetic.
 */
package com.pelleria.tencentim.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 测试的优惠价
 */
public class TestDPrice implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal salePrice;
    private Integer validDays;

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public Integer getValidDays() {
        return validDays;
    }

    public void setValidDays(Integer validDays) {
        this.validDays = validDays;
    }
}
