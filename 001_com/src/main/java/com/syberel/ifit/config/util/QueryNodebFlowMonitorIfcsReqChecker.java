/*
 * Validates a request that queries the interfaces of a NodeB flow monitor and throws
 * AnlyServiceException on the first problem. check rejects a null request, then requires a nodeId,
 * then checks the inventory filter, the page and the sort conditions in that order. The filter and
 * order checks both use NodebFlowMonitorIfcInfoPropertyUtil's singleton, so they accept that
 * model's field names plus the names it adds by hand.
 */
package com.syberel.ifit.config.util;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.sqmipranservice.model.QueryNodebFlowMonitorIfcsReq;

import org.apache.commons.lang3.StringUtils;

/**
 * query nodeb flow monitor interfaces request checker.
 */
public final class QueryNodebFlowMonitorIfcsReqChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(QueryNodebFlowMonitorIfcsReqChecker.class);

    /**
     * Only CREATETIME is comparable through this instance.
     */
    private PropertyUtil propertyUtil = NodebFlowMonitorIfcInfoPropertyUtil.SINGLETON;

    /**
     * request checker.
     * @param request query nodeb flow monitor interfaces request
     * @throws AnlyServiceException exception
     */
    public void check(QueryNodebFlowMonitorIfcsReq request) throws AnlyServiceException {
        if (request == null) {
            LOGGER.error("request can not be null.");
            throw new AnlyServiceException("request parsed failed.");
        }
        // The nodeId check comes first, so a request without one fails before its filter, page or
        // orders are inspected.
        checkRequiredField(request);
        checkInventoryFilter(request);
        checkPage(request);
        checkOrders(request);
    }

    /**
     * StringUtils.isEmpty treats both null and "" as missing; a string of spaces still passes.
     */
    private void checkRequiredField(QueryNodebFlowMonitorIfcsReq request) throws AnlyServiceException {

        // check nodeId
        if (StringUtils.isEmpty(request.getNodeId())) {
            LOGGER.error("nodeId is required.");
            throw new AnlyServiceException("request nodeId parsed failed.");
        }

    }

    private void checkOrders(QueryNodebFlowMonitorIfcsReq request) throws AnlyServiceException {
        OrderConditionChecker checker = new OrderConditionChecker(propertyUtil);
        checker.check(request.getOrders());
    }

    private void checkPage(QueryNodebFlowMonitorIfcsReq request) throws AnlyServiceException {
        // A null page passes, so paging stays optional here.
        PageChecker.check(request.getPage());
    }

    private void checkInventoryFilter(QueryNodebFlowMonitorIfcsReq request) throws AnlyServiceException {
        // Unlike the page, the filter is checked before the orders and can reject the request
        // first.
        InventoryFilterChecker checker = new InventoryFilterChecker(propertyUtil);
        checker.check(request.getInventoryFilter());
    }
}
