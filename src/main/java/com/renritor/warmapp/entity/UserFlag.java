/*
 * Holds per-user flags and counters, keyed by id and userName, as a plain bean. Unlike the
 * neighbouring entities it does not implement Serializable.
 */
package com.renritor.warmapp.entity;

public class UserFlag{

	private long id;
	
	private String userName;
	/**
	 * 圆解梦后的玩法介绍
	 */
	private Integer explainDreamNeedKnow;
	/**
	 * 用户获取优惠券时间
	 */
	private long getCouponTime;

	/**
	 * slideCount, consultingNeedKnow and explainDreamNeedKnow are boxed and can be null, while
	 * voiceConsultingNeedKnow is a primitive int that reads 0 when unset.
	 */
	private Integer slideCount;
	
	private Integer consultingNeedKnow;
	/**
	 * 语音咨询，是否显示应该知道.
	 */
	private int voiceConsultingNeedKnow;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getExplainDreamNeedKnow() {
		return explainDreamNeedKnow;
	}

	public void setExplainDreamNeedKnow(Integer explainDreamNeedKnow) {
		this.explainDreamNeedKnow = explainDreamNeedKnow;
	}

	/**
	 * The field name already starts with get, so the bean property is getCouponTime and its
	 * accessor is getGetCouponTime.
	 */
	public long getGetCouponTime() {
		return getCouponTime;
	}

	public void setGetCouponTime(long getCouponTime) {
		this.getCouponTime = getCouponTime;
	}

	public Integer getSlideCount() {
		return slideCount;
	}

	public void setSlideCount(Integer slideCount) {
		this.slideCount = slideCount;
	}

	public Integer getConsultingNeedKnow() {
		return consultingNeedKnow;
	}

	public void setConsultingNeedKnow(Integer consultingNeedKnow) {
		this.consultingNeedKnow = consultingNeedKnow;
	}

	public int getVoiceConsultingNeedKnow() {
		return voiceConsultingNeedKnow;
	}

	public void setVoiceConsultingNeedKnow(int voiceConsultingNeedKnow) {
		this.voiceConsultingNeedKnow = voiceConsultingNeedKnow;
	}
}
