package com.huawei.sqm.util;

import com.huawei.sqm.SqmException;

/**
 * Throws the service's failure.
 */
public final class ThrowSqmExceptionUtils {
    private ThrowSqmExceptionUtils() {
    }

    /**
     * Throws a SqmException with an error code and a message.
     *
     * @param errorCode error code
     * @param message message
     */
    public static void throwSqmException(String errorCode, String message) {
        throw new SqmException(errorCode, message);
    }
}
