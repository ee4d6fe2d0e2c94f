/*
 * The local record of the signed-in user. It combines login credentials and token with profile
 * fields and two pen lists copied from the server in CommUtils.changeUser. The whole object is
 * serialized through ObjectStreamUtils under its class name. The pen lists start empty, and their
 * setters turn null into an empty list. getPens merges both lists for callers such as
 * CommUtils.routePage.
 */
package com.lanrevik.sp.ui.login.entity;

import com.lanrevik.sp.ui.index.entity.PenInfoBindedBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的用户：登录信息加服务器资料
 */
public class User implements Serializable {

    /**
     * A fixed serialVersionUID keeps the saved user file readable while the field layout stays the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private String tel;
    private String pwd;
    private String token;
    private String subscribe;
    private String id;
    private String nickName;
    private String headImg;
    private String remark;
    private String openId;
    private boolean share;
    /**
     * Starts as an empty list so a freshly created User has no null pen list.
     */
    private List<PenInfoBindedBean> penInfoBinded = new ArrayList<>();
    private List<PenInfoBindedBean> penInfoManage = new ArrayList<>();

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public List<PenInfoBindedBean> getPenInfoBinded() {
        return penInfoBinded;
    }

    public void setPenInfoBinded(List<PenInfoBindedBean> penInfoBinded) {
        // A server reply without the list becomes an empty list. This keeps getPens and
        // routePage's isEmpty check from throwing.
        this.penInfoBinded = penInfoBinded == null ? new ArrayList<PenInfoBindedBean>() : penInfoBinded;
    }

    public List<PenInfoBindedBean> getPenInfoManage() {
        return penInfoManage;
    }

    public void setPenInfoManage(List<PenInfoBindedBean> penInfoManage) {
        this.penInfoManage = penInfoManage == null ? new ArrayList<PenInfoBindedBean>() : penInfoManage;
    }

    // 绑定的和管理的笔
    public List<PenInfoBindedBean> getPens() {
        // Builds a new list on every call, bound pens first and then managed ones. Changing the
        // result does not affect this user. For example, one bound and two managed pens give three
        // entries; a pen present in both lists appears twice.
        List<PenInfoBindedBean> pens = new ArrayList<>(penInfoBinded);
        pens.addAll(penInfoManage);
        return pens;
    }
}
