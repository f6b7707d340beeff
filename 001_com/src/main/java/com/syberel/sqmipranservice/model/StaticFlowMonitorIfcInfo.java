/*
 * One monitored interface of a static flow monitor: node, device, VRF and interface identity,
 * deploy status and detail, device and other flow ids, the current measure mode and interval, and
 * create and update times.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class StaticFlowMonitorIfcInfo {
    private String deployDetail;
    private String deployStatus;
    private Integer devFlowId;
    private String ifcId;
    private String ifcName;
    private String ifcRssUuid;
    private String instanceId;
    private String nodeId;
    private String anlyFlowId;
    private Long createTime;
    private String currentMeasureInterval;
    private String currentMeasureMode;
    private Long updateTime;
    private String deviceIp;
    private String nodeName;
    private String vrfId;
    private String ifcType;
    private String ifcDesc;
    private String ifcNativeUuid;
    private String vrfName;
}
