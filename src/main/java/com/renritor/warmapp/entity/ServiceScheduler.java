/*
 * Bean for one consultant slot, with int status flags and a draw-state string. Its only logic is
 * in getYear, getMonth and getDay, which cut fixed character positions out of startTime and parse
 * them. Those three getters are excluded from fastjson serialization, so the JSON written from
 * this bean holds only the stored fields.
 */
package com.renritor.warmapp.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One bookable time slot of a consultant.
 */
public class ServiceScheduler {
	// yyyy-MM-dd HH:mm:ss
	private String startTime;
	private String endTime;
	// 1 when the consultant works in this slot
	private int toWork;
	private int reserved;
	private int isBuffer;
	private int isTimeOut;
	private int isSelected;
	// start, last or gone: how the slot is drawn in a selection
	private String dateGirdState;

	public ServiceScheduler() {
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getToWork() {
		return toWork;
	}

	public void setToWork(int toWork) {
		this.toWork = toWork;
	}

	public int getReserved() {
		return reserved;
	}

	public void setReserved(int reserved) {
		this.reserved = reserved;
	}

	public int getIsBuffer() {
		return isBuffer;
	}

	public void setIsBuffer(int isBuffer) {
		this.isBuffer = isBuffer;
	}

	public int getIsTimeOut() {
		return isTimeOut;
	}

	public void setIsTimeOut(int isTimeOut) {
		this.isTimeOut = isTimeOut;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}

	public String getDateGirdState() {
		return dateGirdState;
	}

	public void setDateGirdState(String dateGirdState) {
		this.dateGirdState = dateGirdState;
	}

	/**
	 * Calendar year of startTime.
	 */
	@JSONField(serialize = false)
	public int getYear() {
		// Characters 0-3 hold the year. A null startTime throws NullPointerException, and a
		// shorter or non-numeric string throws StringIndexOutOfBoundsException or
		// NumberFormatException.
		return Integer.parseInt(startTime.substring(0, 4));
	}

	/**
	 * Month (1-12) of startTime.
	 */
	@JSONField(serialize = false)
	public int getMonth() {
		// Characters 5-6; parseInt accepts the leading zero, so "07" gives 7.
		return Integer.parseInt(startTime.substring(5, 7));
	}

	/**
	 * Day of month of startTime.
	 */
	@JSONField(serialize = false)
	public int getDay() {
		// Characters 8-9, so the parts must be zero-padded to keep their positions.
		return Integer.parseInt(startTime.substring(8, 10));
	}
}
