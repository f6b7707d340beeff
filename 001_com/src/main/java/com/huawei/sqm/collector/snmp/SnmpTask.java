package com.huawei.sqm.collector.snmp;

/**
 * An SNMP task.
 */
public class SnmpTask {
}
