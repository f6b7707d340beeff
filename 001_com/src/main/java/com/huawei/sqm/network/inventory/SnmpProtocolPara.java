package com.huawei.sqm.network.inventory;

import lombok.Data;

/**
 * SNMP parameters of an NE.
 */
@Data
public class SnmpProtocolPara {
}
