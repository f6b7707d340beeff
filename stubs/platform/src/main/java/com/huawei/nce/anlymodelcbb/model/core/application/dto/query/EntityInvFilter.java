/*
 * Stand-in for the analytics model service API type com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityInvFilter:
 * the conditions of an inventory query and how they combine (one condition, or several with AND or OR).
 */
package com.huawei.nce.anlymodelcbb.model.core.application.dto.query;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class EntityInvFilter {
    private List<EntityFilterExpression> expressions = new ArrayList<>();

    private EnumFilterOp filterOp = EnumFilterOp.AND;

    /**
     * Makes the filter one condition.
     *
     * @param expression the condition
     */
    public void addSingleQueryExpression(EntityFilterExpression expression) {
        expressions = new ArrayList<>();
        expressions.add(expression);
        filterOp = EnumFilterOp.AND;
    }

    /**
     * Makes the filter several conditions combined with an operator.
     *
     * @param more the conditions
     * @param op AND or OR
     */
    public void addMoreQueryExpressions(List<EntityFilterExpression> more, EnumFilterOp op) {
        expressions = more == null ? new ArrayList<>() : new ArrayList<>(more);
        filterOp = op == null ? EnumFilterOp.AND : op;
    }
}
