/*
 * Path types by number of head and tail nodes, each carrying a numeric code from 0 to 4 read
 * through getNum.
 */
package com.huawei.sqm.plugin.executor.bs;

/**
 * 路径类型
 */
public enum EnumPathType {
    ONE_HEAD_ONE_TAIL(0),
    ONE_HEAD_NO_TAIL(1),
    ONE_HEAD_MULTI_TAIL(2),
    NO_HEAD_ONE_TAIL(3),
    NO_HEAD_MULTI_TAIL(4);

    private final int num;

    private EnumPathType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
