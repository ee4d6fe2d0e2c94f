package me.logg.config;

/**
 * 常量
 */
public class LoggConstant {

    // 换行符
    public static final String BR = System.getProperty("line.separator");
}
