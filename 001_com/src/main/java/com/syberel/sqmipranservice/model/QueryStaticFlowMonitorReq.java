/*
 * Request for static flow monitors by flow id and inventory filter, with paging.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class QueryStaticFlowMonitorReq {
    private PageCondition page;
    private String flowId;
    private InventoryFilter inventoryFilter;
}
