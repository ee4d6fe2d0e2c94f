/*
 * Renders objects of the class given by parseClassType; Utils.objectToString uses the first parser
 * that matches.
 */
package me.logg.parser;

/**
 * 某类对象的日志解析器
 */
public interface Parser<T> {

    Class<T> parseClassType();

    String parseString(T t);
}
