/*
 * Flat response bean for one Y1731 test. It holds a numeric id and string fields: owner data,
 * source and target device and interface names and uuids, VPN name, type and uuid, test status and
 * config details.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Y1731TestRsp {
    private String configDetails;
    private String configTime;
    private Long id;
    private String nickName;
    private String ownerApp;
    private String ownerDomain;
    private String ownerId;
    private String serviceName;
    private String simplestNorthTestcaseId;
    private String srcDeviceIFName;
    private String srcDeviceIFUuid;
    private String srcDeviceName;
    private String srcDeviceUuid;
    private String targetDeviceIFUuid;
    /**
     * Spelled If, not IF as in srcDeviceIFName, and the generated accessor and JSON names follow
     * this casing.
     */
    private String targetDeviceIfName;
    private String targetDeviceUuid;
    private String targetName;
    private String testStatus;
    private String vpnName;
    private String vpnType;
    private String vpnUuid;
}
