package com.syberel.app.topo.vo;

/**
 * Topology kinds; the comment on each constant names the topology it selects.
 */
public enum EnumNetworkType {

    // 承载网络/ATN微波拓扑
    PTN,

    // RTN微波拓扑
    RTN_CX,

    // IP拓扑
    NATIVEIP,

    // ULBFD 拓扑
    ATN_CX,

    //全网拓扑
    L3VPN;
}
