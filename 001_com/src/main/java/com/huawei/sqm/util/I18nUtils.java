package com.huawei.sqm.util;

import java.util.StringJoiner;

/**
 * Builds i18n keys from their parts.
 */
public final class I18nUtils {
    private I18nUtils() {
    }

    /**
     * The key made of the parts joined by dots, for example ("sqm.deploy", CREATE, "resultNull")
     * gives "sqm.deploy.CREATE.resultNull"; null parts are left out.
     *
     * @param parts parts
     * @return key
     */
    public static String composeKey(Object... parts) {
        StringJoiner key = new StringJoiner(".");
        if (parts != null) {
            for (Object part : parts) {
                if (part != null) {
                    key.add(String.valueOf(part));
                }
            }
        }
        return key.toString();
    }
}
