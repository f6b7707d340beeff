/*
 * Task request that names its protocol, SNMP or TELNET, and carries the SNMP task payload.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import com.huawei.sqm.collector.snmp.SnmpTaskVo;

import lombok.Data;

@Data
public class TaskReq {
    public enum ProtocolEnum {
        SNMP,
        TELNET
    }

    private ProtocolEnum protocol;

    private SnmpTaskVo snmpTaskVo;
}
