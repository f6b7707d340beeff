package com.huawei.sqm.network.inventory;

/**
 * SNMPv3 authentication protocols; the collector numbers them by this order.
 */
public enum EnumSnmpAuthProtocol {
    NA,
    NONE,
    MD5,
    SHA
}
