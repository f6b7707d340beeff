package com.huawei.sqm.platform.inv;

/**
 * Inventory resource types.
 */
public enum EnumResType {
    NE,
    IP_INTERFACE,
    PW,
    EVI
}
