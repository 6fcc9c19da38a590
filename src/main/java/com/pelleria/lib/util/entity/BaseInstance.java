package com.pelleria.lib.util.entity;

import java.io.Serializable;

/**
 * 实体基类：带主键id
 */
public class BaseInstance implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
