/*
 * Enumerates the three directions a flow may be tagged with.
 */
package com.huawei.sqm.plugin.executor.inv;

public enum  EnumFlowDirection {
    /** source--->destination */
    SD,
    DS,
    X2
}
