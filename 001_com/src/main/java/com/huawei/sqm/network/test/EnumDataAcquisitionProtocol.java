package com.huawei.sqm.network.test;

/**
 * How a test's results are collected.
 */
public enum EnumDataAcquisitionProtocol {
    SNMP,
    TELEMETRY
}
