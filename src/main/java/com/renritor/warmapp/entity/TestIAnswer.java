/*
 * Stores one answer entry: its sequence, question id, score, duration and a choices string, linked
 * to a parent record by testIId.
 */
package com.renritor.warmapp.entity;

import java.io.Serializable;

public class TestIAnswer extends BaseInstance implements Serializable {
	private Integer testIId;
    private Integer seq;
    private Integer questionId;
    /**
     * Score and duration are boxed Float, so both may be null and hold only float precision.
     */
    private Float score;
    private Float duration;
    private String choices;
    
    
	public String getChoices() {
		return choices;
	}
	public void setChoices(String choices) {
		this.choices = choices;
	}
	public Integer getTestIId() {
		return testIId;
	}
	public void setTestIId(Integer testIId) {
		this.testIId = testIId;
	}
	public Integer getSeq() {
		return seq;
	}
	public void setSeq(Integer seq) {
		this.seq = seq;
	}
	/**
	 * resultId is an alias: this getter and setResultId read and write the same testIId field, so
	 * setting either overwrites the other.
	 */
	public Integer getResultId() {
		return testIId;
	}
	public void setResultId(Integer resultId) {
		this.testIId = resultId;
	}
	public Integer getQuestionId() {
		return questionId;
	}
	public void setQuestionId(Integer questionId) {
		this.questionId = questionId;
	}
	public Float getScore() {
		return score;
	}
	public void setScore(Float score) {
		this.score = score;
	}
	public Float getDuration() {
		return duration;
	}
	public void setDuration(Float duration) {
		this.duration = duration;
	}
    
    
   
}
