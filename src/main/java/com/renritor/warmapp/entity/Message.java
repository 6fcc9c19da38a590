/*
 * Carries one notification: id, date, sender alias and photo, title, content, a MessageExtras
 * object, a message type, and the id and type of an instance.
 */
package com.renritor.warmapp.entity;

/**
 * A notification from /public/notification/my-list.
 */
public class Message {
	private String id;
	/**
	 * The date is a raw string; nothing here parses it.
	 */
	private String date;
	private String senderAlias;
	private String senderPhoto;
	private String title;
	private String content;
	/**
	 * The nested extras object is null until set, so check it before reading from it.
	 */
	private MessageExtras extras;
	private String messageType;
	/**
	 * An int, unlike the String id above, so it reads as 0 when absent; read it together with the
	 * string instanceType.
	 */
	private int instanceId;
	private String instanceType;

	public Message() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSenderAlias() {
		return senderAlias;
	}

	public void setSenderAlias(String senderAlias) {
		this.senderAlias = senderAlias;
	}

	public String getSenderPhoto() {
		return senderPhoto;
	}

	public void setSenderPhoto(String senderPhoto) {
		this.senderPhoto = senderPhoto;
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

	public MessageExtras getExtras() {
		return extras;
	}

	public void setExtras(MessageExtras extras) {
		this.extras = extras;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public int getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(int instanceId) {
		this.instanceId = instanceId;
	}

	public String getInstanceType() {
		return instanceType;
	}

	public void setInstanceType(String instanceType) {
		this.instanceType = instanceType;
	}
}
