/*
 * Immutable settings read by Logg: tag and debug come from the Buidler, whose defaults are tag
 * "Logg" and debug on. Each instance starts with one CollectionParse parser and one
 * LoggInterceptor. The getters return the live lists, so callers can add parsers or interceptors
 * after build.
 */
package me.logg.config;

import java.util.ArrayList;
import java.util.List;

import me.logg.interceptor.Interceptor;
import me.logg.interceptor.LoggInterceptor;
import me.logg.parser.CollectionParse;
import me.logg.parser.Parser;

/**
 * 日志配置：TAG、是否输出、解析器和拦截器
 */
public class LoggConfiguration {

    /**
     * Regex for a line break made of an optional CR then an LF, so "a\r\nb" and "a\nb" both split
     * into "a" and "b".
     */
    public static final String LINE_SPLIT = "\r?\n";

    private final String tag;
    private final boolean debug;
    private final List<Parser> parsers = new ArrayList<>();
    private final List<Interceptor> interceptors = new ArrayList<>();

    private LoggConfiguration(Buidler buidler) {
        tag = buidler.tag;
        debug = buidler.debug;
        parsers.add(new CollectionParse());
        interceptors.add(new LoggInterceptor());
    }

    public String getTag() {
        return tag;
    }

    public boolean isDebug() {
        return debug;
    }

    public List<Parser> getParsers() {
        return parsers;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public static class Buidler {
        private String tag = "Logg";
        private boolean debug = true;

        public Buidler setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Buidler setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public LoggConfiguration build() {
            return new LoggConfiguration(this);
        }
    }
}
