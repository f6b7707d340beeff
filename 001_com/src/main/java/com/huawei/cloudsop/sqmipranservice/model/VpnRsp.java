/*
 * One row of the monitored-VPN page held by VpnTest. It gives the VPN name and type, the source
 * and destination devices, the protocol, the instance count and the status, all as strings.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import lombok.Data;

@Data
public class VpnRsp {
    private String configureTime;

    private String vpnName;

    private String vpnType;

    private String srcDeviceName;

    private String dstDeviceName;

    private String monitorProtocal;

    private String instanceNum;

    private String monitorStatus;
}
