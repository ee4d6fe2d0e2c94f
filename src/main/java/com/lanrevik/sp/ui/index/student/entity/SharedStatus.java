/*
 * Carries the state of a video composition job: whether it succeeded, its percent done, and the
 * resulting mp4 address.
 */
package com.lanrevik.sp.ui.index.student.entity;

/**
 * 视频合成状态
 */
public class SharedStatus {
    private boolean success;
    private int percent;
    private String mp4url;

    public boolean isSuccess() {
        return success;
    }

    public int getPercent() {
        return percent;
    }

    public String getMp4url() {
        return mp4url;
    }
}
