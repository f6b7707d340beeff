/*
 * Stand-in for the analytics model service API type com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTinyfQueryCondition:
 * an entity query: a filter expression (the tinyf syntax of com.syberel.ifit.config.support.TinyfFilter), config
 * filters, a filter on a related entity's config, orders and the page.
 */
package com.huawei.nce.anlymodelcbb.model.core.application.dto;

import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityConfigFilter;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityRelationConfigFilter;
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
public class EntityTinyfQueryCondition {
    private String tinyfFilter;

    private List<EntityConfigFilter> configFilters;

    private EntityRelationConfigFilter relationConfigFilter;

    private List<Order> orders;

    private Pageable pageable;
}
