/*
 * Five TWAMP sending intervals; NA comes first, so its ordinal is 0.
 */
package com.huawei.sqm.network.test;

/**
 * TWAMP sending intervals.
 */
public enum EnumTwampPeriod {
    NA,
    ZERO_POINT_ONE,
    INTERVAL100MS,
    INTERVAL1S,
    INTERVAL30S
}
