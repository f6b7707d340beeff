/*
 * Stand-in for the analytics model service API type com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityConfigProFilter:
 * a condition on one property of a configuration.
 */
package com.huawei.nce.anlymodelcbb.model.core.application.dto.query;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class EntityConfigProFilter {
    private String name;

    private String value;

    private EnumExpressionOp op;
}
