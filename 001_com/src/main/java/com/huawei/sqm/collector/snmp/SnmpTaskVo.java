package com.huawei.sqm.collector.snmp;

import lombok.Data;

/**
 * Parameters of an SNMP task.
 */
@Data
public class SnmpTaskVo {
}
