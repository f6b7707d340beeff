package com.syberel.app.topo.vo;

/**
 * Reasons a link can be flagged; NO_REASON skips the check and ALL matches every link.
 */
public enum EnumReasonType {

    // 链路高利用率
    HIGH_UTILIZATION,
    // 10GE链路中有GE链路
    GE_IN_10GE,
    // GE链路端口协商为100M
    GE_LIMIT_TO_100M,
    // 端口CRC错包高
    CRC_ERROR,
    // 不需要判断
    NO_REASON,
    // 匹配全部的链路
    ALL
}
