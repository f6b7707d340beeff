/*
 * Kinds of link through which a path hop is entered or left.
 */
package com.syberel.app.topo.vo;

public enum EnumLinkType {
    HVPNLINK,
    IGPLINK,
    RADIOLINK,
    PWLINK,
    L2LINK,
    IPLINK
}
