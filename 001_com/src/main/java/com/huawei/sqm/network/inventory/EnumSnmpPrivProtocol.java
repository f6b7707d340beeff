package com.huawei.sqm.network.inventory;

/**
 * SNMPv3 privacy (encryption) protocols; the collector numbers them by this order.
 */
public enum EnumSnmpPrivProtocol {
    NA,
    NONE,
    DES3,
    AES128,
    AES192,
    AES256,
    DES56
}
