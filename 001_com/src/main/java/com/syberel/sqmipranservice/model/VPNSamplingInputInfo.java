/*
 * Sampling settings of one VPN by uuid and name, with inbound and outbound switches as integers.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class VPNSamplingInputInfo {
    private String uuid;
    private String vpnName;
    private Integer inboundSwitch;
    private Integer outboundSwitch;
}
