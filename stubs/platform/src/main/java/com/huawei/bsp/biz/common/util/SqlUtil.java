/*
 * Stand-in for the platform's SQL helper (com.huawei.bsp.biz.common.util.SqlUtil): escapes a value for a LIKE
 * pattern with the escape character '\' (H2's default), so that '%', '_' and '\' match themselves.
 */
package com.huawei.bsp.biz.common.util;

public final class SqlUtil {
    private SqlUtil() {
    }

    /**
     * Escapes '\', '%' and '_' with '\'; null stays null.
     *
     * @param value the value the user typed
     * @return the value to place inside a LIKE pattern
     */
    public static String convertStringMatchDbForLike(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == '%' || c == '_') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
