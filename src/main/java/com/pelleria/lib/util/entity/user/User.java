/*
 * Holds a user account and profile: login name, password, tenant, real name, alias, photo, sex
 * code with a separate display string, age, user type, description, title, role names and whether
 * the current user follows this one. It is the type behind the provider and customer of
 * ConsultingService and the customer of ServiceComment. Every field is set and read through plain
 * accessors with no checks.
 */
package com.pelleria.lib.util.entity.user;

import java.io.Serializable;
import java.util.List;

/**
 * 用户
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Identifier string. Nothing in this class enforces uniqueness or format.
     */
    private String username;
    private String password;
    /**
     * Stored as given, with no validation here.
     */
    private String tenant;
    private String name;
    /**
     * 昵称
     */
    private String alias;
    /**
     * 头像
     */
    private String photo;
    /**
     * M 男，F 女
     */
    private String sex;
    /**
     * Stored separately from sex and never derived from it here, so setting one does not update
     * the other.
     */
    private String sexDisplay;
    /**
     * Kept as text, like the age in ConsultingCharacter, so it is not validated as a number.
     */
    private String age;
    private String userType;
    private String descr;
    private String title;
    /**
     * The list is held by reference and may be null when no roles were set.
     */
    private List<String> roleNames;
    /**
     * 当前用户是否已关注
     */
    private boolean followedByCurrent;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSexDisplay() {
        return sexDisplay;
    }

    public void setSexDisplay(String sexDisplay) {
        this.sexDisplay = sexDisplay;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<String> getRoleNames() {
        return roleNames;
    }

    public void setRoleNames(List<String> roleNames) {
        this.roleNames = roleNames;
    }

    /**
     * The value depends on who the current user is, so the same user loaded for different viewers
     * may carry different values.
     */
    public boolean isFollowedByCurrent() {
        return followedByCurrent;
    }

    public void setFollowedByCurrent(boolean followedByCurrent) {
        this.followedByCurrent = followedByCurrent;
    }
}
