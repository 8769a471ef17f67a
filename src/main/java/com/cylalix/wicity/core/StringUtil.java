package com.cylalix.wicity.core;

public class StringUtil {

    /**
     * True for null and for text made only of white space.
     */
    public static boolean isWhitespaces(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
