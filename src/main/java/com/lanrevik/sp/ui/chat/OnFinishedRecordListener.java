/*
 * Callback given the recorded file's path and its length in whole seconds.
 */
package com.lanrevik.sp.ui.chat;

/**
 * 录音结束的回调
 */
public interface OnFinishedRecordListener {
    void onFinishedRecord(String audioPath, int seconds);
}
