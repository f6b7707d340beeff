package com.utraffic.cbb.common.log;

/**
 * Result of an operation log record.
 */
public enum LogResult {
    /**
     * the operation succeeded
     */
    SUCCESSFUL,

    /**
     * the operation failed
     */
    FAILURE
}
