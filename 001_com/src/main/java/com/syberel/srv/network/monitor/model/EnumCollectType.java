/*
 * Enumerates the collection types, each carrying a fixed integer code: SNMP is 0 and BULK is 1.
 */
package com.syberel.srv.network.monitor.model;

/**
 * 采集类型
 *
 */
public enum EnumCollectType {
    /**
     * SNMP
     */
    SNMP(0),

    /**
     * Bulk
     */
    BULK(1);

    private final int value;

    public int getValue() {
        return value;
    }

    EnumCollectType(int value) {
        this.value = value;
    }
}
