package com.huawei.sqm.util;

/**
 * Unchecked casts in one place.
 */
public final class SQMCastUtils {
    private SQMCastUtils() {
    }

    /**
     * The object as the type the caller expects.
     *
     * @param obj object
     * @param <T> expected type
     * @return the same object
     * @throws ClassCastException where the caller uses it as a type it is not
     */
    @SuppressWarnings("unchecked")
    public static <T> T castObject(Object obj) {
        return (T) obj;
    }
}
