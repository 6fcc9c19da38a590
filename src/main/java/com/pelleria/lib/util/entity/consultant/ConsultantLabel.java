/*
 * Holds one label that can be picked on a review. It carries a server id, a name with its pick
 * count, display text, a colour, and a selected flag kept only on the client side. The fields have
 * plain getters and setters, and nothing is checked or normalised, so readers must accept a colour
 * with or without the leading hash.
 */
package com.pelleria.lib.util.entity.consultant;

import java.io.Serializable;

/**
 * 咨询师标签/评价标签
 */
public class ConsultantLabel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * 评价标签名
     */
    private String name;
    /**
     * 评价标签被选次数
     */
    private int count;
    /**
     * 显示文字
     */
    private String text;
    /**
     * 颜色，如 "#ff8800" 或 "ff8800"
     */
    private String color;
    /**
     * 是否选中(本地)
     */
    private boolean selected;

    /**
     * Lets the object be created empty and filled field by field through the setters.
     */
    public ConsultantLabel() {
    }

    /**
     * Builds a display-only label. id and count stay 0, name stays null and selected starts false,
     * so a caller that needs them must set them afterwards.
     */
    public ConsultantLabel(String text, String color) {
        this.text = text;
        this.color = color;
    }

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
