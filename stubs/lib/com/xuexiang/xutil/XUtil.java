/*
 * Stand-in for the XUtil library: keeps the application context that its other utilities
 * (ToastUtils) use.
 */
package com.xuexiang.xutil;

import android.app.Application;
import android.content.Context;

public final class XUtil {
    private static Context context;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) throw new IllegalStateException("XUtil.init(Application) was not called");
        return context;
    }
}
