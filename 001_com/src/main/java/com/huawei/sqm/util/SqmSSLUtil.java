package com.huawei.sqm.util;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The TLS context of connections to element managers: the JVM's default context, which checks
 * server certificates against the JVM's trust store.
 */
public final class SqmSSLUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(SqmSSLUtil.class);

    private SqmSSLUtil() {
    }

    /**
     * The TLS context.
     *
     * @return context, or null when the JVM offers none
     */
    public static SSLContext getSSLConnectionSocketFactory() {
        try {
            return SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("No TLS context: {}", e.getMessage());
            return null;
        }
    }
}
