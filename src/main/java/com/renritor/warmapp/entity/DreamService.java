/*
 * Aggregates a dream's text, type and item list, its state, both parties as names and as User
 * objects, the consultant, timestamps, question progress, voice length, interpretation, interest
 * and rating fields. Java serialization throws NotSerializableException if any non-null field
 * holds a non-Serializable object, so every nested value must itself be Serializable; DreamItem
 * and Interest both implement it with fixed versions.
 */
package com.renritor.warmapp.entity;

import com.pelleria.lib.util.entity.consultant.Consultant;
import com.pelleria.lib.util.entity.user.User;
import java.io.Serializable;
import java.util.List;

/**
 * A dream to be interpreted. Sent as JSON when submitted or provided, kept in the local
 * database while being written, and passed between screens as a Serializable.
 */
public class DreamService implements Serializable {
	private static final long serialVersionUID = 2409811163947530716L;

	/**
	 * An int id that is 0 until assigned.
	 */
	private int id;
	private String title;
	private String content;
	// "text" or "voice"
	private String type;
	/**
	 * Null until set; the setter keeps the passed list without copying, so later changes to that
	 * list show through getItems.
	 */
	private List<DreamItem> items;
	private String state;
	/**
	 * The parties are stored twice, as plain names here and as User objects below; nothing in this
	 * class keeps the two in sync.
	 */
	private String customerName;
	private String providerName;
	private User customer;
	private User provider;
	private Consultant consultant;
	/**
	 * Both times are raw strings; nothing here parses or orders them.
	 */
	private String createTime;
	private String replyTime;
	/**
	 * An int, so an unset position reads as 0.
	 */
	private int currentQuestion;
	private String version;
	/**
	 * The voice length is kept as a string, not a number; convert it before doing arithmetic.
	 */
	private String voiceLength;
	private String interpretation;
	private Interest interest;
	/**
	 * The comment level and comment content are strings set independently, and either may be null.
	 */
	private String commentLevel;
	private String commentContent;

	public DreamService() {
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<DreamItem> getItems() {
		return items;
	}

	public void setItems(List<DreamItem> items) {
		this.items = items;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public User getCustomer() {
		return customer;
	}

	public void setCustomer(User customer) {
		this.customer = customer;
	}

	public User getProvider() {
		return provider;
	}

	public void setProvider(User provider) {
		this.provider = provider;
	}

	public Consultant getConsultant() {
		return consultant;
	}

	public void setConsultant(Consultant consultant) {
		this.consultant = consultant;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public int getCurrentQuestion() {
		return currentQuestion;
	}

	public void setCurrentQuestion(int currentQuestion) {
		this.currentQuestion = currentQuestion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(String voiceLength) {
		this.voiceLength = voiceLength;
	}

	public String getInterpretation() {
		return interpretation;
	}

	public void setInterpretation(String interpretation) {
		this.interpretation = interpretation;
	}

	public Interest getInterest() {
		return interest;
	}

	public void setInterest(Interest interest) {
		this.interest = interest;
	}

	public String getCommentLevel() {
		return commentLevel;
	}

	public void setCommentLevel(String commentLevel) {
		this.commentLevel = commentLevel;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
}
