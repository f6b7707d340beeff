/*
 * One dashboard row: VPN, device and interface names, with the in, out and value figures kept as
 * strings.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Srv6DashBoardResp {
    private String cirIn;
    private String cirOut;
    private String value;
    private String vpnName;
    private String deviceName;
    private String ifName;
}
