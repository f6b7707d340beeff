package com.huawei.sqm.common;

/**
 * Outcome of an operation.
 */
public enum EnumOperStatus {
    SUCCESS,
    FAIL
}
