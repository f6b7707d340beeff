/*
 * Labels the kind of test behind a VPN result, such as SRV6.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.srv6;

public enum EnumTestType {
    SRV6,
    TWAMP,
    Y1731,
    STATIC_FLOW,
    VLL
}
