package com.huawei.sqm.collector.snmp;

import lombok.Data;

/**
 * Outcome of one SNMP operation.
 */
@Data
public class SnmpOperResult {
    private int errCode;

    private String errorVB;

    private String msg;

    private EnumSnmpExecCode success;
}
