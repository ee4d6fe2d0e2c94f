/*
 * Stand-in for the XUtil library: a Toast of the text for the given duration
 * (Toast.LENGTH_SHORT or LENGTH_LONG).
 */
package com.xuexiang.xutil.tip;

import android.widget.Toast;

import com.xuexiang.xutil.XUtil;

public final class ToastUtils {

    public static void toast(String text, int duration) {
        Toast.makeText(XUtil.getContext(), text, duration).show();
    }
}
