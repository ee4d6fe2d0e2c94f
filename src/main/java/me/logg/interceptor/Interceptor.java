/*
 * One step of Logg.e's chain: it either vetoes a level or returns the record to pass on.
 */
package me.logg.interceptor;

import me.logg.printer.Type;

/**
 * 日志拦截器
 */
public interface Interceptor {

    boolean isLoggable(Type type);

    LoggStructure intercept(LoggStructure logStructure);
}
