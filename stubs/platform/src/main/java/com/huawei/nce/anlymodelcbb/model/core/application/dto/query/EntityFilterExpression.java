/*
 * Stand-in for the analytics model service API type com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityFilterExpression:
 * one condition on an inventory property: the property, the value (a list for IN) and the operator.
 */
package com.huawei.nce.anlymodelcbb.model.core.application.dto.query;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class EntityFilterExpression {
    private String propertyName;

    private Object value;

    private EnumExpressionOp op;
}
