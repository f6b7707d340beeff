package com.huawei.sqm.util;

/**
 * Inventory kinds.
 */
public enum EnumInvType {
    RAW
}
