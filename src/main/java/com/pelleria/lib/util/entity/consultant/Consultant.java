/*
 * Holds one consultant's profile as a plain serializable bean that adds its own fields to those of
 * BaseInstance. Each field has a getter and setter that read or assign it directly, with no
 * checks, conversion or copying, so callers can fill an instance field by field and read it back
 * in any order. Counts such as orders are boxed Integer and may be null, while flags, levels and
 * service switches are primitives that read 0 until set. Birthday and registration time are kept
 * as strings and are not parsed here.
 */
package com.pelleria.lib.util.entity.consultant;

import com.pelleria.lib.util.entity.BaseInstance;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 咨询师类
 */
public class Consultant extends BaseInstance implements Serializable {

    /**
     * Fixes the serialized form's version; changing it makes previously serialized instances fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 4251934804126405359L;

    /**
     * 咨询师标签
     */
    private List<ConsultantLabel> labelList;
    /**
     * Boxed, so it stays null when not supplied; unboxing it into an int without a null check
     * throws NullPointerException.
     */
    private Integer orderRadix;
    /**
     * 咨询师订单量
     */
    private Integer orders;

    /**
     * 咨询师好评量
     */
    private Integer favourableCommentRate;
    private String organization;

    private int expertLevel; // 专家 咨询师 等级，取值见 EXPERT_* 常量

    /**
     * Only these three level values are defined; expertLevel is a primitive that starts at 0, so
     * an instance whose level was never set compares equal to EXPERT_CONSULTANT.
     */
    public final static int EXPERT_DA = 10;
    public final static int EXPERT_ZHONG = 5;
    public final static int EXPERT_CONSULTANT = 0;

    /**
     * Held separately from expertLevel; nothing in this class keeps the two consistent, so setting
     * one leaves the other unchanged.
     */
    private int isExpert;

    private String username;

    private String name;

    /**
     * Like registTime, kept as text in whatever format the caller supplies, with no parsing or
     * validation here.
     */
    private String birthday;

    private int level;

    private String levelTitle;

    private String certificationLevel;

    private String certificationCode;

    private String principle;

    /**
     * Uses the same element type as labelList but is a separate list; setting one does not affect
     * the other.
     */
    private List<ConsultantLabel> personalityLabelList;

    private String nuanStore;

    /**
     * 主要服务项目
     */
    private String primaryField;

    /**
     * Left null until set; as a BigDecimal, amounts such as 1.0 and 1.00 are unequal under equals
     * but equal under compareTo.
     */
    private BigDecimal price;

    private String registTime;

    private String descr;

    private String videoIntro;

    private int point;

    private String specialty;

    private String training;

    private String expertise;

    private String state;

    /**
     * Stored as int rather than boolean, so these flags hold any integer the caller passes and
     * read 0 until set.
     */
    private int isVoluntary;

    private int isDeleted;

    private int isTester;

    /**
     * One short per service channel, each set independently; all start at 0.
     */
    private short toServiceInterview;
    private short toServiceDream;
    private short toServiceIm;
    private short toServiceVoice;

    /**
     * Plain int that reads 0 until set; this class neither sorts nor compares by it.
     */
    private int seq;


    public List<ConsultantLabel> getPersonalityLabelList() {
        return personalityLabelList;
    }


    public void setPersonalityLabelList(List<ConsultantLabel> personalityLabelList) {
        this.personalityLabelList = personalityLabelList;
    }


    public List<ConsultantLabel> getLabelList() {
        return labelList;
    }


    /**
     * Stores the caller's list itself, so later changes made through that list show through this
     * object.
     */
    public void setLabelList(List<ConsultantLabel> labelList) {
        this.labelList = labelList;
    }



    public Integer getOrderRadix() {
        return orderRadix;
    }


    public void setOrderRadix(Integer orderRadix) {
        this.orderRadix = orderRadix;
    }


    /**
     * Returns null when the count was never set.
     */
    public Integer getOrders() {
        return orders;
    }


    public void setOrders(Integer orders) {
        this.orders = orders;
    }


