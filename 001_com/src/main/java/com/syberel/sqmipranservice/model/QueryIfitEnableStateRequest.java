/*
 * Enable-state query request: a config type code, domain type, inventory filter, ordering and
 * paging.
 */
package com.syberel.sqmipranservice.model;

import com.syberel.srv.ipran.vo.OrderCondition;

import java.util.List;

import lombok.Data;

@Data
public class QueryIfitEnableStateRequest {
    private Integer cfgType;
    private String domainType;
    private InventoryFilter inventoryFilter;
    private List<OrderCondition> orders;
    private PageCondition page;
}
