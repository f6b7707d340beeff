/*
 * Stand-in for the analyzer library's logger factory (com.huawei.nce.analyzer.util.LoggerFactory): hands out
 * loggers that go on to slf4j.
 */
package com.huawei.nce.analyzer.util;

import com.huawei.bsp.log.Slf4jLog;

public final class LoggerFactory {
    private LoggerFactory() {
    }

    /**
     * The logger of a class.
     *
     * @param clazz the class
     * @return its logger
     */
    public static Logger getLogger(Class<?> clazz) {
        return new Slf4jLog(org.slf4j.LoggerFactory.getLogger(clazz));
    }

    /**
     * The logger of a name.
     *
     * @param name the name
     * @return its logger
     */
    public static Logger getLogger(String name) {
        return new Slf4jLog(org.slf4j.LoggerFactory.getLogger(name));
    }
}
