/*
 * Lombok data holder for one VPN test row, where every field, including configureTime, is kept as
 * a String.
 */
package com.syberel.srv.network.testmgr.vo;

import lombok.Data;

@Data
public class VpnTestVo {
    private String vpnName;
    private String vpnType;
    private String srcDeviceName;
    private String targetDeviceName;
    private String configureTime;
    private String monitorStatus;
    private String monitorProtocal;
    private String protocalId;
}
