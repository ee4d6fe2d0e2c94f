/*
 * Singleton fan-out that Logg.e calls once per line: logg forwards the line to each added callback
 * in the order they were added. The copy-on-write list lets callbacks be added during a logg call,
 * while that loop keeps iterating its old snapshot.
 */
package me.logg.interceptor.callback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.logg.printer.Type;

/**
 * 全局回调：每行日志交给所有已添加的回调
 */
public class GlobalCallback implements LoggCallback {

    private static final GlobalCallback INSTANCE = new GlobalCallback();
    private final List<LoggCallback> callbacks = new CopyOnWriteArrayList<>();

    public static GlobalCallback getInstance() {
        return INSTANCE;
    }

    public void addCallback(LoggCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void logg(Type type, String tag, String msg) {
        for (LoggCallback callback : callbacks) {
            callback.logg(type, tag, msg);
        }
    }
}
