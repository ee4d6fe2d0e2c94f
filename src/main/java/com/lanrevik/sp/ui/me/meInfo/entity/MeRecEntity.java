/*
 * Plain holder for a title and value string, an int icon, an int id and a third string; all fields
 * are public and can be set directly or through the full constructor.
 */
package com.lanrevik.sp.ui.me.meInfo.entity;

public class MeRecEntity {

    public String title;
    public String value;
    public int icon;
    public int id;
    public String three;


    public MeRecEntity() {
    }

    public MeRecEntity(String title, String value, int icon, int id, String three) {
        this.title = title;
        this.value = value;
        this.icon = icon;
        this.id = id;
        this.three = three;

    }

    @Override
    public String toString() {
        // Prints only title, value and icon; id and three are left out.
        return "MeRecEntity{" +
                "title='" + title + '\'' +
                ", value='" + value + '\'' +
                ", icon=" + icon +
                '}';
    }
}
