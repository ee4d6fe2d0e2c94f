/*
 * Renders an object for logging: null gives "null". Otherwise it uses the first configured parser
 * whose class is the object's class or a supertype of it, and falls back to toString.
 */
package me.logg.util;

import me.logg.Logg;
import me.logg.parser.Parser;

/**
 * 对象转字符串：有对应解析器的用解析器，否则 toString
 */
public class Utils {

    @SuppressWarnings("unchecked")
    public static String objectToString(Object object) {
        if (object == null) {
            return "null";
        }
        for (Parser parser : Logg.getConfiguration().getParsers()) {
            if (parser.parseClassType().isAssignableFrom(object.getClass())) {
                return parser.parseString(object);
            }
        }
        return object.toString();
    }
}
