/*
 * Bean with a numeric id, the dictionary code it belongs to, its display name and a seq number,
 * all null or zero until set.
 */
package com.renritor.warmapp.entity;

/**
 * One entry of a choice dictionary (mood, focusArea, sex ...).
 */
public class ChoiceItem {
	private long id;
	private String choiceCode;
	private String itemName;
	/**
	 * Primitive int, so an unset seq reads as 0 and cannot be told apart from a real 0.
	 */
	private int seq;

	public ChoiceItem() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getChoiceCode() {
		return choiceCode;
	}

	public void setChoiceCode(String choiceCode) {
		this.choiceCode = choiceCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
