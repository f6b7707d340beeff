/*
 * Stand-in for the baize regex helper (com.huawei.baize.base.regex.RegexMatchUtils).
 */
package com.huawei.baize.base.regex;

import java.util.regex.Pattern;

public final class RegexMatchUtils {
    private RegexMatchUtils() {
    }

    /**
     * Whether the whole text matches the expression.
     *
     * @param regex the expression
     * @param value the text
     * @return false for a null text
     */
    public static boolean matches(String regex, String value) {
        return value != null && Pattern.matches(regex, value);
    }
}
