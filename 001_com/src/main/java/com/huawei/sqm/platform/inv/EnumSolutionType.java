package com.huawei.sqm.platform.inv;

/**
 * Solution types.
 */
public enum EnumSolutionType {
    ALL
}
