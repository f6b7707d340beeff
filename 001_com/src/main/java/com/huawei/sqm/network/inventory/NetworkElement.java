/*
 * Extends Device with a network element's communication parameters as raw JSON, its OS and product
 * data, its SNMP settings, system IP and uuid. Equality also compares the Device fields.
 */
package com.huawei.sqm.network.inventory;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.sqm.common.IPAddress;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A network element.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class NetworkElement extends com.huawei.sqm.common.Device {
    private JsonNode communicationParam;

    private String osVersion;

    private String productType;

    private String productVersion;

    private SnmpProtocolPara snmpProtocolPara;

    private IPAddress systemIp;

    private String uuid;
}
