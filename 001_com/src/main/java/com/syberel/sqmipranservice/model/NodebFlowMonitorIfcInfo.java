/*
 * Lombok data holder for one monitored interface of a node flow monitor, identified by node,
 * interface and VPN, with white-list settings and a creation time.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class NodebFlowMonitorIfcInfo {
    private String description;
    private String ifcId;
    private String ifcName;
    private String ifcNativeName;
    private String ifcRssUuid;
    private String nodeId;
    private String status;
    private String vpnName;
    private String whiteListName;
    private Long createTime;
    private String testId;
    private String whiteListGroupId;
}
