/*
 * Holds the string error keys returned when a queried network element, its SNMP information or its
 * id is empty; the private constructor blocks instantiation.
 */
package com.syberel.srv.network.monitor.model;

/**
 * 业务错误码
 *
 */
public final class MonitorErrorMsgConstants {
    private MonitorErrorMsgConstants() {
    }

    /**
     * 查询的网元为空
     */
    public static final String QUERY_NE_NULL = "queryNeNull";

    /**
     * 查询的网元没有SNMP信息
     */
    public static final String QUERY_NE_SNMP_NULL = "queryNeSnmpNull";

    /**
     * 查询的网元id为空
     */
    public static final String QUERY_NE_ID_NULL = "queryNeIdNull";
}
