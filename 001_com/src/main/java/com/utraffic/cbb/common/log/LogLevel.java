package com.utraffic.cbb.common.log;

/**
 * Level of an operation log record.
 */
public enum LogLevel {
    /**
     * ordinary operation
     */
    MINOR,

    /**
     * operation that may affect the service of devices
     */
    RISK
}
