/*
 * Three outcomes a state calculation can report.
 */
package com.huawei.sqm.plugin.executor.bs.state;

public enum EnumStateCalcRst {
    OVERTHRESHOLD,
    INTERMEDIATE,
    NORMAL
}
