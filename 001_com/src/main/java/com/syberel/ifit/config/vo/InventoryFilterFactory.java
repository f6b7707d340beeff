/*
 * Converts the service model InventoryFilter into the local InventoryFilter, or builds an empty
 * one. Each expression is copied with an upper-cased property name and a converted relational
 * operator. The resulting op is always AND or OR.
 */
package com.syberel.ifit.config.vo;

import com.syberel.ifit.config.util.RelationalOpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class InventoryFilterFactory {
    private static final String AND = "AND";
    private static final String OR = "OR";

    private InventoryFilterFactory() {
    }

    public static InventoryFilter emptyInventoryFilter() {
        InventoryFilter filter = new InventoryFilter();
        filter.setFilterExpressions(new ArrayList<FilterExpression>());
        filter.setOp(AND);
        return filter;
    }

    public static InventoryFilter build(com.syberel.sqmipranservice.model.InventoryFilter inventoryfilter) {
        InventoryFilter result = new InventoryFilter();
        List<FilterExpression> filterExpressions = new ArrayList<FilterExpression>();
        // filterExpressions
        if (inventoryfilter.getFilterExpressions() != null) {
            // A null expression list leaves the result with an empty list rather than null.
            inventoryfilter.getFilterExpressions().forEach(modelExpression -> {
                FilterExpression expression = new FilterExpression();
                // Locale.ENGLISH keeps the upper-casing independent of the default locale. A null
                // property name throws NullPointerException here.
                expression.setPropertyName(modelExpression.getPropertyName()
                        .toUpperCase(Locale.ENGLISH));
                expression.setValue(modelExpression.getValue());
                expression.setExpressionOp(RelationalOpUtil.build(modelExpression.getExpressionOp()));
                filterExpressions.add(expression);
            });
        }

        result.setFilterExpressions(filterExpressions);
        // op
        if (inventoryfilter.getOp() == null) {
            result.setOp(AND);
        } else {
            switch (inventoryfilter.getOp()) {
                case AND:
                    result.setOp(AND);
                    break;
                case OR:
                    result.setOp(OR);
                    break;
                default:
                    result.setOp(AND);
                    break;
            }
        }
        return result;
    }
}
