/*
 * Holds one sign-in record as a creation timestamp string and a status string. The day of the
 * month is taken from the timestamp by fixed character positions.
 */
package com.lanrevik.sp.ui.index.sign.entity;

/**
 * 签到记录
 */
public class Sign {
    private String createTime;
    private String status;

    public Sign() {
    }

    public Sign(String createTime, String status) {
        this.createTime = createTime;
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 日期中的"日"，如 2020-03-05 01:01:01 → 05
     */
    public String getDate() {
        // createTime must have at least ten characters, with the day in the ninth and tenth. A
        // shorter string throws StringIndexOutOfBoundsException.
        return createTime.substring(8, 10);
    }
}
