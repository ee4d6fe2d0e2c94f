/*
 * Bean with seven profile fields, all stored as strings, including age, that are read and written
 * through matching getter and setter pairs.
 */
package com.lanrevik.sp.ui.me.meInfo.entity;

public class SpenUser {

    private String name;
    private String spen;
    private String age;
    private String sex;
    private String zan;
    private String nvli;
    private String icon;



    /**
     * Arguments map to fields in declaration order: name, spen, age, sex, zan, nvli, icon. Because
     * every parameter is a String, passing two in the wrong order compiles and silently swaps
     * those fields.
     */
    public SpenUser(String name, String spen, String age, String sex, String zan, String nvli, String icon) {
        this.name = name;
        this.spen = spen;
        this.age = age;
        this.sex = sex;
        this.zan = zan;
        this.nvli = nvli;
        this.icon = icon;
    }

    /**
     * Leaves every field null until a setter assigns it.
     */
    public SpenUser() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpen() {
        return spen;
    }

    public void setSpen(String spen) {
        this.spen = spen;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getZan() {
        return zan;
    }

    public void setZan(String zan) {
        this.zan = zan;
    }

    public String getNvli() {
        return nvli;
    }

    public void setNvli(String nvli) {
        this.nvli = nvli;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
