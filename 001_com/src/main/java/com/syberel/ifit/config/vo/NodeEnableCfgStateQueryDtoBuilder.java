/*
 * Turns a QueryIfitEnableStateRequest into a NodeCfgStateQueryDto. The constructor reads the
 * request once and puts a default in place of each part that is missing. build() then copies these
 * fields into the DTO. userCityName is never set, so it stays null in the result.
 */
package com.syberel.ifit.config.vo;

import com.syberel.ifit.config.constants.OrderType;
import com.syberel.ifit.config.persistence.model.EnableCfgTaskType;
import com.syberel.srv.ipran.vo.OrderCondition;
import com.syberel.sqmipranservice.model.QueryIfitEnableStateRequest;

import java.util.ArrayList;
import java.util.List;

public class NodeEnableCfgStateQueryDtoBuilder {
    private static final String UPDATETIME = "UPDATETIME";
    private String domainType;
    private InventoryFilter inventoryFilter;
    private LimitCondition limit;
    private List<OrderCondition> orders;
    private String cfgType;

    /**
     * A null inventory filter becomes an empty filter, and a null page becomes the default limit.
     * Null or empty orders become a single UPDATETIME DESC sort. A request's own order list is
     * stored as the same reference.
     */
    public NodeEnableCfgStateQueryDtoBuilder(QueryIfitEnableStateRequest request)
    {
        this.domainType = buildDomainType(request.getDomainType());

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

        if(request.getOrders() == null || request.getOrders().isEmpty())
        {
            this.orders = orderByEnableTimeDesc();
        }
        else
        {
            this.orders = request.getOrders();
        }

        // If this mapping yields null, build() throws because cfgType is @NonNull in the DTO.
        this.cfgType = EnableCfgTaskType.getTaskCfgType(request.getCfgType());
    }

    /**
     * Any value other than "ptn", in any letter case, becomes "ip". For example, "PTN" gives
     * "ptn", while null or "ipran" give "ip". Null is handled because the call is made on the
     * literal.
     */
    private String buildDomainType(final String domainType)
    {
        if("ptn".equalsIgnoreCase(domainType))
        {
            return "ptn";
        }
        else
        {
            return "ip";
        }
    }

    /**
     * Returns a new mutable list on each call, so the request's lists are never changed.
     */
    private List<OrderCondition> orderByEnableTimeDesc()
    {
        List<OrderCondition> orders = new ArrayList<OrderCondition>();

        OrderCondition orderByEnableTime = new OrderCondition();
        orderByEnableTime.setPropertyName(UPDATETIME);
        orderByEnableTime.setOrderType(OrderType.DESC.getType());
        orders.add(orderByEnableTime);

        return orders;
    }

    /**
     * Can be called more than once. Each DTO shares the same filter, limit and order objects.
     */
    public NodeCfgStateQueryDto build()
    {
        return NodeCfgStateQueryDto.builder()
                .domainType(this.domainType)
                .inventoryFilter(this.inventoryFilter)
                .limit(this.limit)
                .orders(this.orders)
                .cfgType(this.cfgType)
                .build();
    }

}
