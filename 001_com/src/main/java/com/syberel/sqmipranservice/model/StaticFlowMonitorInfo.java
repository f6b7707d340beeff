/*
 * A static flow monitor on one node: node, device, region and VRF details, node role, measure mode
 * and interval, deploy status and detail, times, and the interfaces it monitors.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class StaticFlowMonitorInfo {
    private String deviceIp;
    private String flowId;
    private String instanceId;
    /**
     * Starts false, so the field is non-null unless set to null. Lombok names the accessors
     * getIsDelayPerPacket and setIsDelayPerPacket, because the type is the boxed Boolean.
     */
    private Boolean isDelayPerPacket = false;
    private String measureInterval;
    private String measureMode;
    private List<StaticFlowMonitorIfcInfo> monitoredIfcs;
    private String nodeId;
    private String nodeName;
    private String nodeRssUuid;
    private String vrfId;
    private Long createTime;
    private String deployDetail;
    private String deployStatus;
    private Long updateTime;
    private String vrfName;
    private String nodeRole;
    private String area2;
    private String deviceProductVersion;
    private String deviceType;
    private String nodeNativeId;
    private String regionId;
    private String regionName;
}
