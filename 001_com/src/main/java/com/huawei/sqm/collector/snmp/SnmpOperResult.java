package com.huawei.sqm.collector.snmp;

import lombok.Data;

/**
 * Outcome of one SNMP operation.
 */
@Data
public class SnmpOperResult {
}
