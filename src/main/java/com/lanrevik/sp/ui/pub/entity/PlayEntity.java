/*
 * Pairs a Signal with a string named pream in two public fields set by the constructor; toString
 * prints both.
 */
package com.lanrevik.sp.ui.pub.entity;

import com.lanrevik.sp.module.constant.Signal;

public class PlayEntity {
    public Signal signal;
    public String pream;

    public PlayEntity(Signal signal, String pream) {
        this.signal = signal;
        this.pream = pream;
    }

    @Override
    public String toString() {
        return "PlayEntity{" +
                "signal=" + signal +
                ", pream='" + pream + '\'' +
                '}';
    }
}
