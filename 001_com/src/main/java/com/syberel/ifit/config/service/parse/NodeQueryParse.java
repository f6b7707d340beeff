/*
 * Answers "Node" object queries by turning the request into a tinyf filter string plus paging,
 * ordering, config filters and an optional relation config filter. It runs these through
 * entityAppService.findByTinyfQueryCondition and converts the returned Node entities into response
 * items via the base class. The filter always has a domain-type clause and adds an inventory
 * clause when the request carries inventory filter expressions. It also adds a device-type clause
 * except for ip-domain IFIT requests, and all clauses are joined with AND. Any
 * AnlyServiceException along the way is logged and replaced by one with a fixed message.
 */
package com.syberel.ifit.config.service.parse;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityDataDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTinyfQueryCondition;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityRelationConfigFilter;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Order;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Pageable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.syberel.ifit.config.support.TinyfFilter;
import com.syberel.sqmipranservice.model.ItemResMap;
import com.syberel.sqmipranservice.model.ObjectQueryReq;
import com.syberel.sqmipranservice.model.ObjectQueryResp;
import com.syberel.sqmipranservice.model.RelationConfigFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 具体实现类  node对象查询
 */
@Component
public class NodeQueryParse extends AbstractObjectQueryParse implements ObjectQueryParse {
    @Override
    public void checkQueryReqValid(ObjectQueryReq queryReq) throws AnlyServiceException {
        // Besides the shared checks, the config filters are validated, since
        // toEntityTinyfQueryCondition converts them into the query condition.
        this.checkCommonQueryReqValid(queryReq);
        this.checkQueryReqConfigFiltersValid(queryReq.getConfigFilters());
    }

    @Override
    public ObjectQueryResp queryObjects(ObjectQueryReq objectQueryReq) throws AnlyServiceException {
        // Only AnlyServiceException is caught. The original is logged with its stack trace, and
        // the rethrown exception carries a fixed message without the cause. Runtime exceptions
        // pass through untouched.
        try {
            EntityTypeDto entityType = this.toEntityTypeDto(objectQueryReq.getApp(),
                    objectQueryReq.getSolution(), objectQueryReq.getQueryObj());
            EntityTinyfQueryCondition invQueryCondition = this.toEntityTinyfQueryCondition(objectQueryReq);
            EntityDataDto<? extends Measurable> entityDatas = this.entityAppService.findByTinyfQueryCondition(
                    invQueryCondition, entityType);
            return this.toObjectQueryResp(entityDatas, objectQueryReq.getPropertyNames());
        } catch (AnlyServiceException e) {
            LOGGER.error("[queryEntityDataByQueryReq] entityAppService.findByInvQueryCondition exception = ", e);
            throw new AnlyServiceException("entityAppService.findByInvQueryCondition exception");
        }
    }

    /**
     * @param app APP
     * @param solution 解决方案
     * @param queryObject 查询对象
     * @return EntityTypeDto
     * @throws AnlyServiceException 异常 
     */
    private EntityTypeDto toEntityTypeDto(String app, String solution, String queryObject) throws AnlyServiceException {
        // Accepts only the exact, case-sensitive name "Node", the same name this parser reports
        // for registration; any other value is rejected.
        if (!Objects.equals(queryObject, "Node")) {
            throw new AnlyServiceException("objectQueryRequest queryObject node is inValid");
        }
        return EntityTypeDto.builder()
                .app(app)
                .solution(solution)
                .objectClazz(Node.class)
                .resourceType(queryObject)
                .build();
    }

    @Override
    public String supportQueryObjectName() {
        return "Node";
    }

    @Override
    protected String toTinyfFilter(ObjectQueryReq objectQueryRequest) throws AnlyServiceException {
        // The device-type filter is built before deciding whether it is used, so anything it
        // throws aborts the query even for ip/IFIT requests that later drop it.
        TinyfFilter tinyfDeviceTypeFilterBuilder = this.toDeviceTypeTinyfFilter(objectQueryRequest);
        String tinyfInvFilter = null;
        // The inventory clause is built only when the filter exists and has at least one
        // expression; otherwise tinyfInvFilter stays null and nothing is added for it.
        if (Objects.nonNull(objectQueryRequest.getInventoryFilter())
                && !CollectionUtils.isEmpty(objectQueryRequest.getInventoryFilter().getFilterExpressions())) {
            tinyfInvFilter = this.toInvTinyfFilter(objectQueryRequest.getInventoryFilter(), objectQueryRequest.getQueryObj());
        }
        List<String> tinyfFilter = new ArrayList<>();
        TinyfFilter tinyfDomainTypeFilterBuilder = this.toDomainTypeTinyFilter(objectQueryRequest);
        tinyfFilter.add(tinyfDomainTypeFilterBuilder.toString());
        if (Objects.nonNull(tinyfInvFilter)) {
            tinyfFilter.add(tinyfInvFilter);
        }
        // The device-type clause is skipped only when domainType is "ip" and feature is "IFIT". If
        // either differs it is kept; for example, domainType "ip" with feature null still adds it.
        if (!"ip".equals(objectQueryRequest.getDomainType())
                || !"IFIT".equals(objectQueryRequest.getFeature())) {
            tinyfFilter.add(tinyfDeviceTypeFilterBuilder.toString());
        }
        TinyfFilter filterBuilder = new TinyfFilter();
        // Joins the clauses with one AND in this order: domain type, optional inventory, optional
        // device type.
        return filterBuilder.and(tinyfFilter).toString();
    }

    @Override
    protected List<ItemResMap> toObjectItems(List<? extends Measurable> entities, List<String> propertyNames) throws AnlyServiceException {
        // Null or empty entity lists give an empty, immutable result.
        if (CollectionUtils.isEmpty(entities)) {
            return Collections.emptyList();
        }
        List<ItemResMap> nodeItems = new ArrayList<>(entities.size());
        for (Measurable entity : entities) {
            // A single entity that is not a Node fails the whole conversion rather than being
            // skipped.
            if (entity instanceof Node) {
                Node node = (Node) entity;
                nodeItems.add(this.toItemResp(node, propertyNames));
            } else {
                throw new AnlyServiceException("Entity is not instanceof Node");
            }
        }
        return nodeItems;
    }

    /**
     * @param objectQueryRequest 请求
     * @return EntityTinyfQueryCondition
     * @throws AnlyServiceException 异常 
     */
    private EntityTinyfQueryCondition toEntityTinyfQueryCondition(ObjectQueryReq objectQueryRequest) throws AnlyServiceException {
        // The tinyf filter is built before paging and ordering are converted, so filter errors
        // surface first.
        String tinyfFilter = this.toTinyfFilter(objectQueryRequest);
        Pageable pageable = this.toPageable(objectQueryRequest.getPage());
        List<Order> orders = this.toOrders(objectQueryRequest.getOrders());
        RelationConfigFilter relationConfigFilter = objectQueryRequest.getRelationConfigFilter();
        EntityRelationConfigFilter filter = null;
        // Without a relation config filter in the request, null is passed to the builder for it.
        if (relationConfigFilter != null) {
            filter = new EntityRelationConfigFilter(
                    relationConfigFilter.getConfigName(),
                    relationConfigFilter.getRelationKey(),
                    relationConfigFilter.getMeasurableType(),
                    relationConfigFilter.getConfigured());
        }
        return EntityTinyfQueryCondition.builder()
                .pageable(pageable)
                .orders(orders)
                .tinyfFilter(tinyfFilter)
                .configFilters(this.toEntityConfigFilter(objectQueryRequest.getConfigFilters()))
                .relationConfigFilter(filter)
                .build();
    }
}
