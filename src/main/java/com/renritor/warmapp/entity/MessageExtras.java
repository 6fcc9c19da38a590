/*
 * Carries optional extra data attached to a message: ids of a post or dream service, user names of
 * the parties involved, and text fields such as title, detail and remaining time. It is a
 * serializable bean whose setters store values as given, so a message may fill only some of them.
 */
package com.renritor.warmapp.entity;

import java.io.Serializable;

public class MessageExtras implements Serializable {
    private static final long serialVersionUID = 5317246464326351360L;
    /**
     * postId is a boxed Long and can be null when absent, while dreamServiceId is a primitive int
     * that reads 0 when unset.
     */
    private Long postId;
    private String replyToType;
    private String beFollowedUserName;
    private String providerUserName;
    private int dreamServiceId;
    private String joinType;
    /**
     * The bean property name follows the accessor spelling htlmDetail; renaming either the field
     * or its accessors changes the property any mapper sees.
     */
    private String htlmDetail;
    private String title;
    private String customerUsername;
    /**
     * Remaining time is stored as text, unparsed.
     */
    private String remainingTime;


    public Long getPostId() {
        return postId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public String getReplyToType() {
        return replyToType;
    }

    public void setReplyToType(String replyToType) {
        this.replyToType = replyToType;
    }

    public String getBeFollowedUserName() {
        return beFollowedUserName;
    }

    public int getDreamServiceId() {
        return dreamServiceId;
    }

    public void setDreamServiceId(int dreamServiceId) {
        this.dreamServiceId = dreamServiceId;
    }

    public void setBeFollowedUserName(String beFollowedUserName) {
        this.beFollowedUserName = beFollowedUserName;
    }

    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public String getHtlmDetail() {
        return htlmDetail;
    }

    public void setHtlmDetail(String htlmDetail) {
        this.htlmDetail = htlmDetail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCustomerUsername() {
        return customerUsername;
    }

    public void setCustomerUsername(String customerUsername) {
        this.customerUsername = customerUsername;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    public String getProviderUserName() {
        return providerUserName;
    }

    public void setProviderUserName(String providerUserName) {
        this.providerUserName = providerUserName;
    }
}
