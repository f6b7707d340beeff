package com.huawei.sqm.network.test;

/**
 * ICMP jitter modes.
 */
public enum EnumIcmpJitterMode {
    ICMP_ECHO,
    ICMP_TIMESTAMP
}
