package com.huawei.sqm.collector.snmp;

/**
 * Receives the outcome of an SNMP task.
 */
public interface ResponseHandler {
}
