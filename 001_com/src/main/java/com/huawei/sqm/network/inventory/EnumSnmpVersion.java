/*
 * Three SNMP versions, v1, v2c and v3, used as SnmpProtocolPara's versionID.
 */
package com.huawei.sqm.network.inventory;

/**
 * SNMP versions.
 */
public enum EnumSnmpVersion {
    SNMP_VERSION_V1,
    SNMP_VERSION_V2C,
    SNMP_VERSION_V3
}
