/*
 * Shared field names, rule IDs, speed limits and bit flags for the node-pressure plugin classes.
 * The cause flags and the detail flags are two separate bit layouts that reuse the same integer
 * values.
 */
package com.huawei.sqm.plugin;

/**
 * 节点压力相关常量
 */
public final class NodePressConstant {

    /**
     * Key used to group records by ring and to look up the broadcast hybrid flag.
     */
    public static final String RING_ID_KEY = "r2084_p1032";

    /**
     * Key in CalcCauseFun's side map, not a field of the input records.
     */
    public static final String IS_HYBRIC_KEY = "isHybric";

    /**
     * Field names of the intermediate per-ring records that RingId2IfMaxMinSpeedPairFun builds and
     * MaxMinIfSpeedByRingIdFun merges.
     */
    public static final String MAX_IF_SPEED_KEY_BY_RING_ID = "maxIfSpeedKeyByRingId";

    public static final String MIN_IF_SPEED_KEY_BY_RING_ID = "minIfSpeedKeyByRingId";

    public static final String IF_SPEED_KEY = "r2084_p1010";

    public static final String IF_SHOWNAME_KEY = "r2084_p1002";

    public static final String SERVICE_ROLE_KEY = "r2084_p1007";

    public static final String I10117_KEY = "r2084_i10117";

    public static final String I10134_KEY = "r2084_i10134";

    public static final String I10122_KEY = "r2084_i10122";

    public static final String I10059_KEY = "r2084_i10059";

    public static final String I10060_KEY = "r2084_i10060";

    public static final String I10138_KEY = "r2084_i10138";

    public static final String I10140_KEY = "r2084_i10140";

    public static final String I10141_KEY = "r2084_i10141";

    public static final String I10142_KEY = "r2084_i10142";

    public static final String I10117_RULE = "r2084_i10117_rule";

    public static final String I10134_RULE = "r2084_i10134_rule";

    public static final String I10122_RULE = "r2084_i10122_rule";

    public static final String I10059_RULE = "r2084_i10059_rule";

    public static final String I10060_RULE = "r2084_i10060_rule";

    /**
     * isLimitToM compares the interface speed field against this value.
     */
    public static final double IF_SPEED_1G = 1000000000;

    public static final double IF_SPEED_2G = 2000000000;

    public static final double IF_SPEED_9G = 9000000000d;

    public static final double IF_SPEED_10G = 10000000000d;

    public static final double TINY_VALUE = 9.99999993922529e-009;

    public static final double IF_SPEED_100M = 100000000d;

    /**
     * Bits of the cause value that calcCause writes; getPriorityCause ranks them from the lowest
     * bit to the highest.
     */
    public static final int HIGH_UTIL = 1 << 0;

    public static final int HYBRIC_RING = 1 << 1;

    public static final int GE_LIMIT_TO_M = 1 << 2;

    public static final int CRC_ERROR = 1 << 3;

    /**
     * Bits of the detail value, one per condition. They share values with the cause bits, so a
     * detail value must not be read with the cause flags: 2 means the second high-utilization flag
     * here but hybrid ring in cause.
     */
    public static final int HIGH_UTIL_1 = 1 << 0;
    public static final int HIGH_UTIL_2 = 1 << 1;
    public static final int HYBRIC_RING_4 = 1 << 2;
    public static final int GE_LIMIT_TO_M_8 = 1 << 3;
    public static final int CRC_ERROR_16 = 1 << 4;

    public static final int ENUM_1G = 1;
    public static final int ENUM_10G = 2;
    public static final int FIVE = 5;

    private NodePressConstant() {
    }
}
