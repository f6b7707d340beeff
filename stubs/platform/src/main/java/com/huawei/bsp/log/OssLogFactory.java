/*
 * Stand-in for the platform's logger factory (com.huawei.bsp.log.OssLogFactory): hands out loggers that go on to
 * slf4j.
 */
package com.huawei.bsp.log;

public final class OssLogFactory {
    private OssLogFactory() {
    }

    /**
     * The logger of a class.
     *
     * @param clazz the class
     * @return its logger
     */
    public static OssLog getLogger(Class<?> clazz) {
        return new Slf4jLog(org.slf4j.LoggerFactory.getLogger(clazz));
    }

    /**
     * The logger of a name.
     *
     * @param name the name
     * @return its logger
     */
    public static OssLog getLogger(String name) {
        return new Slf4jLog(org.slf4j.LoggerFactory.getLogger(name));
    }

    /**
     * The logger of a name, as getLogger(String).
     *
     * @param name the name
     * @return its logger
     */
    public static OssLog getLog(String name) {
        return getLogger(name);
    }
}
