/*
 * Request for flow monitors by domain type and solution, with an inventory filter and paging.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class QueryNodebFlowMonitorReq {
    private String domainType;
    private InventoryFilter inventoryFilter;
    private PageCondition page;
    private String solution;
}
