/*
 * Names the four kinds of VPN flow as enum constants.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn;

public enum EnumVpnFlowType {

  SRV6, STATIC_FLOW, DYNAMIC_FLOW, VLL;
}
