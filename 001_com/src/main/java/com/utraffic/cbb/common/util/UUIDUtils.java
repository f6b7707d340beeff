package com.utraffic.cbb.common.util;

import java.util.UUID;

/**
 * Creates unique ids.
 */
public final class UUIDUtils {
    private UUIDUtils() {
    }

    /**
     * a random UUID
     *
     * @return UUID text
     */
    public static String createUuid() {
        return UUID.randomUUID().toString();
    }
}
