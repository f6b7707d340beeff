/*
 * Stand-in for the analytics model service API type com.huawei.nce.anlymodelcbb.model.core.application.dto.InvQueryCondition:
 * an inventory query: the filter, the properties wanted, orders and the page.
 */
package com.huawei.nce.anlymodelcbb.model.core.application.dto;

import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityInvFilter;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Order;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Pageable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InvQueryCondition {
    private EntityInvFilter entityInvFilter;

    private List<String> queryPropertyNames;

    private List<Order> orders;

    private Pageable pageable;
}
