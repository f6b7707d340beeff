package com.huawei.sqm.network.test;

/**
 * Trace modes.
 */
public enum EnumTraceMode {
    ICMP,
    UDP
}
