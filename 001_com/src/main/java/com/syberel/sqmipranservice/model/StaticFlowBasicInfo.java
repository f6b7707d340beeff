package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class StaticFlowBasicInfo {
    private String direction;
    private Integer dscp;
    private String dstIp;
    private Object dstIpMask;
    private Object dstPort;
    private Integer flowMode;
    private String ipAddrFamily;
    private Object protocol;
    private String srcIp;
    private Object srcIpMask;
    private Object srcPort;
    private Integer vlan;
    private String flowId;
}
