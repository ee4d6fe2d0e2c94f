/*
 * Log levels; E, the only one, is the level that Logg.e stamps on its records.
 */
package me.logg.printer;

/**
 * 日志级别
 */
public enum Type {
    E
}
