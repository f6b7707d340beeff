package com.utraffic.cbb.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The shared log of the service's common utilities.
 */
public final class LogUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger("com.utraffic.cbb");

    private LogUtil() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
