/*
 * One path hop: the node's identity, type and management IP, its inbound and outbound interface
 * index, ID and name, and the next link's type and work type.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class HopRespDto {
    private String inIfIndex;
    private String inIfcId;
    private String inIfcName;
    private String nextLinkType;
    private String nextLinkWorkType;
    private String nodeId;
    private String nodeManagementIp;
    private String nodeName;
    private String nodePathType;
    private String nodeType;
    private String outIfIndex;
    private String outIfcId;
    private String outIfcName;
}
