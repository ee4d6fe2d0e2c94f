/*
 * LinkedList capped at 50 on addLast: going over the cap removes the head element.
 */
package com.lanrevik.sp.utils;

import java.util.LinkedList;

public class MyLinkList<T>  extends LinkedList<T> {
    @Override
    public void addLast(T t) {
        super.addLast(t);
        if (size()>50){
            removeFirst();
        }
    }

}
