/*
 * Parses a sort string into a list of property and direction pairs, mapping each incoming property
 * name to a database property through a supplied map. Entries are separated by ';' and each entry
 * splits on ',' into a name and a direction. Malformed, unmapped or wrongly directed entries are
 * logged and skipped, so the result can be shorter than the input.
 */
package com.syberel.srv.ipran.vo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class OrderCondition {
    private static final Logger LOGGER = LoggerFactory.getLogger(OrderCondition.class);

    // 排序所用的属性字段
    private String propertyName;
    // 升序还是降序 desc/asc
    private String orderType;

    /**
     * For "name,asc;age,desc" with a map holding only name->user_name, the result is one condition
     * (user_name, asc). Null or empty input returns an immutable empty list.
     */
    public static List<OrderCondition> getOrderConditions(String ordersStr, Map<String,String> pro2DbProperties) {
        if (StringUtils.isEmpty(ordersStr)) {
            return Collections.emptyList();
        }
        String[] orders = StringUtils.splitPreserveAllTokens(ordersStr, ";");
        List<OrderCondition> orderConditions = new ArrayList<>(orders.length);
        for (String order : orders) {
            OrderCondition orderCondition = new OrderCondition();
            String[] pro2OrderType = StringUtils.splitPreserveAllTokens(order, ",");
            // Only the first two tokens are read, so "name,asc,x" is accepted with the extra token
            // ignored. An empty segment, such as one left by a trailing ';', has fewer than two
            // tokens and is skipped.
            if (pro2OrderType.length < 2) {
                LOGGER.warn("invalid order,order:{}", order);
                continue;
            }
            String dbProperty = pro2DbProperties.get(pro2OrderType[0]);
            if (StringUtils.isEmpty(dbProperty)) {
                LOGGER.warn("can not find db property,pro:{}", pro2OrderType[0]);
                continue;
            }
            String orderType = pro2OrderType[1];
            // The direction is matched case-insensitively but stored as given, so "DESC" stays
            // upper case.
            if (!"asc".equalsIgnoreCase(orderType) && !"desc".equalsIgnoreCase(orderType)) {
                LOGGER.warn("invalid order type,pro:{}", pro2OrderType[0]);
                continue;
            }
            orderCondition.setPropertyName(dbProperty);
            orderCondition.setOrderType(orderType);
            orderConditions.add(orderCondition);
        }
        return orderConditions;
    }
}
