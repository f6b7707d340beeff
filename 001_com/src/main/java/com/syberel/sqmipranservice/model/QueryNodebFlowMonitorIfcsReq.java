/*
 * Request for the monitored interfaces of one node and VPN, filtered by inventory, ordered and
 * paged.
 */
package com.syberel.sqmipranservice.model;

import com.syberel.srv.ipran.vo.OrderCondition;

import java.util.List;

import lombok.Data;

@Data
public class QueryNodebFlowMonitorIfcsReq {
    private InventoryFilter inventoryFilter;
    private String nodeId;
    private List<OrderCondition> orders;
    private PageCondition page;
    private String vpnName;
}
