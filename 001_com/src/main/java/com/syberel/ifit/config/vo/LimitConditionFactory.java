/*
 * Turns page requests into LimitCondition offsets and supplies a default of the first ten rows.
 */
package com.syberel.ifit.config.vo;

import com.syberel.sqmipranservice.model.PageCondition;

public final class LimitConditionFactory {

    private static final int DEFAULT_LIMIT_START_INDEX = 0;
    private static final int DEFAULT_LIMIT_COUNT = 10;

    private LimitConditionFactory() {
    }

    public static LimitCondition build(PageCondition pageCondition) {
        // Pages are 1-based: index 3 with size 20 gives startIndex (3-1)*20 = 40 and count 20,
        // while index 0 would give a negative start.
        return LimitCondition.builder().startIndex((pageCondition.getIndex() - 1) * pageCondition.getSize())
                .count(pageCondition.getSize()).build();
    }

    /**
     * 缺省值
     */
    public static LimitCondition defaultLimitCondition() {
        return limitFirst10();
    }

    /**
     * 前十条记录
     */
    private static LimitCondition limitFirst10() {
        return LimitCondition.builder().startIndex(DEFAULT_LIMIT_START_INDEX).count(DEFAULT_LIMIT_COUNT).build();
    }
}
