package com.huawei.sqm.network.inventory;

/**
 * How a device is logged into.
 */
public enum EnumLoginType {
    SSH,
    TELNET,
    NETCONF
}
