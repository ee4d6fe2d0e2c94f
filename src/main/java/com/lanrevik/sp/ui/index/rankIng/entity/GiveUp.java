/*
 * Holds one entry of the like ranking: a head image URL, a nickname and surpportCount.
 * DialogRankIng shows surpportCount in each row's count column and loads the picture only when the
 * URL is non-empty.
 */
package com.lanrevik.sp.ui.index.rankIng.entity;

/**
 * 得赞列表
 */

public class GiveUp {
    private String bbHeadimage;
    private int surpportCount;
    private String nickName;

    public String getBbHeadimage() {
        return bbHeadimage;
    }

    public void setBbHeadimage(String bbHeadimage) {
        this.bbHeadimage = bbHeadimage;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSurpportCount() {
        return surpportCount;
    }

    public void setSurpportCount(int surpportCount) {
        this.surpportCount = surpportCount;
    }
}
