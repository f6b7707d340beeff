package com.syberel.ifit.config.util;

import com.syberel.ifit.config.constants.OrderType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * util of OrderType.
 */
public final class OrderTypeUtil {
    private static final Map<String, OrderType> NAME_TO_TYPE = new HashMap<>();

    static {
        // Keys are getType() values and lookups upper-case the input, so only types whose
        // getType() is upper case can match.
        for (OrderType orderType : OrderType.values()) {
            NAME_TO_TYPE.put(orderType.getType(), orderType);
        }
    }

    /**
     * judge whether the orderType is valid or not.
     * @param orderType string
     * @return boolean
     */
    public static boolean hasOrderType(String orderType) {
        if (orderType == null) {
            return false;
        }
        return NAME_TO_TYPE.containsKey(orderType.toUpperCase(Locale.ENGLISH));
    }
}
