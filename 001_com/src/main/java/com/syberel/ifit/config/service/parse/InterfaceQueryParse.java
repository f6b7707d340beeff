/*
 * Query parser for Interface objects. checkQueryReqValid adds two checks to the common ones: a
 * non-empty config filter list and an inventory filter with at least one expression. queryObjects
 * does no validation of its own, but its filter building relies on that inventory filter, so
 * validation must run first. queryObjects builds the entity type and a condition combining the
 * filter string, paging, ordering and config filters, runs it through entityAppService, and maps
 * each returned Interface to the requested properties.
 */
package com.syberel.ifit.config.service.parse;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityDataDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTinyfQueryCondition;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Order;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Pageable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Interface;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable;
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

@Component
public class InterfaceQueryParse extends AbstractObjectQueryParse implements ObjectQueryParse {

    @Override
    public void checkQueryReqValid(ObjectQueryReq queryReq) throws AnlyServiceException {
        checkCommonQueryReqValid(queryReq);
        checkQueryReqConfigFiltersValid(queryReq.getConfigFilters());
        checkQueryReqInvFiltersValid(queryReq.getInventoryFilter());
    }

    /**
     * Any AnlyServiceException from the steps below is logged with its cause and replaced by one
     * with a generic message; this includes a queryObj other than Interface and a non-Interface
     * entity in the result. Other exceptions pass through unchanged.
     */
    @Override
    public ObjectQueryResp queryObjects(ObjectQueryReq objectQueryReq) throws AnlyServiceException {
        try {
            EntityTypeDto entityType = toEntityTypeDto(objectQueryReq.getApp(), objectQueryReq.getSolution(),
                    objectQueryReq.getQueryObj());
            EntityTinyfQueryCondition invQueryCondition = toEntityTinyfQueryCondition(objectQueryReq);
            EntityDataDto<? extends Measurable> entityDatas = entityAppService.findByTinyfQueryCondition(invQueryCondition, entityType);
            return toObjectQueryResp(entityDatas, objectQueryReq.getPropertyNames());
        } catch (AnlyServiceException e) {
            LOGGER.error("[queryEntityDataByQueryReq] entityAppService.findByInvQueryCondition exception = ", e);
            throw new AnlyServiceException("entityAppService.findByInvQueryCondition exception");
        }
    }

    @Override
    public String supportQueryObjectName() {
        return "Interface";
    }

    /**
     * The inventory expression is ANDed with the OR of supported interface types, so a result must
     * satisfy the caller's filter and also have a supported ifcTypeName.
     */
    @Override
    protected String toTinyfFilter(ObjectQueryReq objectQueryRequest) throws AnlyServiceException {
        String invFilter = toInvTinyfFilter(objectQueryRequest.getInventoryFilter(), objectQueryRequest.getQueryObj());
        String supportTypeFilter = toSupportTypeTinyfFilter(objectQueryRequest);
        TinyfFilter typeFilter = new TinyfFilter();
        return typeFilter.and(Arrays.asList(invFilter, supportTypeFilter)).toString();
    }

    @Override
    protected List<ItemResMap> toObjectItems(List<? extends Measurable> entities, List<String> propertyNames) throws AnlyServiceException {
        // No entities means an empty list. A single entity that is not an Interface fails the
        // whole conversion instead of being skipped.
        if (CollectionUtils.isEmpty(entities)) {
            return Collections.emptyList();
        }
        List<ItemResMap> ifcItems = new ArrayList<>(entities.size());
        for (Measurable entity : entities) {
            if (entity instanceof Interface) {
                Interface ifc = (Interface) entity;
                ifcItems.add(toItemResp(ifc, propertyNames));
            } else {
                throw new AnlyServiceException("Entity is not instanceof Interface");
            }
        }
        return ifcItems;
    }

    /**
     * Unlike the device filter in the base class, this capability lookup passes the query object
     * itself as the object type. Each returned type becomes an equal test on ifcTypeName, so types
     * A and B give ifcTypeName = A OR ifcTypeName = B.
     */
    private String toSupportTypeTinyfFilter(ObjectQueryReq objectQueryRequest) {
        List<String> supportTypes = ifitFeatureCapFactory.getIfitFeatureSupportType(objectQueryRequest.getDomainType(),
                objectQueryRequest.getSolution(), objectQueryRequest.getQueryObj(), objectQueryRequest.getFeature(),
                objectQueryRequest.getApp());
        List<String> supportTypeFilters = new ArrayList<>(supportTypes.size());
        supportTypes.forEach(supportType -> {
            TinyfFilter supportTypeFilter = new TinyfFilter(objectQueryRequest.getQueryObj());
            supportTypeFilter.equal("ifcTypeName", supportType);
            supportTypeFilters.add(supportTypeFilter.toString());
        });
        TinyfFilter typeFilter = new TinyfFilter();
        return typeFilter.or(supportTypeFilters).toString();
    }

    /**
     * Only the queryObj Interface is accepted; the DTO then names Interface as both the entity
     * class and the resource type.
     */
    private EntityTypeDto toEntityTypeDto(String app, String solution, String queryObject) throws AnlyServiceException {
        if (!Objects.equals(queryObject, "Interface")) {
            throw new AnlyServiceException("objectQueryRequest queryObject interface is inValid");
        }
        return EntityTypeDto.builder().app(app).solution(solution).objectClazz(Interface.class).resourceType(queryObject).build();
    }

    /**
     * The filter string is built first, so its errors surface before the paging checks. A null
     * page becomes Pageable(0, 0) in toPageable, and null config filters stay null.
     */
    private EntityTinyfQueryCondition toEntityTinyfQueryCondition(ObjectQueryReq objectQueryRequest) throws AnlyServiceException {
        String tinyfFilter = toTinyfFilter(objectQueryRequest);
        Pageable pageable = toPageable(objectQueryRequest.getPage());
        List<Order> orders = toOrders(objectQueryRequest.getOrders());
        return EntityTinyfQueryCondition.builder().pageable(pageable).orders(orders).tinyfFilter(tinyfFilter)
                .configFilters(toEntityConfigFilter(objectQueryRequest.getConfigFilters())).build();
    }

}
