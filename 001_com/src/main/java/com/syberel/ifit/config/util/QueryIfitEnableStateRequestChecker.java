/*
 * Validates a query request for iFIT enable state and throws AnlyServiceException on the first
 * problem found. check rejects a null request, then checks the inventory filter, the page and the
 * sort conditions in that order. The filter and order checks share one PropertyUtil, so they
 * accept the same property names.
 */
package com.syberel.ifit.config.util;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.srv.ipran.vo.OrderCondition;
import com.syberel.sqmipranservice.model.PageCondition;
import com.syberel.sqmipranservice.model.QueryIfitEnableStateRequest;

import java.util.List;

/**
 * query iFIT enable state request checker.
 */
public final class QueryIfitEnableStateRequestChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(QueryIfitEnableStateRequestChecker.class);

    /**
     * Shared singleton that defines which property names the filter and the orders may use.
     */
    private final PropertyUtil propertyUtil = IfitEnableStatePropertyUtil.SINGLETON;

    /**
     * query request checker.
     * @param request query ifit state request
     * @throws AnlyServiceException exception
     */
    public void check(QueryIfitEnableStateRequest request) throws AnlyServiceException {
        // Unlike the page and the orders, a null request is an error rather than "no constraint".
        if (request == null) {
            LOGGER.error("request can not be null.");
            throw new AnlyServiceException("request parsed failed.");
        }
        checkInventoryFilter(request);
        checkPage(request.getPage());
        checkOrders(request.getOrders());
    }

    private void checkOrders(List<OrderCondition> orders) throws AnlyServiceException {
        // A new checker is built on each call; it keeps no state beyond the PropertyUtil.
        OrderConditionChecker checker = new OrderConditionChecker(propertyUtil);
        checker.check(orders);
    }

    private void checkPage(PageCondition page) throws AnlyServiceException {
        PageChecker.check(page);
    }

    private void checkInventoryFilter(QueryIfitEnableStateRequest request) throws AnlyServiceException {
        InventoryFilterChecker checker = new InventoryFilterChecker(propertyUtil);
        checker.check(request.getInventoryFilter());
    }
}
