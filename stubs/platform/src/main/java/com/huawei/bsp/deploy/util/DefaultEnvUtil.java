/*
 * Stand-in for the platform's deployment environment (com.huawei.bsp.deploy.util.DefaultEnvUtil): the folders and
 * names of the installed service, from settings (system properties) with defaults under java.io.tmpdir:
 * sqm.oss.root (default <tmp>/sqm/oss), sqm.app.name (default sqmipranservice), sqm.app.root (default
 * <oss root>/apps/<app name>), sqm.app.tmpdir (default <tmp>/sqm/tmp), sqm.app.sharedir (default <tmp>/sqm/share),
 * sqm.oss.locale (default en_US).
 */
package com.huawei.bsp.deploy.util;

import java.io.File;
import java.util.Locale;

public final class DefaultEnvUtil {
    private DefaultEnvUtil() {
    }

    private static String tmpBase() {
        return System.getProperty("java.io.tmpdir") + File.separator + "sqm";
    }

    public static String getOssRoot() {
        return System.getProperty("sqm.oss.root", tmpBase() + File.separator + "oss");
    }

    public static String getAppName() {
        return System.getProperty("sqm.app.name", "sqmipranservice");
    }

    public static String getAppRoot() {
        return System.getProperty("sqm.app.root",
            getOssRoot() + File.separator + "apps" + File.separator + getAppName());
    }

    public static String getAppTmpDir() {
        return System.getProperty("sqm.app.tmpdir", tmpBase() + File.separator + "tmp");
    }

    public static String getAppShareDir() {
        return System.getProperty("sqm.app.sharedir", tmpBase() + File.separator + "share");
    }

    /**
     * The locale of the installation.
     *
     * @return the locale of the setting sqm.oss.locale (a language tag or en_US style), default en_US
     */
    public static Locale getOssLocale() {
        String tag = System.getProperty("sqm.oss.locale", "en_US");
        return Locale.forLanguageTag(tag.replace('_', '-'));
    }
}
