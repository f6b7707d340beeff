/*
 * Runs object queries for Vrf entities. checkQueryReqValid runs the inherited request checks.
 * queryObjects turns a request into an entity type and a query condition, fetches matching
 * entities through the inherited entityAppService, and maps them to response items. The condition
 * joins a filter string from toTinyfFilter with paging, ordering, config filters and relation
 * filters taken from the same request. toObjectItems is the per-entity hook that the inherited
 * toObjectQueryResp uses to build the response.
 */
package com.syberel.ifit.config.service.parse;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityDataDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTinyfQueryCondition;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Order;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Pageable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Vrf;
import com.syberel.ifit.config.support.TinyfFilter;
import com.syberel.sqmipranservice.model.ItemResMap;
import com.syberel.sqmipranservice.model.ObjectQueryReq;
import com.syberel.sqmipranservice.model.ObjectQueryResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class VrfQueryParse extends AbstractObjectQueryParse implements ObjectQueryParse {
    /**
     * The three checks run in this order: common parameters, then config filters, then relation
     * filters. A check that throws stops the later ones from running.
     */
    @Override
    public void checkQueryReqValid(ObjectQueryReq queryReq) throws AnlyServiceException {
        // 查询对象的通用参数
        checkCommonQueryReqValid(queryReq);

        // 校验过滤器参数
        checkQueryReqConfigFiltersValid(queryReq.getConfigFilters());

        // 校验关系查询参数
        checkQueryReqRelationConfigFiltersValid(queryReq.getRelationConfigFilter());
    }

    @Override
    public ObjectQueryResp queryObjects(ObjectQueryReq objectQueryReq) throws AnlyServiceException {
        // A null request is rejected here, before any of its getters are called.
        if (Objects.isNull(objectQueryReq)) {
            throw new AnlyServiceException("objectQueryReq is null");
        }

        // An AnlyServiceException from building the type, building the condition or running the
        // lookup is logged with its cause. It is then replaced by a new exception that carries
        // only the fixed message, so the original detail appears only in the log.
        try {
            //查询对象类型dto
            EntityTypeDto entityType = toEntityTypeDto(objectQueryReq.getApp(), objectQueryReq.getSolution(),
                    objectQueryReq.getQueryObj());
            //查询条件dto
            EntityTinyfQueryCondition invQueryCondition = toEntityTinyfQueryCondition(objectQueryReq);
            //查询实体数据
            EntityDataDto<? extends Measurable> entityDatas = entityAppService.findByTinyfQueryCondition(
                    invQueryCondition, entityType);

            return toObjectQueryResp(entityDatas, objectQueryReq.getPropertyNames());
        } catch (AnlyServiceException e) {
            LOGGER.error("[queryEntityDataByQueryReq] entityAppService.findByInvQueryCondition exception = ", e);
            throw new AnlyServiceException("entityAppService.findByInvQueryCondition exception");
        }
    }

    /**
     * This name matches the only queryObject value that toEntityTypeDto accepts.
     */
    @Override
    public String supportQueryObjectName() {
        return "Vrf";
    }

    /**
     * A null or empty list gives an immutable empty list. Otherwise the items keep the input
     * order. One non-Vrf entity fails the whole batch, and items built before it are dropped.
     */
    @Override
    protected List<ItemResMap> toObjectItems(List<? extends Measurable> entities, List<String> propertyNames)
            throws AnlyServiceException {
        if (CollectionUtils.isEmpty(entities)) {
            return Collections.emptyList();
        }

        List<ItemResMap> vrfItems = new ArrayList<>(entities.size());
        for (Measurable entity : entities) {
            if (entity instanceof Vrf) {
                Vrf vrf = (Vrf) entity;
                vrfItems.add(toItemResp(vrf, propertyNames));
            } else {
                throw new AnlyServiceException("Entity is not instanceof Vrf");
            }
        }

        return vrfItems;
    }

    @Override
    protected String toTinyfFilter(ObjectQueryReq objectQueryRequest) throws AnlyServiceException {
        // 从inventoryFilter转换 builder
        String tinyfInvFilter = null;
        // The inventory filter is converted only when it exists and has at least one expression.
        // Otherwise it adds nothing to the combined filter.
        if (Objects.nonNull(objectQueryRequest.getInventoryFilter())
                && !CollectionUtils.isEmpty(objectQueryRequest.getInventoryFilter().getFilterExpressions())) {
            tinyfInvFilter = toInvTinyfFilter(objectQueryRequest.getInventoryFilter(),
                    objectQueryRequest.getQueryObj());
        }

        // 从设备类型转换 builder
        List<String> tinyfFilter = new ArrayList<>();
        // The device-type filter is skipped only when the domain type is exactly "ip" and the
        // feature is exactly "IFIT". The comparison is case-sensitive, so domain "ip" with feature
        // "ifit" still gets the filter.
        if (!"ip".equals(objectQueryRequest.getDomainType()) || !"IFIT".equals(objectQueryRequest.getFeature())) {
            TinyfFilter tinyfDeviceTypeFilterBuilder = toDeviceTypeTinyfFilter(objectQueryRequest);
            if (Objects.nonNull(tinyfDeviceTypeFilterBuilder)) {
                tinyfFilter.add(tinyfDeviceTypeFilterBuilder.toString());
            }
        }

        if (Objects.nonNull(tinyfInvFilter)) {
            tinyfFilter.add(tinyfInvFilter);
        }

        // The list holds zero, one or two filter strings, device type first and then inventory,
        // and they are joined with and.
        TinyfFilter filterBuilder = new TinyfFilter();
        return filterBuilder.and(tinyfFilter).toString();
    }

    /**
     * Only the exact string "Vrf" is accepted. Null or any other casing throws. The accepted value
     * also becomes the resource type.
     */
    private EntityTypeDto toEntityTypeDto(String app, String solution, String queryObject) throws AnlyServiceException {
        if (!Objects.equals(queryObject, "Vrf")) {
            throw new AnlyServiceException("objectQueryRequest queryObject vrf is inValid");
        }
        return EntityTypeDto.builder().app(app).solution(solution).objectClazz(Vrf.class).resourceType(queryObject).build();
    }

    /**
     * The filter string is built first because toTinyfFilter can throw before paging and orders
     * are converted. The config and relation filters come straight from the request.
     */
    private EntityTinyfQueryCondition toEntityTinyfQueryCondition(ObjectQueryReq objectQueryRequest)
            throws AnlyServiceException {
        String tinyfFilter = toTinyfFilter(objectQueryRequest);
        Pageable pageable = toPageable(objectQueryRequest.getPage());
        List<Order> orders = toOrders(objectQueryRequest.getOrders());

        return EntityTinyfQueryCondition.builder()
                .pageable(pageable)
                .orders(orders)
                .tinyfFilter(tinyfFilter)
                .configFilters(toEntityConfigFilter(objectQueryRequest.getConfigFilters()))
                .relationConfigFilter(toRelationConfig(objectQueryRequest.getRelationConfigFilter()))
                .build();
    }
}
