/*
 * Read-only user profile filled by deserialization, since it has no setters. Besides the profile
 * strings it holds two pen lists with the same element type: one for bound pens and one for
 * managed pens. Neither list is initialized, so either is null unless the parser sets it.
 */
package com.lanrevik.sp.ui.index.entity;

import java.util.List;

/**
 * 服务器上的用户资料 (appuser/getone)
 */
public class UserMsg {

    private String id;
    private String nickName;
    private String headImg;
    private String remark;
    private String openId;
    private List<PenInfoBindedBean> penInfoBinded;
    private List<PenInfoBindedBean> penInfoManage;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getRemark() {
        return remark;
    }

    public String getOpenId() {
        return openId;
    }

    public List<PenInfoBindedBean> getPenInfoBinded() {
        return penInfoBinded;
    }

    public List<PenInfoBindedBean> getPenInfoManage() {
        return penInfoManage;
    }

    /**
     * Prints every field for logging, with the pen lists shown through their elements' own
     * toString.
     */
    @Override
    public String toString() {
        return "UserMsg{id='" + id + "', nickName='" + nickName + "', headImg='" + headImg + "', remark='" + remark
                + "', openId='" + openId + "', penInfoBinded=" + penInfoBinded + ", penInfoManage=" + penInfoManage + "}";
    }
}
