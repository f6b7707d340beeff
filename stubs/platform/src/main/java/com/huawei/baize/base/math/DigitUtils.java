/*
 * Stand-in for the baize number helper (com.huawei.baize.base.math.DigitUtils).
 */
package com.huawei.baize.base.math;

public final class DigitUtils {
    private DigitUtils() {
    }

    /**
     * Whether a text is one or more decimal digits.
     *
     * @param value the text
     * @return false for null or empty text
     */
    public static boolean isDigit(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) < '0' || value.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
