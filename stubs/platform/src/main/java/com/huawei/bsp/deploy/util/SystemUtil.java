/*
 * Stand-in for the platform's environment reader (com.huawei.bsp.deploy.util.SystemUtil): a system property of the
 * name, else the process environment variable.
 */
package com.huawei.bsp.deploy.util;

public final class SystemUtil {
    private SystemUtil() {
    }

    public static String getenv(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }
}
