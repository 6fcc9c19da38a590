/*
 * Serializable bean for one live or playback entry: descriptive text, host identity, paid-access
 * details, viewer counters, vendor video references, and scheduled versus actual times. It has no
 * behaviour. Every value passes through plain getters and setters, so any consistency between
 * fields, such as fee flag against price, is up to whoever fills it.
 */
package com.renritor.warmapp.entity.httpEntity;

import java.io.Serializable;
import java.math.BigDecimal;

public class Live implements Serializable {
	private static final long serialVersionUID = -6602547260719815207L;

	private int id;
	private String title;
	private String descr;
	private String image;
	// "live" or "playback"
	private String type;
	private String typeDescr;
	// "0" not started, "1" live
	private String status;
	// host
	private String username;
	private String name;
	private String photo;
	private String levelTitle;
	/**
	 * Int flag; an unset value reads 0.
	 */
	private int isExpert;
	/**
	 * Kept separate from price, and this class never checks that the two agree.
	 */
	private int isFee;
	/**
	 * BigDecimal, unlike the string prices in ServicePrice, so amounts keep their exact decimal
	 * scale; null until set because no default is assigned.
	 */
	private BigDecimal price;
	/**
	 * Same null-until-set rule as price; nothing here compares the two.
	 */
	private BigDecimal salePrice;
	/**
	 * Boxed Integer rather than int, so null stays distinct from 0; unboxing a null into an int
	 * throws NullPointerException.
	 */
	private Integer validDays;
	/**
	 * Also boxed, and not derived from validDays here, so the two are set independently.
	 */
	private Integer remainingDays;
	/**
	 * Int flag that reads 0 until set.
	 */
	private int hasBuy;
	private int watchingCount;
	// live vendor video id
	private String thirdpartId;
	private String webUrl;
	private String videoSource;
	/**
	 * Time fields are plain strings; nothing here parses or orders them, so comparing times means
	 * parsing them first.
	 */
	private String liveStartTime;
	private String liveEndTime;
	/**
	 * Separate from liveStartTime, so an actual start can be recorded without overwriting the
	 * scheduled one.
	 */
	private String realStartTime;

	public Live() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeDescr() {
		return typeDescr;
	}

	public void setTypeDescr(String typeDescr) {
		this.typeDescr = typeDescr;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getLevelTitle() {
		return levelTitle;
	}

	public void setLevelTitle(String levelTitle) {
		this.levelTitle = levelTitle;
	}

	public int getIsExpert() {
		return isExpert;
	}

	public void setIsExpert(int isExpert) {
		this.isExpert = isExpert;
	}

	public int getIsFee() {
		return isFee;
	}

	public void setIsFee(int isFee) {
		this.isFee = isFee;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(BigDecimal salePrice) {
		this.salePrice = salePrice;
	}

	public Integer getValidDays() {
		return validDays;
	}

	public void setValidDays(Integer validDays) {
		this.validDays = validDays;
	}

	public Integer getRemainingDays() {
		return remainingDays;
	}

	public void setRemainingDays(Integer remainingDays) {
		this.remainingDays = remainingDays;
	}

	public int getHasBuy() {
		return hasBuy;
	}

	public void setHasBuy(int hasBuy) {
		this.hasBuy = hasBuy;
	}

	public int getWatchingCount() {
		return watchingCount;
	}

	public void setWatchingCount(int watchingCount) {
		this.watchingCount = watchingCount;
	}

	public String getThirdpartId() {
		return thirdpartId;
	}

	public void setThirdpartId(String thirdpartId) {
		this.thirdpartId = thirdpartId;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getVideoSource() {
		return videoSource;
	}

	public void setVideoSource(String videoSource) {
		this.videoSource = videoSource;
	}

	public String getLiveStartTime() {
		return liveStartTime;
	}

	public void setLiveStartTime(String liveStartTime) {
		this.liveStartTime = liveStartTime;
	}

	public String getLiveEndTime() {
		return liveEndTime;
	}

	public void setLiveEndTime(String liveEndTime) {
		this.liveEndTime = liveEndTime;
	}

	public String getRealStartTime() {
		return realStartTime;
	}

	public void setRealStartTime(String realStartTime) {
		this.realStartTime = realStartTime;
	}
}
