/*
 * Stand-in for the FlycoTabLayout 2.x library: the data of one tab (title, selected and
 * unselected icon resources).
 */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
