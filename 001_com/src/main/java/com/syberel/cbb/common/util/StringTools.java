package com.syberel.cbb.common.util;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * String helpers for imported and stored values.
 */
public final class StringTools {
    /**
     * The characters a free text value (for example a TWAMP data fill) may hold: Chinese characters, letters,
     * digits, white space and - / . _ \ [ ] & # 《 》 { } : λ.
     */
    private static final Pattern SIMPLE_TEXT = Pattern.compile(
        "^[\\u4e00-\\u9fa5a-zA-Z0-9\\-/._\\\\\\[\\]&#《{}:》λ\\s]*$");

    private StringTools() {
    }

    /**
     * text of a value
     *
     * @param obj value
     * @return its text, "" for null
     */
    public static String defaultString(Object obj) {
        return defaultString(obj, StringUtils.EMPTY);
    }

    /**
     * text of a value
     *
     * @param obj value
     * @param defaultStr text for null
     * @return its text, defaultStr for null
     */
    public static String defaultString(Object obj, String defaultStr) {
        return obj == null ? defaultStr : String.valueOf(obj);
    }

    /**
     * whether a text is empty or says "null"
     *
     * @param str text
     * @return true for null, blank or "null"
     */
    public static boolean isNullString(String str) {
        return StringUtils.isBlank(str) || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * whether a given parameter holds a value outside the allowed ones; an absent parameter is not invalid
     *
     * @param params parameters
     * @param key parameter name
     * @param validValues allowed values
     * @return true when the parameter is present and not one of the allowed values
     */
    public static boolean isParamsContainInvalid(Map<String, Object> params, String key, List<String> validValues) {
        Object value = params == null ? null : params.get(key);
        if (value == null || StringUtils.isEmpty(String.valueOf(value))) {
            return false;
        }
        return validValues == null || !validValues.contains(String.valueOf(value));
    }

    /**
     * whether a text is not an integer within a range
     *
     * @param value text
     * @param min smallest allowed value
     * @param max largest allowed value
     * @return true when the text is no integer or lies outside [min, max]
     */
    public static boolean isParamsOutOfRange(String value, int min, int max) {
        if (StringUtils.isBlank(value)) {
            return true;
        }
        try {
            long number = Long.parseLong(value.trim());
            return number < min || number > max;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * whether a text holds characters beyond the simple ones a free text value may hold
     *
     * @param str text
     * @return true when the text holds other characters
     */
    public static boolean validateStrComplicate(String str) {
        return str != null && !SIMPLE_TEXT.matcher(str).matches();
    }
}
