/*
 * Immutable log record of level, tag and text; an interceptor changes a log by returning a new
 * instance, which Logg.e then passes on.
 */
package me.logg.interceptor;

import me.logg.printer.Type;

/**
 * 一条日志
 */
public class LoggStructure {

    private final Type type;
    private final String tag;
    private final String msg;

    public LoggStructure(Type type, String tag, String msg) {
        this.type = type;
        this.tag = tag;
        this.msg = msg;
    }

    public Type getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public String getMsg() {
        return msg;
    }
}
