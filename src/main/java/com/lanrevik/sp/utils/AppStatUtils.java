/*
 * Reports whether a package is in the foreground (1), in the background (2) or absent (0) by
 * checking the top activities of up to 20 running tasks.
 */
package com.lanrevik.sp.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppStatUtils {

    /**
     * 判断一个应用是在前台,后台,还是死的
     * 返回 1 前台，2 后台，0 未运行
     */
    public static int isAppAlive(Context context, String packageName) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Tasks come most recent first, so index 0 is the current foreground task.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(20);
        String runningActivity = runningTaskInfos.get(0).topActivity.getPackageName();
        if (runningActivity.equals(packageName)) {
            return 1;
        }
        // Any listed task whose top activity belongs to the package counts as background.
        for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
            if (taskInfo.topActivity.getPackageName().equals(packageName)) {
                return 2;
            }
        }
        return 0;
    }
}
