/*
 * Keys of BsContext's partitionStateMap, which hold per-protocol partition state.
 */
package com.huawei.sqm.plugin.executor.bs.gtpsctp;

public enum EnumProtocolName {
    GTP,
    SCTP;
}
