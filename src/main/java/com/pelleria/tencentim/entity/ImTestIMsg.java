/*
 * Message card for a test result, holding the result id, a title, a description and an image
 * reference as plain values with no checks.
 */
package com.pelleria.tencentim.entity;

import java.io.Serializable;

/**
 * IM测试结果消息
 */
public class ImTestIMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 测试结果ID
     */
    private int testIId;
    private String title;
    private String descr;
    /**
     * Image reference kept as text. Nothing is loaded or checked here.
     */
    private String img;

    public int getTestIId() {
        return testIId;
    }

    public void setTestIId(int testIId) {
        this.testIId = testIId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
