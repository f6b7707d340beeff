/*
 * Turns a QueryNodebFlowMonitorIfcsReq into a QueryNodebFlowMonitorIfcDto. The constructor reads
 * the request once and fills in a default for every part that is missing. build() then copies the
 * fields into the DTO. It has no cfgType or domain handling.
 */
package com.syberel.ifit.config.vo;

import com.syberel.ifit.config.constants.OrderType;
import com.syberel.srv.ipran.vo.OrderCondition;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorIfcsReq;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class QueryNodebFlowMonitorIfcDtoBuilder {
    private static final String EMPTY_NODEID = "";
    private static final String EMPTY_VPNNAME = "";
    private static final String CREATETIME = "CREATETIME";
    private String nodeId;
    private String vpnName;
    private InventoryFilter inventoryFilter;
    private LimitCondition limit;
    private List<OrderCondition> orders;

    public QueryNodebFlowMonitorIfcDtoBuilder(QueryNodebFlowMonitorIfcsReq request)
    {
        // A null node id or VPN name is stored as an empty string, never null.
        this.nodeId = Optional.ofNullable(request.getNodeId()).orElse(EMPTY_NODEID);
        this.vpnName = Optional.ofNullable(request.getVpnName()).orElse(EMPTY_VPNNAME);

        // A null filter becomes an empty filter, and a null page becomes the default limit.
        if(request.getInventoryFilter()==null)
        {
            this.inventoryFilter = InventoryFilterFactory.emptyInventoryFilter();
        }
        else
        {
            this.inventoryFilter = InventoryFilterFactory.build(request.getInventoryFilter());
        }

        if(request.getPage() == null)
        {
            this.limit =  LimitConditionFactory.defaultLimitCondition();
        }
        else
        {
            this.limit = LimitConditionFactory.build(request.getPage());
        }

        // A null or empty order list becomes a single CREATETIME DESC sort. Otherwise the
        // request's list is kept as the same reference.
        if(request.getOrders() == null || request.getOrders().isEmpty())
        {
            this.orders = orderByCreateTimeDesc();
        }
        else
        {
            this.orders = request.getOrders();
        }

    }


    /**
     * Returns a new one-element mutable list on each call.
     */
    private List<OrderCondition> orderByCreateTimeDesc()
    {
        List<OrderCondition> orders = new ArrayList<OrderCondition>();

        OrderCondition orderByEnableTime = new OrderCondition();
        orderByEnableTime.setPropertyName(CREATETIME);
        orderByEnableTime.setOrderType(OrderType.DESC.getType());
        orders.add(orderByEnableTime);

        return orders;
    }

    /**
     * Each call makes a new DTO that shares the stored filter, limit and order objects.
     */
    public QueryNodebFlowMonitorIfcDto build()
    {
        return QueryNodebFlowMonitorIfcDto.builder()
                .nodeId(this.nodeId)
                .vpnName(this.vpnName)
                .inventoryFilter(this.inventoryFilter)
                .limit(this.limit)
                .orders(this.orders)
                .build();
    }
}
