package com.huawei.sqm.network.test;

/**
 * Timestamp format of TWAMP packets; devices number them from 1 in this order.
 */
public enum EnumTwampTimeMode {
    NTP,
    PTP
}
