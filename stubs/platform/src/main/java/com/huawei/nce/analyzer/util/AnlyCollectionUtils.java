/*
 * Stand-in for the analyzer library's collection helper (com.huawei.nce.analyzer.util.AnlyCollectionUtils).
 */
package com.huawei.nce.analyzer.util;

import java.util.Collection;

public final class AnlyCollectionUtils {
    private AnlyCollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
