package com.huawei.sqm.network.test;

/**
 * Whether an NE reports delay.
 */
public enum EnumNeReportDelay {
    ISFALSE,
    ISTRUE
}
