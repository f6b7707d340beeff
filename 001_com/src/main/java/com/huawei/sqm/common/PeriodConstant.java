package com.huawei.sqm.common;

/**
 * Test periods.
 */
public class PeriodConstant {
}
