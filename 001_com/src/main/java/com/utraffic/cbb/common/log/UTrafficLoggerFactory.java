package com.utraffic.cbb.common.log;

import org.slf4j.LoggerFactory;

/**
 * Creates the loggers of the service.
 */
public final class UTrafficLoggerFactory {
    private UTrafficLoggerFactory() {
    }

    /**
     * logger named after a class
     *
     * @param clazz class
     * @return logger
     */
    public static UTrafficLogger getLogger(Class<?> clazz) {
        return new UTrafficLogger(LoggerFactory.getLogger(clazz));
    }
}
