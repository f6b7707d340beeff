/*
 * Answers "VllService" object queries the same way as the node parser. The request becomes a tinyf
 * filter string plus paging, ordering and config filters, and runs through
 * entityAppService.findByTinyfQueryCondition. The base class then maps the resulting VllService
 * entities to response items. The filter joins a domain-type clause with an inventory clause, when
 * inventory filter expressions are present, by AND. Unlike nodes, no device-type clause and no
 * relation config filter are applied. An AnlyServiceException from any step is logged and replaced
 * with one carrying a fixed message.
 */
package com.syberel.ifit.config.service.parse;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityDataDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTinyfQueryCondition;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Order;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Pageable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.VllService;
import com.syberel.ifit.config.support.TinyfFilter;
import com.syberel.sqmipranservice.model.ItemResMap;
import com.syberel.sqmipranservice.model.ObjectQueryReq;
import com.syberel.sqmipranservice.model.ObjectQueryResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * VllService 业务类型查询
 */
@Component
public class VllServiceQueryParse extends AbstractObjectQueryParse implements ObjectQueryParse {
    @Override
    public void checkQueryReqValid(ObjectQueryReq queryReq) throws AnlyServiceException {
        // Config filters are validated here because toEntityTinyfQueryCondition converts them into
        // the query condition.
        this.checkCommonQueryReqValid(queryReq);
        this.checkQueryReqConfigFiltersValid(queryReq.getConfigFilters());
    }

    @Override
    public ObjectQueryResp queryObjects(ObjectQueryReq objectQueryReq) throws AnlyServiceException {
        // The original exception is logged; the rethrown one has a fixed message and no cause
        // attached. Runtime exceptions are not caught.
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
        // Requires an exact, case-sensitive match with "VllService", the same name this parser
        // reports for registration; anything else is rejected.
        if (!Objects.equals(queryObject, "VllService")) {
            throw new AnlyServiceException("objectQueryRequest queryObject VllService is inValid");
        }
        return EntityTypeDto.builder()
                .app(app)
                .solution(solution)
                .objectClazz(VllService.class)
                .resourceType(queryObject)
                .build();
    }

    @Override
    public String supportQueryObjectName() {
        return "VllService";
    }

    @Override
    protected String toTinyfFilter(ObjectQueryReq objectQueryRequest) throws AnlyServiceException {
        // Only the domain-type clause is built here; this parser never adds the device-type clause
        // the node parser uses.
        TinyfFilter tinyfDomainTypeFilterBuilder = this.toDomainTypeTinyFilter(objectQueryRequest);
        String tinyfInvFilter = null;
        // The inventory clause is built only when the filter exists and has at least one
        // expression.
        if (Objects.nonNull(objectQueryRequest.getInventoryFilter())
                && !CollectionUtils.isEmpty(objectQueryRequest.getInventoryFilter().getFilterExpressions())) {
            tinyfInvFilter = this.toInvTinyfFilter(objectQueryRequest.getInventoryFilter(), objectQueryRequest.getQueryObj());
        }
        // With no inventory clause the AND wraps the domain-type clause alone. Otherwise domain
        // type comes first and inventory second.
        List<String> tinyfFilter = Objects.isNull(tinyfInvFilter)
                ? Arrays.asList(tinyfDomainTypeFilterBuilder.toString()) : Arrays.asList(tinyfDomainTypeFilterBuilder.toString(), tinyfInvFilter);
        TinyfFilter filterBuilder = new TinyfFilter();
        return filterBuilder.and(tinyfFilter).toString();
    }

    @Override
    protected List<ItemResMap> toObjectItems(List<? extends Measurable> entities, List<String> propertyNames) throws AnlyServiceException {
        // Null or empty entity lists give an empty, immutable result.
        if (CollectionUtils.isEmpty(entities)) {
            return Collections.emptyList();
        }
        List<ItemResMap> vllServiceItems = new ArrayList<>(entities.size());
        for (Measurable entity : entities) {
            // Any entity that is not a VllService fails the whole call instead of being skipped.
            if (entity instanceof VllService) {
                VllService vllService = (VllService) entity;
                vllServiceItems.add(this.toItemResp(vllService, propertyNames));
            } else {
                throw new AnlyServiceException("Entity is not instanceof VllService");
            }
        }
        return vllServiceItems;
    }

    /**
     * @param objectQueryRequest 请求
     * @return EntityTinyfQueryCondition 
     * @throws AnlyServiceException 异常 
     */
    private EntityTinyfQueryCondition toEntityTinyfQueryCondition(ObjectQueryReq objectQueryRequest) throws AnlyServiceException {
        String tinyfFilter = this.toTinyfFilter(objectQueryRequest);
        Pageable pageable = this.toPageable(objectQueryRequest.getPage());
        List<Order> orders = this.toOrders(objectQueryRequest.getOrders());
        // Unlike the node query, no relation config filter is set on this condition; the filter
        // string comes first, then paging and ordering.
        return EntityTinyfQueryCondition.builder()
                .pageable(pageable)
                .orders(orders)
                .tinyfFilter(tinyfFilter)
                .configFilters(this.toEntityConfigFilter(objectQueryRequest.getConfigFilters()))
                .build();
    }
}
