/*
 * Sizing figures, quality thresholds and type labels for VLL aggregation, held as interface fields
 * that are implicitly public, static and final.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll.agg;

public interface VllConstants {
    int VPN_PER_PARTITION = 2000;

    //每个VPN包含多少监控对
    int MONITOR_PER_VPN = 10;

    //每个VPN包含多少条PTN链路
    int LINK_PER_VPN = 10;

    //每条链路包含多少双向监控对
    int MONITOR_PER_LINK = 10;

    //PTN大于该经过节点数为链路异常状态-时延劣差（未登记逻辑链路）
    int DELAY_POOR_QUALITY = 4;

    //单个VPN超过数量，是vpn处于中断
    int PKT_LOSS_SHUT_DOWN = 2;

    //单个VPN超过数量，是vpn处于质量劣差
    int PKT_LOSS_POOR_QUALITY = 1;

    String L2VPN_TYPE = "L2VPN";

    String PTN_MOMAIN_TYPE = "ptn";
}
