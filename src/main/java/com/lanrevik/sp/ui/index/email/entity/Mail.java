/*
 * One mail item; it is Serializable with a fixed serialVersionUID so passed or stored instances
 * stay readable. readtimes is the only settable field, so a screen can update the read count
 * locally.
 */
package com.lanrevik.sp.ui.index.email.entity;

import java.io.Serializable;

/**
 * 邮件
 */
public class Mail implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String context;
    private int readtimes;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getContext() {
        return context;
    }

    public int getReadtimes() {
        return readtimes;
    }

    public void setReadtimes(int readtimes) {
        this.readtimes = readtimes;
    }

    public String getCreateTime() {
        return createTime;
    }
}
