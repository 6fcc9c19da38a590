/*
 * Groups a record's user, times, feelGood and isValid values with a linked TestD and lists of
 * TestIResult and TestIAnswer entries, on top of BaseInstance. Setters store the lists by
 * reference, so later changes to a passed list show through the getter.
 */
package com.renritor.warmapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared here, so Java derives one from the class structure and any field
 * change alters it.
 */
public class TestI extends BaseInstance implements Serializable{
	private Integer testId;
    private String username;
    private String createTime;
    private String endTime;
    /**
     * Boxed Integers let these values be null when unset instead of 0.
     */
    private Integer feelGood;
    private Integer isValid;
    private TestD testD;
    private List<TestIResult> testIResult;
    private List<TestIAnswer> testIAnswer;
	public Integer getIsValid() {
		return isValid;
	}
	public void setIsValid(Integer isValid) {
		this.isValid = isValid;
	}
	public List<TestIResult> getTestIResult() {
		return testIResult;
	}
	public void setTestIResult(List<TestIResult> testIResult) {
		this.testIResult = testIResult;
	}
	public List<TestIAnswer> getTestIAnswer() {
		return testIAnswer;
	}
	public void setTestIAnswer(List<TestIAnswer> testIAnswer) {
		this.testIAnswer = testIAnswer;
	}
	public Integer getTestId() {
		return testId;
	}
	public void setTestId(Integer testId) {
		this.testId = testId;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public Integer getFeelGood() {
		return feelGood;
	}
	public void setFeelGood(Integer feelGood) {
		this.feelGood = feelGood;
	}
	public TestD getTestD() {
		return testD;
	}
	public void setTestD(TestD testD) {
		this.testD = testD;
	}
    
}
