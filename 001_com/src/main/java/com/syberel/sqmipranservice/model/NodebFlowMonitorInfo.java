package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class NodebFlowMonitorInfo {
    private String description;
    private Object deviceName;
    private Object flowLearningModel;
    private Integer ifcMonitoredNum;
    private Integer ifcTotalNum;
    private List<NodebFlowMonitorIfcInfo> monitoredIfcs;
    private String nodeId;
    private String nodeRssUuid;
    private String status;
    private String vpnName;
    private Long createTime;
    private String domainType;
    private String nodeNativeId;
    private String solution;

    public enum FlowLearningModelEnum {
        SRC_MASK_DST_EXACT;
    }
}
