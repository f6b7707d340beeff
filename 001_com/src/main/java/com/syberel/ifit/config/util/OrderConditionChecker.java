/*
 * Validates a list of sort conditions against a caller-supplied PropertyUtil and throws
 * AnlyServiceException at the first bad entry. check walks the list in order, and
 * checkOrderCondition rejects, in this order, a null entry, an order type unknown to
 * OrderTypeUtil, and a property name the PropertyUtil does not accept. Each failure is logged
 * before the throw.
 */
package com.syberel.ifit.config.util;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.srv.ipran.vo.OrderCondition;

import java.util.List;

/**
 * util of checking orderCondition object.
 *
 */
public final class OrderConditionChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(OrderConditionChecker.class);

    /**
     * Decides which property names count as valid, so the same checker serves different query
     * models.
     */
    private PropertyUtil propertyUtil;

    /**
     * checking orderCondition properties.
     * @param orders order conditions to check
     * @throws AnlyServiceException exception
     */
    public void check(List<OrderCondition> orders) throws AnlyServiceException {
        // A null list means no ordering was requested and passes, while a null element inside the
        // list fails.
        if (orders == null) {
            return;
        }
        for (OrderCondition order : orders) {
            checkOrderCondition(order);
        }
    }

    private void checkOrderCondition(OrderCondition order) throws AnlyServiceException {
        if (order == null) {
            LOGGER.error("orderCondition is null.");
            throw new AnlyServiceException("orderCondition parsed failed.");
        }
        // Order types are matched case-insensitively, because OrderTypeUtil upper-cases them
        // before the lookup.
        if (!OrderTypeUtil.hasOrderType(order.getOrderType())) {
            LOGGER.error("orderCondition's orderType is invalid: {}.", order.getOrderType());
            throw new AnlyServiceException("orderCondition's orderType is invalid.");
        }
        // Runs only after the order type has passed.
        if (!propertyUtil.hasPropertyName(order.getPropertyName())) {
            LOGGER.error("orderCondition's propertyName is invalid: {}.", order.getPropertyName());
            throw new AnlyServiceException("orderCondition's propertyName is invalid.");
        }
    }

    /**
     * constructor.
     * @param propertyUtil object
     */
    public OrderConditionChecker(PropertyUtil propertyUtil) {
        this.propertyUtil = propertyUtil;
    }
}
