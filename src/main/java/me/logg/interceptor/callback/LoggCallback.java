/*
 * Receives each single log line, with its level and tag, through GlobalCallback.
 */
package me.logg.interceptor.callback;

import me.logg.printer.Type;

/**
 * 日志回调
 */
public interface LoggCallback {

    void logg(Type type, String tag, String msg);
}
