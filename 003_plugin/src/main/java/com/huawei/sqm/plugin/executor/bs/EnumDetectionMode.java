/*
 * Detection modes, each carrying a fixed numeric code read through getNum; the codes are not
 * consecutive.
 */
package com.huawei.sqm.plugin.executor.bs;

/**
 * 检测方式
 */
public enum EnumDetectionMode {
    PTN_DYNAMIC(0),
    PTN_STATIC(2),
    PTN_STATIC_EXPAND(3),
    IPRAN_ESQM(10),
    IPRAN_DYNAMIC(11);
    private final int num;

    private EnumDetectionMode(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
