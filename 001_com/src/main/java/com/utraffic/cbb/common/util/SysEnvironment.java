package com.utraffic.cbb.common.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.File;
import java.util.Locale;

/**
 * Environment of the installed service: its folders and locale, as the platform deployment gives them.
 */
public final class SysEnvironment {
    private SysEnvironment() {
    }

    /**
     * root folder of the application
     *
     * @return path
     */
    public static String getAppRoot() {
        return DefaultEnvUtil.getAppRoot();
    }

    /**
     * folder of the application's variable data: {@code <oss root>/var/<app name>}
     *
     * @return path
     */
    public static String getVarPath() {
        return DefaultEnvUtil.getOssRoot() + File.separator + "var" + File.separator + DefaultEnvUtil.getAppName();
    }

    /**
     * locale of the installation
     *
     * @return locale
     */
    public static Locale getLocale() {
        return DefaultEnvUtil.getOssLocale();
    }
}