    public Integer getFavourableCommentRate() {
        return favourableCommentRate;
    }


    public void setFavourableCommentRate(Integer favourableCommentRate) {
        this.favourableCommentRate = favourableCommentRate;
    }


    public String getOrganization() {
        return organization;
    }


    public void setOrganization(String organization) {
        this.organization = organization;
    }


    public int getExpertLevel() {
        return expertLevel;
    }


    public void setExpertLevel(int expertLevel) {
        this.expertLevel = expertLevel;
    }


    public String getUsername() {
        return username;
    }


    public void setUsername(String username) {
        this.username = username;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getBirthday() {
        return birthday;
    }


    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }


    public int getLevel() {
        return level;
    }


    public void setLevel(int level) {
        this.level = level;
    }


    public String getLevelTitle() {
        return levelTitle;
    }


    public void setLevelTitle(String levelTitle) {
        this.levelTitle = levelTitle;
    }


    public String getCertificationLevel() {
        return certificationLevel;
    }


    public void setCertificationLevel(String certificationLevel) {
        this.certificationLevel = certificationLevel;
    }


    public String getCertificationCode() {
        return certificationCode;
    }


    public void setCertificationCode(String certificationCode) {
        this.certificationCode = certificationCode;
    }


    public String getPrinciple() {
        return principle;
    }


    public void setPrinciple(String principle) {
        this.principle = principle;
    }


    public String getPrimaryField() {
        return primaryField;
    }


    public void setPrimaryField(String primaryField) {
        this.primaryField = primaryField;
    }


    public BigDecimal getPrice() {
        return price;
    }


    public void setPrice(BigDecimal price) {
        this.price = price;
    }


    public String getRegistTime() {
        return registTime;
    }


    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }


    public String getDescr() {
        return descr;
    }


    public void setDescr(String descr) {
        this.descr = descr;
    }


    public int getPoint() {
        return point;
    }


    public void setPoint(int point) {
        this.point = point;
    }


    public String getSpecialty() {
        return specialty;
    }


    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }


    public String getTraining() {
        return training;
    }


    public void setTraining(String training) {
        this.training = training;
    }


    public String getExpertise() {
        return expertise;
    }


    public void setExpertise(String expertise) {
        this.expertise = expertise;
    }


    public String getState() {
        return state;
    }


    public void setState(String state) {
        this.state = state;
    }


    public int getIsVoluntary() {
        return isVoluntary;
    }


    public void setIsVoluntary(int isVoluntary) {
        this.isVoluntary = isVoluntary;
    }


    public int getIsDeleted() {
        return isDeleted;
    }


    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }


    public int getIsTester() {
        return isTester;
    }


    public void setIsTester(int isTester) {
        this.isTester = isTester;
    }


    public short getToServiceInterview() {
        return toServiceInterview;
    }


    public void setToServiceInterview(short toServiceInterview) {
        this.toServiceInterview = toServiceInterview;
    }


    public short getToServiceDream() {
        return toServiceDream;
    }


    public void setToServiceDream(short toServiceDream) {
        this.toServiceDream = toServiceDream;
    }


    public short getToServiceIm() {
        return toServiceIm;
    }


    public void setToServiceIm(short toServiceIm) {
        this.toServiceIm = toServiceIm;
    }


    public short getToServiceVoice() {
        return toServiceVoice;
    }


    public void setToServiceVoice(short toServiceVoice) {
        this.toServiceVoice = toServiceVoice;
    }


    public int getSeq() {
        return seq;
    }


    public void setSeq(int seq) {
        this.seq = seq;
    }


    public String getNuanStore() {
        return nuanStore;
    }


    public void setNuanStore(String nuanStore) {
        this.nuanStore = nuanStore;
    }


    public String getVideoIntro() {
        return videoIntro;
    }


    public void setVideoIntro(String videoIntro) {
        this.videoIntro = videoIntro;
    }


    public int getIsExpert() {
        return isExpert;
    }


    public void setIsExpert(int isExpert) {
        this.isExpert = isExpert;
    }


    /**
     * Static accessor for the version constant, shared by the class rather than read from any
     * instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
