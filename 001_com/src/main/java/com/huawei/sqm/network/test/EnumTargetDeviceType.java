package com.huawei.sqm.network.test;

/**
 * Target device types of a test; the *_CROSS types are the reflector targets of cross tests.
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
    THIRD_PARTY,
    ATOMROUTER_CROSS,
    PTN79_CROSS,
    L2PTN_CROSS,
    L3PTN_TMPLS_CROSS,
    L3PTN_TMPLS_MPLS_TP_CROSS,
    NE_CROSS
}
