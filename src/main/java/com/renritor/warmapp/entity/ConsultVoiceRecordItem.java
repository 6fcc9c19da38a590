/*
 * Mutable record pairing a saved clip's name, file path and creation time with the
 * ConsultingService it belongs to, plus playback fields. The state, current and duration fields
 * change while the clip plays, so one instance carries both stored data and transient display
 * state. The class does not implement Serializable.
 */
package com.renritor.warmapp.entity;

import com.pelleria.lib.util.entity.consultant.ConsultingService;

/**
 * One recorded voice clip of a consulting service, with its playback state.
 */
public class ConsultVoiceRecordItem {
	private String name;
	private String path;
	private String createTime;
	private ConsultingService service;
	// play state, one of the CallDetailActivity constants
	private String state;
	// position in ms
	private int current;
	// length in ms
	private int duration;

	public ConsultVoiceRecordItem() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public ConsultingService getService() {
		return service;
	}

	public void setService(ConsultingService service) {
		this.service = service;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
