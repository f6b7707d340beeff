/*
 * Enumerates the two hop kinds, a device-internal node and a link.
 */
package com.huawei.sqm.plugin.executor.ifit.hopbyhop;

public enum EnumHopType {
    NODE, LINK
}
