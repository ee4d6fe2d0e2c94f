/*
 * A mutable, serializable data holder: each field is set and read through its own plain setter and
 * getter, with no checks and no links between fields. Only two members do more: getSex turns the
 * numeric bbSex into display text, and toString prints most of the fields for logging. The isCheck
 * flag sits beside the record data and lets a list track selection on the same object.
 */
package com.lanrevik.sp.ui.index.entity;

import java.io.Serializable;

public class PenInfoBindedBean implements Serializable {

    /**
     * Keeping this id fixed lets Java serialization read back instances written before fields were
     * added or removed; changing it makes those older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 6529685098267757691L;

    private String activationTime;
    /**
     * Typed as Object, so whatever value is set is kept as is, and toString prints it through its
     * own toString, or "null".
     */
    private Object appuserId;
    private Object appuserName;
    private String bbAddress;
    private String bbBirthday;
    private String bbHeadimage;
    /**
     * Read by getSex: 0 and 1 map to text, and any other value, including a never-set field, falls
     * through to the dash branch only if it is neither 0 nor 1; an unset int is 0.
     */
    private int bbSex;
    private Object channelId;
    private String channelName;
    private String createTime;
    private String id;
    private int isDelete;
    private String mac;
    private String manNo;
    private String manufacturersDate;
    private String nickName;
    private String penAndUserId;
    private String updateTime;
    /**
     * Int counters default to 0 when never set, and neither this nor effortValue appears in
     * toString.
     */
    private int surpportCount;
    private int effortValue;
    // 是否被选中
    private boolean isCheck = false;

    /**
     * The flag defaults to false; because it is not transient, it travels through Java
     * serialization with the record data.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public int getEffortValue() {
        return effortValue;
    }

    public void setEffortValue(int effortValue) {
        this.effortValue = effortValue;
    }

    public int getSurpportCount() {
        return surpportCount;
    }

    public void setSurpportCount(int surpportCount) {
        this.surpportCount = surpportCount;
    }

    public String getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(String activationTime) {
        this.activationTime = activationTime;
    }

    public Object getAppuserId() {
        return appuserId;
    }

    public void setAppuserId(Object appuserId) {
        this.appuserId = appuserId;
    }

    public Object getAppuserName() {
        return appuserName;
    }

    public void setAppuserName(Object appuserName) {
        this.appuserName = appuserName;
    }

    public String getBbAddress() {
        return bbAddress;
    }

    public void setBbAddress(String bbAddress) {
        this.bbAddress = bbAddress;
    }

    public String getBbBirthday() {
        return bbBirthday;
    }

    public void setBbBirthday(String bbBirthday) {
        this.bbBirthday = bbBirthday;
    }

    public String getBbHeadimage() {
        return bbHeadimage;
    }

    public void setBbHeadimage(String bbHeadimage) {
        this.bbHeadimage = bbHeadimage;
    }

    public int getBbSex() {
        return bbSex;
    }

    public void setBbSex(int bbSex) {
        this.bbSex = bbSex;
    }

    public Object getChannelId() {
        return channelId;
    }

    public void setChannelId(Object channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getManNo() {
        return manNo;
    }

    public void setManNo(String manNo) {
        this.manNo = manNo;
    }

    public String getManufacturersDate() {
        return manufacturersDate;
    }

    public void setManufacturersDate(String manufacturersDate) {
        this.manufacturersDate = manufacturersDate;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPenAndUserId() {
        return penAndUserId;
    }

    public void setPenAndUserId(String penAndUserId) {
        this.penAndUserId = penAndUserId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Maps bbSex to display text, each result keeping its leading space: 0 gives " 男", 1 gives "
     * 女", and any other value, such as 2 or -1, gives "-" with no space.
     */
    public String getSex() {
        return bbSex == 0 ? " 男" : (bbSex == 1 ? " 女" : "-");
    }

    @Override
    public String toString() {
        // Prints 18 of the 21 instance fields; String fields are wrapped in single quotes, so a
        // null one appears as 'null', while Object and int fields appear bare.
        return "PenInfoBindedBean{" +
                "activationTime='" + activationTime + '\'' +
                ", appuserId=" + appuserId +
                ", appuserName=" + appuserName +
                ", bbAddress='" + bbAddress + '\'' +
                ", bbBirthday='" + bbBirthday + '\'' +
                ", bbHeadimage='" + bbHeadimage + '\'' +
                ", bbSex=" + bbSex +
                ", channelId=" + channelId +
                ", channelName='" + channelName + '\'' +
                ", createTime='" + createTime + '\'' +
                ", id='" + id + '\'' +
                ", isDelete=" + isDelete +
                ", mac='" + mac + '\'' +
                ", manNo='" + manNo + '\'' +
                ", manufacturersDate='" + manufacturersDate + '\'' +
                ", nickName='" + nickName + '\'' +
                ", penAndUserId='" + penAndUserId + '\'' +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }
}
