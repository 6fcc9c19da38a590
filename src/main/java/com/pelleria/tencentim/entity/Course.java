/*
 * Describes a course: id, name, description, cover, price and its list of CourseItem entries. It
 * also holds int flags for whether it charges, whether it has been bought and whether it is a
 * series, where 1 means yes. Nothing here ties price to isFee or checks that items agrees with
 * isSeries.
 */
package com.pelleria.tencentim.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 课程
 */
public class Course implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String description;
    /**
     * 封面
     */
    private String cover;
    /**
     * Null when unset. Compare prices with compareTo rather than equals, since equals also weighs
     * scale; for example, 10.0 and 10.00 are not equal but compareTo returns 0.
     */
    private BigDecimal price;
    /**
     * 是否收费：1 是
     */
    private int isFee;
    /**
     * 是否已购买：1 是
     */
    private int hasBuyCode;
    /**
     * 是否系列课：1 是
     */
    private int isSeries;
    /**
     * 课程内容
     */
    private List<CourseItem> items;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * Returns the raw flag, which reads 0 when unset, the same as not charging.
     */
    public int getIsFee() {
        return isFee;
    }

    public void setIsFee(int isFee) {
        this.isFee = isFee;
    }

    public int getHasBuyCode() {
        return hasBuyCode;
    }

    public void setHasBuyCode(int hasBuyCode) {
        this.hasBuyCode = hasBuyCode;
    }

    public int getIsSeries() {
        return isSeries;
    }

    public void setIsSeries(int isSeries) {
        this.isSeries = isSeries;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object. It is
     * null when never set.
     */
    public List<CourseItem> getItems() {
        return items;
    }

    public void setItems(List<CourseItem> items) {
        this.items = items;
    }
}
