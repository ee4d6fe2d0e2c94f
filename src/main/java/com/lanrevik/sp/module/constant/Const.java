/*
 * Resolves the audio folder under the app's internal files directory, creating it on each call
 * before returning its path.
 */
package com.lanrevik.sp.module.constant;

import com.lanrevik.sp.App;

import java.io.File;

/**
 * 常量
 */
public class Const {

    // 录音目录，以 / 结尾
    public static String getAudioDir() {
        File dir = new File(App.context.getFilesDir(), "audio");
        dir.mkdirs();
        return dir.getPath() + "/";
    }
}
