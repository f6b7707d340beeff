/*
 * Three VPN service types: EVPN VPWS, EVPN VPLS and L2VPN VLL.
 */
package com.syberel.y1731.model;

public enum EnumVpnType {
    EVPN_VPWS,
    EVPN_VPLS,
    L2VPN_VLL;
}
