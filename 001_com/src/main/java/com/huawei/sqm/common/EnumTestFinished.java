package com.huawei.sqm.common;

/**
 * Whether a test has finished.
 */
public enum EnumTestFinished {
    FINISH,
    UNFINISHED
}
