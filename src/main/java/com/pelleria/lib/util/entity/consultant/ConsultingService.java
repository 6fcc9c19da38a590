/*
 * Describes one consulting service from booking to close. It holds the type and state, the
 * consultant and both users with their names, booked and actual start and end times, the client's
 * questions and personal details, price, free-session and deleted flags, the linked order id and
 * the summary. ConsultingRecord pairs it with a ServiceOrder and a Payment. Every time and the
 * price are plain strings, so nothing here parses, compares or validates them.
 */
package com.pelleria.lib.util.entity.consultant;

import com.pelleria.lib.util.entity.user.User;
import java.io.Serializable;
import java.util.List;

/**
 * 咨询服务
 */
public class ConsultingService implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive id, which reads 0 when never set and cannot be told apart from a real id of 0.
     */
    private int id;
    /**
     * 咨询类型：voice、im、mix、f2f
     */
    private String type;
    /**
     * 状态，取值见Constant.consulting*
     */
    private String state;
    /**
     * 咨询师
     */
    private Consultant consultant;
    /**
     * 咨询师用户
     */
    private User provider;
    /**
     * 来访者用户
     */
    private User customer;
    /**
     * Kept apart from provider, so it can be filled when the provider User is absent. Nothing here
     * keeps the two in step.
     */
    private String providerName;
    /**
     * Like providerName, stored separately from customer and never derived from it.
     */
    private String customerName;
    /**
     * 预约开始时间 yyyy-MM-dd HH:mm:ss
     */
    private String expectedStartTime;
    /**
     * 预约结束时间 yyyy-MM-dd HH:mm:ss
     */
    private String expectedEndTime;
    /**
     * 实际开始时间
     */
    private String startTime;
    /**
     * 实际结束时间
     */
    private String endTime;
    /**
     * Creation time as text. Unlike the booked times, no format is stated for it.
     */
    private String createTime;
    private String content;
    /**
     * 咨询问题
     */
    private List<ConsultingItem> items;
    /**
     * 来访者信息
     */
    private ConsultingCharacter character;
    /**
     * Price is kept as a string, so arithmetic needs explicit parsing, for example into
     * BigDecimal, which throws NumberFormatException on non-numeric text.
     */
    private String price;
    /**
     * 是否义诊(体验)：1 是
     */
    private int isVoluntary;
    /**
     * 订单ID
     */
    private Integer orderId;
    /**
     * A raw int flag with no values enforced here. It reads 0 when unset.
     */
    private int isDeleted;
    /**
     * 咨询小结
     */
    private String summary;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the stored state string unchecked. Comparing it against known values is left to the
     * caller.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Consultant getConsultant() {
        return consultant;
    }

    public void setConsultant(Consultant consultant) {
        this.consultant = consultant;
    }

    public User getProvider() {
        return provider;
    }

    public void setProvider(User provider) {
        this.provider = provider;
    }

    public User getCustomer() {
        return customer;
    }

    public void setCustomer(User customer) {
        this.customer = customer;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getExpectedStartTime() {
        return expectedStartTime;
    }

    public void setExpectedStartTime(String expectedStartTime) {
        this.expectedStartTime = expectedStartTime;
    }

    public String getExpectedEndTime() {
        return expectedEndTime;
    }

    public void setExpectedEndTime(String expectedEndTime) {
        this.expectedEndTime = expectedEndTime;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object. It is
     * null when never set.
     */
    public List<ConsultingItem> getItems() {
        return items;
    }

    public void setItems(List<ConsultingItem> items) {
        this.items = items;
    }

    public ConsultingCharacter getCharacter() {
        return character;
    }

    public void setCharacter(ConsultingCharacter character) {
        this.character = character;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Returns the raw int. Only 1 marks a free session, so the default 0 and any other value mean
     * it is not one.
     */
    public int getIsVoluntary() {
        return isVoluntary;
    }

    public void setIsVoluntary(int isVoluntary) {
        this.isVoluntary = isVoluntary;
    }

    /**
     * May return null, since orderId is boxed. Unboxing into an int then throws.
     */
    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
