/*
 * Holds one forum reply as a plain serializable bean: who wrote it, who it answers, its text and
 * time, display details for both users, and thank status. Every field is reached only through its
 * own getter and setter, with no checks and no derived values.
 */
package com.renritor.warmapp.entity;

import java.io.Serializable;

public class ForumReply implements Serializable {

    private static final long serialVersionUID = -8330989963909129464L;

    /**
     * Primitive ids default to 0 when never set, so an unset id or postId looks the same as a real
     * 0.
     */
    private int id;

    private int postId;

    private String partCode;

    /**
     * Unlike id and postId, this identifier is a String and may be null.
     */
    private String replyId;

    private String createUser;

    /**
     * The three replyTo fields are independent of the createUser fields; nothing keeps the alias
     * or title in step with the user value.
     */
    private String replyToUser;

    private String replyToUserAlias;

    private String content;

    /**
     * The time is kept as text, and any parsing or ordering by it is left to the caller.
     */
    private String createTime;

    private String createUserAlias;

    private String createUserPhoto;

    /**
     * The field is named isThanked but its accessors are isThanked() and setThanked(), so bean
     * tools see a property called thanked.
     */
    private boolean isThanked;

    /**
     * The count is text, not a number; parse it before incrementing or comparing.
     */
    private String thankCount;

    private String createUserTitle;

    private String replyToUserTitle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public String getPartCode() {
        return partCode;
    }

    public void setPartCode(String partCode) {
        this.partCode = partCode;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getReplyToUser() {
        return replyToUser;
    }

    public void setReplyToUser(String replyToUser) {
        this.replyToUser = replyToUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserAlias() {
        return createUserAlias;
    }

    public void setCreateUserAlias(String createUserAlias) {
        this.createUserAlias = createUserAlias;
    }

    public String getCreateUserPhoto() {
        return createUserPhoto;
    }

    public void setCreateUserPhoto(String createUserPhoto) {
        this.createUserPhoto = createUserPhoto;
    }

    public String getReplyToUserAlias() {
        return replyToUserAlias;
    }

    public void setReplyToUserAlias(String replyToUserAlias) {
        this.replyToUserAlias = replyToUserAlias;
    }

    public boolean isThanked() {
        return isThanked;
    }

    public void setThanked(boolean isThanked) {
        this.isThanked = isThanked;
    }

    public String getThankCount() {
        return thankCount;
    }

    public void setThankCount(String thankCount) {
        this.thankCount = thankCount;
    }

    public String getCreateUserTitle() {
        return createUserTitle;
    }

    public void setCreateUserTitle(String createUserTitle) {
        this.createUserTitle = createUserTitle;
    }

    public String getReplyToUserTitle() {
        return replyToUserTitle;
    }

    public void setReplyToUserTitle(String replyToUserTitle) {
        this.replyToUserTitle = replyToUserTitle;
    }


}
