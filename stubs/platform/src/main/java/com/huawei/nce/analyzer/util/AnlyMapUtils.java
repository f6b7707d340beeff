/*
 * Stand-in for the analyzer library's map helper (com.huawei.nce.analyzer.util.AnlyMapUtils).
 */
package com.huawei.nce.analyzer.util;

import java.util.Map;

public final class AnlyMapUtils {
    private AnlyMapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * The value of a key as a string.
     *
     * @param key the key
     * @param map the map (may be null)
     * @param defaultValue the answer for a missing map, key or null value
     * @return String.valueOf of the value, or the default
     */
    public static String getStr(String key, Map<String, ?> map, String defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        Object value = map.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }
}
