/*
 * Stand-in for the analytics model service API type com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Order:
 * sorting by one property.
 */
package com.huawei.nce.anlymodelcbb.model.core.application.dto.query;

import com.huawei.nce.anlymodellib.support.query.EnumOrderType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Order {
    private String propertyName;

    private EnumOrderType orderType;
}
