package com.huawei.sqm.collector.snmp.qx;

/**
 * Helpers for next-generation NEs.
 */
public final class NGNEUtils {
    private NGNEUtils() {
    }
}
