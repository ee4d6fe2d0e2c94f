/*
 * One task row: title, count and type are fixed by the constructor, while stat can be set
 * afterwards to hold a completion state.
 */
package com.lanrevik.sp.ui.index.job.entity;

/**
 * 任务
 */
public class Job {
    private String title;
    private int count;
    private String type;
    private int stat;

    public Job(String title, int count, String type) {
        this.title = title;
        this.count = count;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }
}
