/*
 * Holds one page's total score and counts of read, follow and test attempts. Only the total score
 * has an accessor.
 */
package com.lanrevik.sp.ui.index.student.entity;

/**
 * 某页的点读成绩，整个对象转成 json 交给学习页面的 setRemoteData
 */
public class Student {
    private String totalScore;
    private int readTimes;
    private int followTimes;
    private int testTimes;

    public String getTotalScore() {
        return totalScore;
    }
}
