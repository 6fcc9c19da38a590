/*
 * Holds one banner record as a serializable bean of plain fields with a getter and setter each and
 * no checks of its own. It carries the banner's display window, its type and content (title,
 * image, description, video or article source), optional live-session details (times, provider,
 * live id), who last edited it and when, a deleted marker and a share routing URL. Nothing ties
 * the fields together, so any of them may be null, or 0 for the int ones.
 */
package com.renritor.warmapp.entity.httpEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Implements Serializable so a banner can be written out whole, for example into an Intent extra
 * or a Bundle; every field type used here is serializable.
 */
public class Banner implements Serializable {
	private int id;
	/**
	 * The banner's own display window; this bean neither checks nor enforces that the start comes
	 * before the end.
	 */
	private Date bannerStartTime;
	private Date bannerEndTime;
	private String type;
	private String title;
	private String img;
	private String descr;
	private String videoSource;

	/**
	 * The live-session times are kept apart from the banner window, and each Date getter and
	 * setter hands over the same object reference it was given.
	 */
	private Date liveStartTime;

	private Date liveEndTime;

	private String providerName;

	/**
	 * A primitive int, so an unset live id reads as 0 rather than null.
	 */
	private int liveId;

	/**
	 * Stored as an int; the class gives no meaning to its values.
	 */
	private int isDeleted;

	private String bannerType;
	private String cellPhone;
	/**
	 * These fields record who last changed the banner and when, next to the consultant and phone
	 * number linked to it.
	 */
	private Date operateTime;
	private String consultantName;
	private String operator;

	private String articleSource;

	// 分享routing url
	private String shareUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getBannerStartTime() {
		return bannerStartTime;
	}

	public void setBannerStartTime(Date bannerStartTime) {
		this.bannerStartTime = bannerStartTime;
	}

	public Date getBannerEndTime() {
		return bannerEndTime;
	}

	public void setBannerEndTime(Date bannerEndTime) {
		this.bannerEndTime = bannerEndTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public Date getLiveStartTime() {
		return liveStartTime;
	}

	public void setLiveStartTime(Date liveStartTime) {
		this.liveStartTime = liveStartTime;
	}

	public Date getLiveEndTime() {
		return liveEndTime;
	}

	public void setLiveEndTime(Date liveEndTime) {
		this.liveEndTime = liveEndTime;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getBannerType() {
		return bannerType;
	}

	public void setBannerType(String bannerType) {
		this.bannerType = bannerType;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public Date getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(Date operateTime) {
		this.operateTime = operateTime;
	}

	public String getConsultantName() {
		return consultantName;
	}

	public void setConsultantName(String consultantName) {
		this.consultantName = consultantName;
	}

	public int getLiveId() {
		return liveId;
	}

	public void setLiveId(int liveId) {
		this.liveId = liveId;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getArticleSource() {
		return articleSource;
	}

	public void setArticleSource(String articleSource) {
		this.articleSource = articleSource;
	}

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getVideoSource() {
		return videoSource;
	}

	public void setVideoSource(String videoSource) {
		this.videoSource = videoSource;
	}

}
