/*
 * SNMP access settings of an NE: get and set communities, a v3 user, authentication and privacy
 * protocols with their passwords, the port and the version.
 */
package com.huawei.sqm.network.inventory;

import lombok.Data;

/**
 * SNMP parameters of an NE.
 */
@Data
public class SnmpProtocolPara {
    private String authPassword;

    private EnumSnmpAuthProtocol authProtocal;

    private String encryptPassword;

    private EnumSnmpPrivProtocol encryptProtocal;

    private String getCommunity;

    private int port;

    private String secureUserName;

    private String setCommunity;

    private EnumSnmpVersion versionID;
}
