/*
 * Keeps one shared background HandlerThread and its Handler in static fields. initHandlerThread
 * creates them on first use, or again after the thread has died, and returns the Handler. release
 * drops pending work and stops the looper.
 */
package com.lanrevik.sp.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerThreadUtils {

    private static HandlerThread mHandlerThread;
    private static Handler mThreadHandler;

    /**
     * 初始化HandlerThread，返回一个Handler对象，通过该Handler对象，将任务
     * post到HandlerThread中执行
     */
    public static Handler initHandlerThread() {
        if (mHandlerThread == null || !mHandlerThread.isAlive()) { // 若HandlerThread为null，或者已退出
            mHandlerThread = new HandlerThread("handler-thread");
            mHandlerThread.start();  // 必须先开启线程
            // Bound to the new thread's looper, so posted tasks run on that thread one at a time,
            // in order.
            mThreadHandler = new Handler(mHandlerThread.getLooper());
        }
        return mThreadHandler;
    }

    public static void release() {
        if (mHandlerThread != null && mHandlerThread.getLooper() != null) {
            mThreadHandler.removeCallbacksAndMessages(null);
            mHandlerThread.getLooper().quit();
            // Only the thread reference is cleared; the next initHandlerThread sees null and
            // builds a fresh thread and Handler.
            mHandlerThread = null;
        }
    }
}
