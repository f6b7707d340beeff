package com.huawei.sqm.network.test;

/**
 * Target device types of a test.
 */
public enum EnumTargetDeviceType {
    NE,
    PTN79,
    PTN99,
    PTN69,
    PTN6900,
    ATN,
    RTN,
    L2PTN,
    L3PTN_TMPLS,
    L3PTN_TMPLS_MPLS_TP,
    NODEB,
    NODEB_IEM,
    NEU,
    RAWIP,
    THIRD_PARTY
}
