package com.syberel.cbb.common.util;

/**
 * Unchecked casts, kept in one place.
 */
public final class SQMCastUtils {
    private SQMCastUtils() {
    }

    /**
     * casts an object to the type the caller expects
     *
     * @param obj object
     * @param <T> target type
     * @return the same object
     */
    @SuppressWarnings("unchecked")
    public static <T> T castObject(Object obj) {
        return (T) obj;
    }
}
