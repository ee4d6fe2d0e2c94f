/*
 * Plain holder for one activity item: a creation time, a topic and two image address strings, all
 * read-only once parsed.
 */
package com.lanrevik.sp.ui.index.act.entity;

/**
 * 活动
 */
public class Act {
    private String createTime;
    private String topic;
    private String photo;
    private String photourl2;

    public String getCreateTime() {
        return createTime;
    }

    public String getTopic() {
        return topic;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhotourl2() {
        return photourl2;
    }
}
