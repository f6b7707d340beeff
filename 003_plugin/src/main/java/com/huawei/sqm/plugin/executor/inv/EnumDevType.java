/*
 * Kinds of device that a Dev's type field can take.
 */
package com.huawei.sqm.plugin.executor.inv;

public enum  EnumDevType {
    /** 核心网 */
    EPC,
    NODEB,
    /** 传送 */
    NE
}
