/*
 * Static checks on maps, strings and lists that throw SqmException on bad input. notNull returns a
 * map value's string form, or "" when the map is null, the key is absent or maps to null, or the
 * string form is empty. notNullThrowException applies the same test but throws instead of
 * returning "". The notEmpty overloads throw for null or empty input and otherwise return nothing.
 */
package com.syberel.app.network.adaptor;

import com.huawei.sqm.SqmException;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public final class DataEmptyUtil {
    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private DataEmptyUtil() {
    }

    /**
     * 非空验证
     */
    public static <T> String notNull(final Map<String, T> inv, final String key) {
        // The value is looked up and converted on each test, so {"a": 0} gives "0" and {"a": ""}
        // gives "".
        return !Objects.isNull(inv)
                && inv.get(key) != null
                && !inv.get(key).toString().isEmpty()
                ? inv.get(key).toString() : "";
    }


    public static <T> String notNullThrowException(final Map<String, T> inv, final String key) {
        if (!Objects.isNull(inv)
                && inv.get(key) != null
                && !inv.get(key).toString().isEmpty()) {
            return inv.get(key).toString();
        }
        throw new SqmException("Information is illegal about Map!");
    }

    public static void notEmpty(String str) {
        if (StringUtils.isEmpty(str)) {
            throw new SqmException("Information is illegal about string !");
        }
    }

    public static void notEmpty(Map<?, ?> inv) {
        if (CollectionUtils.isEmpty(inv)) {
            throw new SqmException("Information is illegal about map !");
        }
    }

    public static void notEmpty(List<?> list) {
        if (CollectionUtils.isEmpty(list)) {
            throw new SqmException("Information is illegal about list !");
        }
    }
}
