package com.huawei.sqm.common;

/**
 * Interface types of an RNC.
 */
public enum EnumInterfaceType {
    IUB,
    IUR,
    IUCS,
    IUPS
}
