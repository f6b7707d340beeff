/*
 * Four change states; Flow uses NO_CHANGE as the default for headChange and tailChange.
 */
package com.huawei.sqm.plugin.executor.perf;

public enum EnumChange {
    NO_CHANGE,
    LESS,
    SAMESIZE,
    MORE;
}
