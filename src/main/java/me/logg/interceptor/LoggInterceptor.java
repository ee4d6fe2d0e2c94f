/*
 * Lets every log type through and returns each structure unchanged.
 */
package me.logg.interceptor;

import me.logg.printer.Type;

public class LoggInterceptor implements Interceptor {

    @Override
    public boolean isLoggable(Type type) {
        return true;
    }

    @Override
    public LoggStructure intercept(LoggStructure logStructure) {
        return logStructure;
    }
}
