/*
 * Query parameters for monitored interfaces of a node. Holds an optional node id and VPN name, an
 * inventory filter, a paging limit and sort orders, and is built with Lombok.
 */
package com.syberel.ifit.config.vo;

import com.syberel.srv.ipran.vo.OrderCondition;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class QueryNodebFlowMonitorIfcDto {
    private String nodeId;
    private String vpnName;
    private InventoryFilter inventoryFilter;
    private LimitCondition limit;
    private List<OrderCondition> orders;
}
