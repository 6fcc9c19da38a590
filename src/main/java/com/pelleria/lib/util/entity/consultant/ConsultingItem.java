/*
 * Holds one question item of a consultation. It is identified by a type, ordered by a main and a
 * sub sequence number, and has a title and content. ConsultingService keeps a list of these, and
 * every field is a wrapper or a reference, so any field may be null when not supplied.
 */
package com.pelleria.lib.util.entity.consultant;

import java.io.Serializable;

/**
 * 咨询问题项
 */
public class ConsultingItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A boxed Integer, unlike the int ids in the other entities, so an unset id reads as null
     * rather than 0.
     */
    private Integer id;
    private String type;
    /**
     * 主序号
     */
    private Integer mastSeq;
    /**
     * 子序号
     */
    private Integer subSeq;
    private String title;
    private String content;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * May return null, since mastSeq is boxed. Unboxing it into an int for sorting would then
     * throw a NullPointerException.
     */
    public Integer getMastSeq() {
        return mastSeq;
    }

    public void setMastSeq(Integer mastSeq) {
        this.mastSeq = mastSeq;
    }

    public Integer getSubSeq() {
        return subSeq;
    }

    public void setSubSeq(Integer subSeq) {
        this.subSeq = subSeq;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
