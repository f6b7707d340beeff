/*
 * Task response tagged by protocol, holding either the SNMP response or a Boolean TELNET outcome.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import lombok.Data;

@Data
public class TaskResp {
    public enum ProtocolEnum {
        SNMP,
        TELNET
    }

    private ProtocolEnum protocol;

    private SnmpTaskResp snmpResp;

    private Boolean telnetResp;
}
