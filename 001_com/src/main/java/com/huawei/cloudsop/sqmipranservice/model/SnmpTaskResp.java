/*
 * Result of an SNMP task: one SnmpOperResult per operation, plus an error message string.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import com.huawei.sqm.collector.snmp.SnmpOperResult;

import java.util.List;

import lombok.Data;

@Data
public class SnmpTaskResp {
    private String errMsg;

    private List<SnmpOperResult> snmpOperResults;
}
