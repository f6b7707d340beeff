/*
 * Stand-in for the baize string checks (com.huawei.baize.base.string.StringCheckUtils).
 */
package com.huawei.baize.base.string;

public final class StringCheckUtils {
    private StringCheckUtils() {
    }

    /**
     * Whether a text holds a Chinese (Han) character.
     *
     * @param value the text
     * @return false for null
     */
    public static boolean containsChineseChar(String value) {
        return value != null && value.codePoints()
            .anyMatch(cp -> Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN);
    }
}
