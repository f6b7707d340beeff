/*
 * Enumerates the three ways a DNS configuration can be supplied.
 */
package com.syberel.cbb.probe.model;

public enum EnumDNSConfType {
    STATIC,
    DHCP,
    PPPOE;
}
