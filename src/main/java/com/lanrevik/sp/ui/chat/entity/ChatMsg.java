/*
 * Describes one voice chat message: its sender, the sender's avatar, the audio URL and length, a
 * read flag and a creation time kept as a string. Besides plain accessors, getAudioSecondsEmtyp
 * turns the length into padding text that the list row delegates place beside the seconds count.
 */
package com.lanrevik.sp.ui.chat.entity;

import java.io.Serializable;

/**
 * 消息的对象
 */
 public class ChatMsg implements Serializable {

    private static final long serialVersionUID = 8241970228716425212L;

    /**
     * 消息ID
     */
    private String id;
    /**
     * Read by MsgComingItemDelagate, where only 0 shows the unread marker and any other value
     * hides it.
     */
    private int isRead; // 0为未读取，1为已读取
    /**
     * 语音的时长
     */
    private int audioSeconds;
    private String penId;
    /**
     * 语音的url地址
     */
    private String audioUrl;
    /**
     * 发送者的头像
     */
    private String senderHeadImg;
    /**
     * 消息的发送ID 可以根据是与不是本账号的id确定消息是接受还是发送
     */
    private String senderId;

    private String createTime;

    private int contextType;

    /**
     * Prints only id and isRead, so logs of a group's message list show neither sender nor audio
     * data.
     */
    @Override
    public String toString() {
        return "ChatMsg{" +
                "id='" + id + '\'' +
                ", isRead=" + isRead +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getAudioSeconds() {
        return audioSeconds;
    }

    /**
     * Returns one space per second of audio, so longer clips give wider bubble text: 3 seconds
     * gives three spaces, and 0 or a negative length gives an empty string.
     */
    public String getAudioSecondsEmtyp() {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < audioSeconds; i++) {
            stringBuffer.append(" ");
        }
        return stringBuffer.toString();
    }


    public void setAudioSeconds(int audioSeconds) {
        this.audioSeconds = audioSeconds;
    }

    public String getPenId() {
        return penId;
    }

    public void setPenId(String penId) {
        this.penId = penId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getContextType() {
        return contextType;
    }

    public void setContextType(int contextType) {
        this.contextType = contextType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSenderHeadImg() {
        return senderHeadImg;
    }

    public void setSenderHeadImg(String senderHeadImg) {
        this.senderHeadImg = senderHeadImg;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }
}
