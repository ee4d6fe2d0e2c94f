/*
 * Holds one chat group as a serializable value object: display fields, the time of its last
 * message, an unread count, its members and its message history. Apart from accessors, only
 * getFormatDate derives a value and only addMsg changes the history, creating it on first use. The
 * nested GroupMembersBean describes one member with id, image, pen id and nickname fields.
 */
package com.lanrevik.sp.ui.chat.entity;

import com.lanrevik.sp.utils.MyLinkList;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 聊天组的对象
 */
 public class ChatGroup implements Serializable {
    /**
     * A fixed UID lets serialized groups still deserialize after recompiling, as long as the field
     * layout stays compatible; changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 8241970228716425211L;

    private String appUserId;
    /**
     * 头像
     */
    private String headImage;
    /**
     * 群组名称
     */
    private String nickName; //群名字
    /**
     * 笔的id
     */
    private String penManagerid;
    private String wifiPenId;
    /**
     * 群最近一次消息时间
     */
    private long date;
    /**
     * 未读消息的数量
     */
    private int noReadCount; //未读消息的数量
    /**
     * 聊天消息记录
     */
    private MyLinkList<ChatMsg> msgList; //消息list
    /**
     * 群组成员
     */
    private List<GroupMembersBean> groupMembers; //群员list

    /**
     * Prints the whole message and member lists through their own toString; each member prints via
     * GroupMembersBean.toString, while each ChatMsg shows only its id and read flag.
     */
    @Override
    public String toString() {
        return "ChatGroup{" +
                "appUserId='" + appUserId + '\'' +
                ", headImage='" + headImage + '\'' +
                ", nickName='" + nickName + '\'' +
                ", penManagerid='" + penManagerid + '\'' +
                ", wifiPenId='" + wifiPenId + '\'' +
                ", date=" + date +
                ", noReadCount=" + noReadCount +
                ", msgList=" + msgList +
                ", groupMembers=" + groupMembers +
                '}';
    }

    /**
     * Stored on its own and not recomputed from the isRead flags in msgList; within this class
     * only setNoReadCount changes it.
     */
    public int getNoReadCount() {
        return noReadCount;
    }

    public void setNoReadCount(int noReadCount) {
        this.noReadCount = noReadCount;
    }

    public long getDate() {
        return date;
    }

    /**
     * Returns an empty string when date is 0; otherwise date is read as milliseconds since the
     * epoch and formatted in the device's default time zone, e.g. 86400000 gives 1970-01-02 in
     * UTC. A new formatter is built on each call, so no SimpleDateFormat instance is shared
     * between callers.
     */
    public String getFormatDate() {
        if(date==0){
            return "";
        }else{
           return new SimpleDateFormat("yyyy-MM-dd").format(new Date(date));
        }
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPenManagerid() {
        return penManagerid;
    }

    public void setPenManagerid(String penManagerid) {
        this.penManagerid = penManagerid;
    }

    public String getWifiPenId() {
        return wifiPenId;
    }

    public void setWifiPenId(String wifiPenId) {
        this.wifiPenId = wifiPenId;
    }

    public List<GroupMembersBean> getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(List<GroupMembersBean> groupMembers) {
        this.groupMembers = groupMembers;
    }

    public MyLinkList<ChatMsg> getMsgList() {
        return msgList;
    }

    public void setMsgList(MyLinkList<ChatMsg> msgList) {
        this.msgList = msgList;
    }

    /**
     * Creates the history lazily, so a group built or deserialized without a list can still take
     * messages; each message is then passed to addLast.
     */
    public void addMsg(ChatMsg msg) {
        if (msgList == null) {
            msgList = new MyLinkList<>();
        }
        msgList.addLast(msg);
    }

    /**
     * Serializable on its own because the groupMembers list holding it is serialized with the
     * group; it keeps plain member fields and derives no values.
     */
    public static class GroupMembersBean implements Serializable {
        private String appUserId;
        /**
         * 头像
         */
        private String headImg;
        private String wifiPenId;
        /**
         * 成员昵称
         */
        private String nickname;

        @Override
        public String toString() {
            return "GroupMembersBean{" +
                    "appUserId='" + appUserId + '\'' +
                    ", headImg='" + headImg + '\'' +
                    ", wifiPenId='" + wifiPenId + '\'' +
                    ", nickname='" + nickname + '\'' +
                    '}';
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAppUserId() {
            return appUserId;
        }

        public void setAppUserId(String appUserId) {
            this.appUserId = appUserId;
        }

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public String getWifiPenId() {
            return wifiPenId;
        }

        public void setWifiPenId(String wifiPenId) {
            this.wifiPenId = wifiPenId;
        }
    }
}
