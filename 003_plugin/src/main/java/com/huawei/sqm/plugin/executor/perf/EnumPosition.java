package com.huawei.sqm.plugin.executor.perf;

// 区分 head tail中间
public enum EnumPosition {
    /**
     * This adds the middle hop that EnumDirection has no value for.
     */
    HEAD,

    TRANSIT,

    TAIL;
}
