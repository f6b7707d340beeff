/*
 * Match fields of a static flow: source and destination addresses with masks, ports, protocol,
 * DSCP, VLAN, address family, flow mode and direction, identified by flowId.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class StaticFlowBasicInfo {
    private String direction;
    private Integer dscp;
    private String dstIp;
    private Integer dstIpMask;
    private Integer dstPort;
    private Integer flowMode;
    private String ipAddrFamily;
    private Integer protocol;
    private String srcIp;
    private Integer srcIpMask;
    private Integer srcPort;
    private Integer vlan;
    private String flowId;
}
