package com.pelleria.lib.util.entity.chatlog;

import java.io.Serializable;
import java.util.List;

/**
 * 聊天记录
 */
public class ChatLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * 服务ID
     */
    private int serviceId;
    /**
     * 服务类型，如 "consulting"
     */
    private String serviceType;
    private String uuid;
    private String msgId;
    /**
     * 发送方账号
     */
    private String fromUser;
    /**
     * 接收方账号
     */
    private String toUser;
    /**
     * 记录类型，如 "AgoraVoice"、"chatmessage"
     */
    private String type;
    private String chatType;
    /**
     * 消息体类型：txt、img、audio、custom
     */
    private String bodyType;
    /**
     * 消息内容
     */
    private String bodyMsg;
    /**
     * 音频时长或文件大小
     */
    private String bodyLength;
    /**
     * 文件下载地址
     */
    private String bodyUrl;
    private String fileName;
    private long createTime;
    /**
     * 自定义消息的类型，如 system、test、course
     */
    private String msgType;
    /**
     * 干预信息
     */
    private ChatIntervene chatIntervene;
    /**
     * 图片的各尺寸信息
     */
    private List<ChatLogDetail> details;
    /**
     * 发送平台，如 "Android"
     */
    private String optPlatform;
    /**
     * 发送时的消息类型：text、img、custom
     */
    private String imMsgType;
    /**
     * 文本消息内容(发送)
     */
    private String text;
    /**
     * 自定义消息内容(发送)，ImCustomMsg的JSON
     */
    private String desc;
    /**
     * 图片内容(发送)
     */
    private String base64;
    /**
     * 为1时服务端不做干预过滤；为null时不发送
     */
    private Integer checkIntervene;
    private int imageFormat;
    /**
     * 是否为自己发出的消息(本地)
     */
    private boolean send;
    /**
     * 语音是否已听(本地)
     */
    private boolean listened;
    /**
     * 发送状态(本地)：""发送中、SUCCESS、ERROR
     */
    private String msgStatus;
    /**
     * 文件下载状态(本地)：PROGRESS、SUCCESS、FAIL
     */
    private String fileStatus;
    /**
     * 本地文件路径
     */
    private String filePath;
    /**
     * 发送失败时保存的原消息，用于重发(本地，不参与JSON)
     */
    private transient Object sdkData;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getBodyMsg() {
        return bodyMsg;
    }

    public void setBodyMsg(String bodyMsg) {
        this.bodyMsg = bodyMsg;
    }

    public String getBodyLength() {
        return bodyLength;
    }

    public void setBodyLength(String bodyLength) {
        this.bodyLength = bodyLength;
    }

    public String getBodyUrl() {
        return bodyUrl;
    }

    public void setBodyUrl(String bodyUrl) {
        this.bodyUrl = bodyUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public ChatIntervene getChatIntervene() {
        return chatIntervene;
    }

    public void setChatIntervene(ChatIntervene chatIntervene) {
        this.chatIntervene = chatIntervene;
    }

    public List<ChatLogDetail> getDetails() {
        return details;
    }

    public void setDetails(List<ChatLogDetail> details) {
        this.details = details;
    }

    public String getOptPlatform() {
        return optPlatform;
    }

    public void setOptPlatform(String optPlatform) {
        this.optPlatform = optPlatform;
    }

    public String getImMsgType() {
        return imMsgType;
    }

    public void setImMsgType(String imMsgType) {
        this.imMsgType = imMsgType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public Integer getCheckIntervene() {
        return checkIntervene;
    }

    public void setCheckIntervene(Integer checkIntervene) {
        this.checkIntervene = checkIntervene;
    }

    public int getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(int imageFormat) {
        this.imageFormat = imageFormat;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public String getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(String msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(String fileStatus) {
        this.fileStatus = fileStatus;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Object getSdkData() {
        return sdkData;
    }

    public void setSdkData(Object sdkData) {
        this.sdkData = sdkData;
    }
}
