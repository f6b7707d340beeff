/*
 * Wraps an SLF4J logger and passes each message and its arguments on unchanged. The constructor is
 * package-private, so code outside this package gets instances through the factory.
 */
package com.utraffic.cbb.common.log;

import org.slf4j.Logger;

/**
 * Logger of the service; messages use "{}" placeholders.
 */
public class UTrafficLogger {
    private final Logger logger;

    UTrafficLogger(Logger logger) {
        this.logger = logger;
    }

    public void debug(String msg, Object... args) {
        logger.debug(msg, args);
    }

    public void info(String msg, Object... args) {
        logger.info(msg, args);
    }

    public void warn(String msg, Object... args) {
        logger.warn(msg, args);
    }

    public void error(String msg, Object... args) {
        logger.error(msg, args);
    }

    /**
     * Lets callers skip building costly log arguments when debug output is off.
     */
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }
}
