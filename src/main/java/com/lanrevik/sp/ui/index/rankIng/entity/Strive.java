/*
 * Holds one entry of the effort ranking: a head image URL, a nickname and effortValue.
 * DialogRankIng shows effortValue in each row's count column and loads the picture only when the
 * URL is non-empty.
 */
package com.lanrevik.sp.ui.index.rankIng.entity;

/**
 * 努力列表
 */

public class Strive {
    private String bbHeadimage;
    private int effortValue;
    private String nickName;

    public String getBbHeadimage() {
        return bbHeadimage;
    }

    public void setBbHeadimage(String bbHeadimage) {
        this.bbHeadimage = bbHeadimage;
    }

    public int getEffortValue() {
        return effortValue;
    }

    public void setEffortValue(int effortValue) {
        this.effortValue = effortValue;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
