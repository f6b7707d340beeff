/*
 * Lombok data holder for a per-node flow monitor: device and region details, VPN, status, the flow
 * learning model, and the monitored interfaces as NodebFlowMonitorIfcInfo entries.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class NodebFlowMonitorInfo {
    private String description;
    private String deviceName;
    private FlowLearningModelEnum flowLearningModel;
    /**
     * Both counts are plain fields, and nothing here keeps ifcMonitoredNum in step with the size
     * of monitoredIfcs.
     */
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
    private String deviceIp;
    private String deviceType;
    private String area2;
    private String regionId;
    private String regionName;

    /**
     * Each constant pairs exact or mask matching on the source with exact or mask matching on the
     * destination, so all four combinations appear.
     */
    public enum FlowLearningModelEnum {
        SRC_MASK_DST_EXACT,
        SRC_MASK_DST_MASK,
        SRC_EXACT_DST_EXACT,
        SRC_EXACT_DST_MASK;
    }
}
