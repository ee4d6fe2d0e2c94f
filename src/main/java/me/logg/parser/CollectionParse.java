/*
 * Renders a Collection as multi-line text: a header with the runtime class name and size, then
 * each element on an indented line as "[index]:value", closed by "]". Element text comes from
 * Utils.objectToString.
 */
package me.logg.parser;

import android.annotation.SuppressLint;

import java.util.Collection;

import me.logg.config.LoggConstant;
import me.logg.util.Utils;

/**
 * Collection 的标准解析器
 */
public class CollectionParse implements Parser<Collection> {

    @Override
    public Class<Collection> parseClassType() {
        return Collection.class;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String parseString(Collection collection) {
        StringBuilder sb = new StringBuilder();
        sb.append(" ").append(LoggConstant.BR).append("%s size = %d")
                .append(" ").append(LoggConstant.BR).append("[")
                .append(LoggConstant.BR);
        // The header template is filled here, so a two-element ArrayList gives
        // "java.util.ArrayList size = 2".
        StringBuilder collectionString = new StringBuilder(String.format(sb.toString(), collection.getClass().getName(), collection.size()));
        if (!collection.isEmpty()) {
            int index = 0;
            for (Object object : collection) {
                String format = "[%d]:%s%s";
                collectionString
                        .append(" ").append(" ")
                        .append(" ").append(" ")
                        .append(String.format(format, index, Utils.objectToString(object), index < collection.size() - 1 ? "," + LoggConstant.BR : LoggConstant.BR)
                        );
                index++;
            }
        }
        collectionString.append("]");
        return collectionString.toString();
    }
}
