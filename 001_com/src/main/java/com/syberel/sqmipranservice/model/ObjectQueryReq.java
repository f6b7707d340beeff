/*
 * Object query request: inventory, config and relation filters, ordering, paging through
 * PageCondition, the property names to return, and the app, feature, domain and solution scope.
 */
package com.syberel.sqmipranservice.model;

import com.syberel.srv.ipran.vo.OrderCondition;

import java.util.List;

import lombok.Data;

@Data
public class ObjectQueryReq {
    private String app;
    private List<ObjectConfigFilter> configFilters;
    private String domainType;
    private String feature;
    private InventoryFilter inventoryFilter;
    private List<OrderCondition> orders;
    private PageCondition page;
    private List<String> propertyNames;
    private String queryObj;
    private RelationConfigFilter relationConfigFilter;
    private String solution;
}
