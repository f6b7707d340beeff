/*
 * Lombok bean carrying the data of an SNMP task: the NE, its terminal access and SNMP parameters,
 * the object configured and the operation name. Unlike SnmpTask, it has no response handler and
 * adds the terminal parameters. Lombok also supplies a no-argument constructor and setters, so it
 * can be filled field by field.
 */
package com.huawei.sqm.collector.snmp;

import com.huawei.sqm.network.inventory.NetworkElement;
import com.huawei.sqm.network.inventory.SnmpProtocolPara;
import com.huawei.sqm.network.inventory.TerminalAccessProtocolParam;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An SNMP task as it is sent to the network service.
 */
@Data
@NoArgsConstructor
public class SnmpTaskVo {
    private NetworkElement ne;

    private TerminalAccessProtocolParam terminalPara;

    private SnmpProtocolPara snmpPara;

    private Object obj;

    private String operName;

    /**
     * Stores each argument as given, with no checks, so any field may be null.
     */
    public SnmpTaskVo(NetworkElement ne, TerminalAccessProtocolParam terminalPara, SnmpProtocolPara snmpPara,
        Object obj, String operName) {
        this.ne = ne;
        this.terminalPara = terminalPara;
        this.snmpPara = snmpPara;
        this.obj = obj;
        this.operName = operName;
    }
}
