/*
 * Stand-in for the platform's message lookup (com.huawei.cloudsop.sys.util.i18n.ResourceUtil): messages of a key
 * in the resource bundles named by the setting sqm.i18n.basenames (comma separated, default "i18n/messages"),
 * formatted with java.text.MessageFormat when arguments are given. A key found in no bundle gives the key itself.
 * The request locale is kept per thread and defaults to the installation locale (DefaultEnvUtil.getOssLocale()).
 */
package com.huawei.cloudsop.sys.util.i18n;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class ResourceUtil {
    private static final ThreadLocal<Locale> REQUEST_LOCALE = new ThreadLocal<>();

    private ResourceUtil() {
    }

    public static Locale getRequestLocale() {
        Locale locale = REQUEST_LOCALE.get();
        return locale != null ? locale : DefaultEnvUtil.getOssLocale();
    }

    /**
     * Sets the locale of the current thread's request; null goes back to the default.
     *
     * @param locale the locale
     */
    public static void setRequestLocale(Locale locale) {
        if (locale == null) {
            REQUEST_LOCALE.remove();
        } else {
            REQUEST_LOCALE.set(locale);
        }
    }

    public static String getMessage(String key) {
        return getMessage(key, getRequestLocale());
    }

    /**
     * The message of a key in a locale.
     *
     * @param key the key
     * @param locale the locale (null: the request locale)
     * @return the message, or the key when no bundle has it
     */
    public static String getMessage(String key, Locale locale) {
        if (key == null) {
            return null;
        }
        Locale target = locale == null ? getRequestLocale() : locale;
        for (String baseName : System.getProperty("sqm.i18n.basenames", "i18n/messages").split(",")) {
            if (baseName.trim().isEmpty()) {
                continue;
            }
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(baseName.trim(), target);
                if (bundle.containsKey(key)) {
                    return bundle.getString(key);
                }
            } catch (MissingResourceException e) {
                // no such bundle: try the next
            }
        }
        return key;
    }

    public static String getMessage(String key, Object[] args, Locale locale) {
        String pattern = getMessage(key, locale);
        if (args == null || args.length == 0 || pattern == null) {
            return pattern;
        }
        return new MessageFormat(pattern, locale == null ? getRequestLocale() : locale).format(args);
    }

    public static String getMessage(String key, Object... args) {
        return getMessage(key, args, getRequestLocale());
    }
}
