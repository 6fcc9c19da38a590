/*
 * Holds the client's personal details for one consulting session: name, sex code, age, phone
 * number and relationship status. All are unchecked strings behind plain getters and setters, and
 * ConsultingService carries one of these in its character field.
 */
package com.pelleria.lib.util.entity.consultant;

import java.io.Serializable;

/**
 * 咨询来访者信息
 */
public class ConsultingCharacter implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * 来访者姓名
     */
    private String name;
    /**
     * M 男，F 女
     */
    private String sex;
    /**
     * Age is kept as text, so it is never validated as a number here and may be null.
     */
    private String age;
    /**
     * Stored as given, with no format or length check.
     */
    private String cellPhone;
    /**
     * 婚恋状况
     */
    private String relationship;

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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }
}
