/*
 * Lombok bean of one NodeB's addresses: its own, management and control IPs, a CSG and two RSG IP
 * and interface pairs, the site, the TWAMP server port and a boxed negotiate flag that may be
 * null.
 */
package com.syberel.sqmipranwebsite.model;

import lombok.Data;

@Data
public class NodeB {
    private Long id;

    private String name;

    private String ipAddr;

    private String manageIpAddr;

    private String controIpAddr;

    private String csgIp;

    private String csgIfName;

    private String rsg1Ip;

    private String rsg1IfName;

    private String rsg2Ip;

    private String rsg2IfName;

    private String siteID;

    private Integer twampServerPort;

    private Boolean negotiate;
}
