/*
 * Enumerates three IP address assignment modes: PPPOE, DHCP, STATICIP.
 */
package com.syberel.cbb.probe.model;

public enum EnumIPAddrMode {
    PPPOE, DHCP, STATICIP;
}
