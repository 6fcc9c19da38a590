/*
 * Describes a test on offer. It holds id, title, image, short and long descriptions, type,
 * purchase state, valid and remaining days, and how many people took it. Pricing is spread over
 * price, showPrice, isSalePrice and a nested TestDPrice. Nothing here chooses between those prices
 * or keeps them consistent, so that choice is left to the reader.
 */
package com.pelleria.tencentim.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 测试
 */
public class TestD implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String img;
    private String simpleDescr;
    private String descr;
    private String type;
    /**
     * Null when unset. Compare with compareTo, since BigDecimal equals also weighs scale.
     */
    private BigDecimal price;
    /**
     * 划线显示的原价
     */
    private BigDecimal showPrice;
    /**
     * 优惠价信息
     */
    private TestDPrice testDPrice;
    /**
     * 是否有优惠价
     */
    private int isSalePrice;
    /**
     * 1 已购买
     */
    private Integer payState;
    /**
     * 有效天数
     */
    private Integer validDays;
    /**
     * 剩余有效天数
     */
    private Integer remValidDays;
    /**
     * 测试人数
     */
    private int testCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSimpleDescr() {
        return simpleDescr;
    }

    public void setSimpleDescr(String simpleDescr) {
        this.simpleDescr = simpleDescr;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(BigDecimal showPrice) {
        this.showPrice = showPrice;
    }

    public TestDPrice getTestDPrice() {
        return testDPrice;
    }

    public void setTestDPrice(TestDPrice testDPrice) {
        this.testDPrice = testDPrice;
    }

    /**
     * The raw flag, not derived from whether testDPrice is set.
     */
    public int getIsSalePrice() {
        return isSalePrice;
    }

    public void setIsSalePrice(int isSalePrice) {
        this.isSalePrice = isSalePrice;
    }

    /**
     * May return null. A test like payState == 1 unboxes and throws when null, while
     * Integer.valueOf(1).equals(payState) simply returns false.
     */
    public Integer getPayState() {
        return payState;
    }

    public void setPayState(Integer payState) {
        this.payState = payState;
    }

    /**
     * Boxed, so it may be null when no validity applies or none was set.
     */
    public Integer getValidDays() {
        return validDays;
    }

    public void setValidDays(Integer validDays) {
        this.validDays = validDays;
    }

    /**
     * Stored as given rather than computed from validDays, so the two can disagree.
     */
    public Integer getRemValidDays() {
        return remValidDays;
    }

    public void setRemValidDays(Integer remValidDays) {
        this.remValidDays = remValidDays;
    }

    /**
     * Reads 0 when unset.
     */
    public int getTestCount() {
        return testCount;
    }

    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }
}
