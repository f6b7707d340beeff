package com.huawei.sqm.collector.snmp;

/**
 * Outcome of an SNMP operation.
 */
public enum EnumSnmpExecCode {
    SUCCESS,
    FAILURE,
    TIMEOUT
}
