/*
 * Node id and VPN name pair, with value equality generated by Lombok.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class NodebFlowMonitorKeyInfo {
    private String nodeId;
    private String vpnName;
}
