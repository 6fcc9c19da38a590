/*
 * Holds only the id of one course entry. Course keeps a list of these.
 */
package com.pelleria.tencentim.entity;

import java.io.Serializable;

/**
 * 课程内容项
 */
public class CourseItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
