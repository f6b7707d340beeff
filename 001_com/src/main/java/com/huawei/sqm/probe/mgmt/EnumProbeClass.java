package com.huawei.sqm.probe.mgmt;

/**
 * Source device classes.
 */
public enum EnumProbeClass {
    NE,
    PTN,
    NEU200,
    UNKNOWN
}
