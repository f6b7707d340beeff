/*
 * Stand-in for the analyzer library's string helper (com.huawei.nce.analyzer.util.AnlyStringUtils).
 */
package com.huawei.nce.analyzer.util;

public final class AnlyStringUtils {
    private AnlyStringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * String.valueOf of a value, or the default for null.
     *
     * @param value the value
     * @param defaultValue the answer for null
     * @return the string
     */
    public static String valueOf(Object value, String defaultValue) {
        return value == null ? defaultValue : String.valueOf(value);
    }
}
