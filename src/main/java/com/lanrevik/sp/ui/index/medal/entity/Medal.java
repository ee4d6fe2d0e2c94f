/*
 * Plain data holder with getters and setters for effortValue, grade, effortCoin, penid and two
 * lists of integer states. Nothing here validates, defaults or copies a value, so each list setter
 * keeps the exact list reference it is given and its getter hands that same reference back.
 */
package com.lanrevik.sp.ui.index.medal.entity;

import java.util.List;

public class Medal {
    private int effortValue;
    private int grade;
    private int effortCoin;
    private String penid;
    /**
     * Both lists stay null until their setters run, because no field has an initializer.
     */
    private List<Integer> medalState;
    private List<Integer> achMedalState;

    public int getEffortValue() {
        return effortValue;
    }

    public void setEffortValue(int effortValue) {
        this.effortValue = effortValue;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getEffortCoin() {
        return effortCoin;
    }

    public void setEffortCoin(int effortCoin) {
        this.effortCoin = effortCoin;
    }

    public String getPenid() {
        return penid;
    }

    public void setPenid(String penid) {
        this.penid = penid;
    }

    public List<Integer> getMedalState() {
        return medalState;
    }

    public void setMedalState(List<Integer> medalState) {
        this.medalState = medalState;
    }

    public List<Integer> getAchMedalState() {
        return achMedalState;
    }

    public void setAchMedalState(List<Integer> achMedalState) {
        this.achMedalState = achMedalState;
    }
}
