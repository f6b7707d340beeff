package com.huawei.sqm.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The test periods (in seconds) a user can choose, with their display text.
 */
public final class PeriodConstant {
    private static final Map<Integer, String> PERIOD_MAP;

    static {
        Map<Integer, String> map = new LinkedHashMap<>();
        map.put(1, "1s");
        map.put(10, "10s");
        map.put(30, "30s");
        map.put(60, "1min");
        map.put(300, "5min");
        map.put(900, "15min");
        map.put(3600, "1h");
        PERIOD_MAP = Collections.unmodifiableMap(map);
    }

    private PeriodConstant() {
    }

    /**
     * Period in seconds to its display text.
     *
     * @return periods
     */
    public static Map<Integer, String> getPeriodMap() {
        return PERIOD_MAP;
    }
}
