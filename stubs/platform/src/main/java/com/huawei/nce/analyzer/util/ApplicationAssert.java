/*
 * Stand-in for the analyzer library's checked assertions (com.huawei.nce.analyzer.util.ApplicationAssert): a failed
 * check throws AnlyServiceException with the error id given and the message pattern filled with its arguments.
 */
package com.huawei.nce.analyzer.util;

public final class ApplicationAssert {
    private ApplicationAssert() {
    }

    public static void isTrue(boolean expression, String errorId, String pattern, Object... args)
        throws AnlyServiceException {
        if (!expression) {
            throw failure(errorId, pattern, args);
        }
    }

    public static void notNull(Object object, String errorId, String pattern, Object... args)
        throws AnlyServiceException {
        if (object == null) {
            throw failure(errorId, pattern, args);
        }
    }

    private static AnlyServiceException failure(String errorId, String pattern, Object... args) {
        AnlyServiceException exception = new AnlyServiceException(pattern, args == null ? new Object[0] : args);
        if (errorId != null) {
            exception.setId(errorId);
        }
        return exception;
    }
}
