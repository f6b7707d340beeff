package com.huawei.sqm.collector.snmp;

import com.huawei.sqm.network.inventory.NetworkElement;
import com.huawei.sqm.network.inventory.SnmpProtocolPara;

/**
 * An SNMP operation on an NE: the operation name, the object it configures, and who receives
 * the outcome.
 */
public class SnmpTask {
    private final NetworkElement ne;

    private final SnmpProtocolPara snmpPara;

    private final Object obj;

    private final String operName;

    private final ResponseHandler handler;

    /**
     * A task.
     *
     * @param ne NE
     * @param snmpPara its SNMP parameters
     * @param obj object configured
     * @param operName operation name
     * @param handler receiver of the outcome
     */
    public SnmpTask(NetworkElement ne, SnmpProtocolPara snmpPara, Object obj, String operName,
        ResponseHandler handler) {
        this.ne = ne;
        this.snmpPara = snmpPara;
        this.obj = obj;
        this.operName = operName;
        this.handler = handler;
    }

    public NetworkElement getNe() {
        return ne;
    }

    public SnmpProtocolPara getSnmpPara() {
        return snmpPara;
    }

    public Object getObj() {
        return obj;
    }

    public String getOperName() {
        return operName;
    }

    public ResponseHandler getHandler() {
        return handler;
    }
}
