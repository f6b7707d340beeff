package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class StaticFlowMonitorInfo {
    private Object deviceIp;
    private String flowId;
    private String instanceId;
    private Boolean isDelayPerPacket;
    private String measureInterval;
    private String measureMode;
    private List<StaticFlowMonitorIfcInfo> monitoredIfcs;
    private String nodeId;
    private Object nodeName;
    private String nodeRssUuid;
    private String vrfId;
    private Long createTime;
    private String deployDetail;
    private String deployStatus;
    private Long updateTime;
    private String vrfName;
}
