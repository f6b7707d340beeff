package com.huawei.sqm.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings of the service, from Java system properties ("sqm." + name) or else the environment
 * (SQM_ + name in upper case).
 */
public final class SqmPropertyUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(SqmPropertyUtils.class);

    private SqmPropertyUtils() {
    }

    /**
     * A setting as text.
     *
     * @param name setting name
     * @return value or null
     */
    public static String getProp(String name) {
        String v = System.getProperty("sqm." + name);
        if (v == null) {
            v = System.getenv("SQM_" + name.replace('.', '_').toUpperCase(java.util.Locale.ROOT));
        }
        return v;
    }

    /**
     * A setting as a number.
     *
     * @param name setting name
     * @param defaultValue default, also for a value that is no number
     * @return value or default
     */
    public static int getIntProp(String name, int defaultValue) {
        String v = getProp(name);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            LOGGER.warn("Setting {} is no number: {}", name, v);
            return defaultValue;
        }
    }
}
