/*
 * Logs one object at error level: Utils.objectToString makes its text, each configured interceptor
 * in turn may drop the record or replace it, and the text is split into lines. Each line is
 * printed to logcat when debug is on and always handed to GlobalCallback. init swaps the static
 * configuration that every call reads.
 */
package me.logg;

import android.util.Log;

import me.logg.config.LoggConfiguration;
import me.logg.interceptor.Interceptor;
import me.logg.interceptor.LoggStructure;
import me.logg.interceptor.callback.GlobalCallback;
import me.logg.printer.Type;
import me.logg.util.Utils;

/**
 * 日志入口
 */
public class Logg {

    private static LoggConfiguration configuration = new LoggConfiguration.Buidler().build();

    public static void init(LoggConfiguration config) {
        configuration = config;
    }

    public static LoggConfiguration getConfiguration() {
        return configuration;
    }

    public static void e(Object object) {
        LoggStructure structure = new LoggStructure(Type.E, configuration.getTag(), Utils.objectToString(object));
        for (Interceptor interceptor : configuration.getInterceptors()) {
            if (!interceptor.isLoggable(structure.getType())) {
                // One refusing interceptor ends the call and drops the whole message, not just
                // this interceptor's step.
                return;
            }
            structure = interceptor.intercept(structure);
        }
        for (String line : structure.getMsg().split(LoggConfiguration.LINE_SPLIT)) {
            if (configuration.isDebug()) {
                Log.println(Log.ERROR, structure.getTag(), line);
            }
            GlobalCallback.getInstance().logg(structure.getType(), structure.getTag(), line);
        }
    }
}
