package com.syberel.cbb.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Map helpers.
 */
public final class MapUtils {
    private MapUtils() {
    }

    /**
     * whether a map is null or empty
     *
     * @param map map
     * @return true when null or empty
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * whether a map has entries
     *
     * @param map map
     * @return true when not null and not empty
     */
    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * adds a value to the list kept under a key, creating the list when the key is new
     *
     * @param map map of lists
     * @param key key
     * @param value value to add
     * @param <K> key type
     * @param <V> value type
     */
    public static <K, V> void putListValue(Map<K, List<V>> map, K key, V value) {
        map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }
}
