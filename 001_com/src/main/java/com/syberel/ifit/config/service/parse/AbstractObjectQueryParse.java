/*
 * Shared base for object-query parsers. It validates an incoming ObjectQueryReq and translates its
 * parts into entity-model query types. Inventory filter expressions, device capability lists and
 * the domain type become TinyfFilter expression strings, paging and order conditions become
 * Pageable and Order, and config and relation filters become their entity counterparts. Subclasses
 * supply toTinyfFilter and toObjectItems, and toObjectQueryResp calls toObjectItems on the
 * returned entities and wraps them in a success response. The static property-name maps are filled
 * once at class load and are read by the device-type and version filters, keyed by the query
 * object name.
 */
package com.syberel.ifit.config.service.parse;

import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.AnlyObjectUtils;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityDataDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityConfigFilter;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityConfigProFilter;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityRelationConfigFilter;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EnumExpressionOp;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Order;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Pageable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable;
import com.huawei.nce.anlymodellib.support.query.EnumOrderType;
import com.syberel.ifit.config.feature.IfitFeatureCapFactory;
import com.syberel.ifit.config.support.TinyfFilter;
import com.syberel.sqmipranservice.model.FilterExpression;
import com.syberel.sqmipranservice.model.InventoryFilter;
import com.syberel.sqmipranservice.model.ItemResMap;
import com.syberel.sqmipranservice.model.ObjectConfigFilter;
import com.syberel.sqmipranservice.model.ObjectQueryReq;
import com.syberel.sqmipranservice.model.ObjectQueryResp;
import com.syberel.srv.ipran.vo.OrderCondition;
import com.syberel.sqmipranservice.model.PageCondition;
import com.syberel.sqmipranservice.model.RelationConfigFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public abstract class AbstractObjectQueryParse {
    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractObjectQueryParse.class);

    /**
     * Positions in a slash-separated capability entry: the device type is at index 0 and the
     * product version at 1. A patch version at index 2 exists only when the entry has at least
     * DEVICE_SUPPORT_TYPE_LENGTH parts.
     */
    private static final int DEVICE_SUPPORT_TYPE_LENGTH = 3;
    private static final int SPC_VERSION_INDEX = 2;
    private static final int SINGLE_FILTER_EXPRESSION = 1;
    private static final int DEVICETYPE_INDEX = 0;

    private static final String NODE = "Node";
    private static final String VRF = "Vrf";
    private static final int ZERO = 0;
    private static final int PRODUCTVERSION_INDEX = 1;
    /**
     * Property names keyed by query object. Only the keys Node and Vrf are filled, so for any
     * other query object a lookup yields null, and that null is passed on as the filter property
     * name.
     */
    private static Map<String, String> deviceTypePropertyName = new HashMap<>();
    private static Map<String, String> productVersionPropertyName = new HashMap<>();
    private static Map<String, String> realVersionPropertyName = new HashMap<>();

    static {
        // Node and Vrf share detailDeviceSubType and realProductVersion, but they read the product
        // version from different properties: detailProductVersion for Node and
        // deviceProductVersion for Vrf.
        realVersionPropertyName.put(NODE, "realProductVersion");
        deviceTypePropertyName.put(NODE, "detailDeviceSubType");
        deviceTypePropertyName.put(VRF, "detailDeviceSubType");
        productVersionPropertyName.put(NODE, "detailProductVersion");
        productVersionPropertyName.put(VRF, "deviceProductVersion");
        realVersionPropertyName.put(VRF, "realProductVersion");
    }

    /**
     * Injected by Spring. Subclasses run the final query through entityAppService, and
     * ifitFeatureCapFactory supplies the supported device or interface types that the capability
     * filters are built from.
     */
    @Autowired
    protected EntityAppService entityAppService;

    @Autowired
    protected IfitFeatureCapFactory ifitFeatureCapFactory;

    /**
     * Checks the fields every object type needs: a non-empty queryObj, an app of 5GIDN, SRV6 or
     * VPN_Analysis, solution MobileCarrier, domainType ip or ptn, at least one property name, and
     * a combine op when the inventory filter has several expressions. The first failing check
     * throws, so later fields are not examined.
     */
    protected void checkCommonQueryReqValid(ObjectQueryReq queryReq) throws AnlyServiceException {
        if (StringUtils.isEmpty(queryReq.getQueryObj())) {
            throw new AnlyServiceException("objectQueryRequest queryObject is inValid");
        }
        if (!Objects.equals(queryReq.getApp(), "5GIDN")
                && !Objects.equals(queryReq.getApp(), "SRV6")
                && !Objects.equals(queryReq.getApp(), "VPN_Analysis")) {
            throw new AnlyServiceException("objectQueryRequest app is inValid");
        }
        if (!Objects.equals(queryReq.getSolution(), "MobileCarrier")) {
            throw new AnlyServiceException("objectQueryRequest solution is inValid");
        }
        if (!Objects.equals(queryReq.getDomainType(), "ip")
                && !Objects.equals(queryReq.getDomainType(), "ptn")) {
            throw new AnlyServiceException("objectQueryRequest domainType is inValid");
        }
        if (CollectionUtils.isEmpty(queryReq.getPropertyNames())) {
            throw new AnlyServiceException("objectQueryRequest propertyName is inValid");
        }
        checkInvFilterOp(queryReq);

        LOGGER.warn("[ObjectQueryParse] checkQueryReqValid success");
    }

    // more than one inventory filter expression requires an op to combine them
    private void checkInvFilterOp(ObjectQueryReq queryReq) throws AnlyServiceException {
        // An absent or empty inventory filter passes here; whether one is required is left to
        // checkQueryReqInvFiltersValid.
        if (queryReq.getInventoryFilter() == null
            || CollectionUtils.isEmpty(queryReq.getInventoryFilter().getFilterExpressions())) {
            return;
        }
        if (queryReq.getInventoryFilter().getFilterExpressions().size() <= SINGLE_FILTER_EXPRESSION) {
            return;
        }
        // Without this check, toInvTinyfFilter would call getOp() on null when it combines two or
        // more expressions.
        if (Objects.isNull(queryReq.getInventoryFilter().getOp())) {
            throw new AnlyServiceException("objectQueryRequest inventoryFilter op is empty");
        }
    }

    protected void checkQueryReqConfigFiltersValid(List<ObjectConfigFilter> configFilters) throws AnlyServiceException {
        if (CollectionUtils.isEmpty(configFilters)) {
            throw new AnlyServiceException("objectQueryRequest configFilter is inValid");
        }
    }

    protected void checkQueryReqRelationConfigFiltersValid(RelationConfigFilter relationConfigFilter) throws AnlyServiceException {
        if (Objects.isNull(relationConfigFilter)) {
            throw new AnlyServiceException("objectQueryRequest relationConfigFilter is inValid");
        }
    }

    /**
     * Guarantees at least one filter expression, which toInvTinyfFilter needs because it returns
     * the first built expression when there is only one.
     */
    protected void checkQueryReqInvFiltersValid(InventoryFilter invFilter) throws AnlyServiceException {
        if (Objects.isNull(invFilter) || CollectionUtils.isEmpty(invFilter.getFilterExpressions())) {
            throw new AnlyServiceException("objectQueryRequest inventoryFilter is inValid");
        }
    }

    /**
     * A null page condition is logged and mapped to Pageable(0, 0) instead of failing. Otherwise
     * size must be at most 500 and index at least 1: index 1 with size 500 passes, while size 501
     * or index 0 throws. Index and size are passed through unchanged.
     */
    protected Pageable toPageable(PageCondition pageCondition) throws AnlyServiceException {
        if (pageCondition == null) {
            LOGGER.error("pageCondition can not be null");
            return new Pageable(0, 0);
        }
        if (pageCondition.getSize() > 500) {
            throw new AnlyServiceException("objectQueryRequest pageCondition size is inValid");
        }
        if (pageCondition.getIndex() < 1) {
            throw new AnlyServiceException("objectQueryRequest pageCondition index is inValid");
        }
        return new Pageable(pageCondition.getIndex(), pageCondition.getSize());
    }

    /**
     * Builds one Order per condition, in list order, converting the order type text with
     * EnumOrderType.fromString. A null or empty list gives an immutable empty list.
     */
    protected List<Order> toOrders(List<OrderCondition> orderConditions) {
        if (AnlyCollectionUtils.isEmpty(orderConditions)) {
            return Collections.emptyList();
        }
        List<Order> orders = new ArrayList<>();
        for (OrderCondition orderCondition : orderConditions) {
            Order order = new Order(orderCondition.getPropertyName(), EnumOrderType.fromString(orderCondition.getOrderType()));
            orders.add(order);
        }
        return orders;
    }

    /**
     * Each expression becomes its own TinyfFilter scoped to queryObject, using LIKE, EQUAL, NEQUAL
     * or IN; IN reads getInData instead of getValue. An op outside those four adds no condition to
     * its builder, and its string is still collected.
     */
    protected String toInvTinyfFilter(InventoryFilter inventoryFilter, String queryObject) {
        List<String> expressions = new ArrayList<>();
        for (FilterExpression filterExpression : inventoryFilter.getFilterExpressions()) {
            TinyfFilter filterBuilder = new TinyfFilter(queryObject);
            FilterExpression.ExpressionOpEnum enumExpressionOp = filterExpression.getExpressionOp();
            if (Objects.equals(enumExpressionOp, FilterExpression.ExpressionOpEnum.LIKE)) {
                filterBuilder.like(filterExpression.getPropertyName(), filterExpression.getValue());
            } else if (Objects.equals(enumExpressionOp, FilterExpression.ExpressionOpEnum.EQUAL)) {
                filterBuilder.equal(filterExpression.getPropertyName(), filterExpression.getValue());
            } else if (Objects.equals(enumExpressionOp, FilterExpression.ExpressionOpEnum.NEQUAL)) {
                filterBuilder.notEqual(filterExpression.getPropertyName(), filterExpression.getValue());
            } else if (Objects.equals(enumExpressionOp, FilterExpression.ExpressionOpEnum.IN)) {
                filterBuilder.in(filterExpression.getPropertyName(), filterExpression.getInData());
            }
            expressions.add(filterBuilder.toString());
        }

        // several expressions are combined with the inventory filter op, a single one is returned as is
        if (expressions.size() > SINGLE_FILTER_EXPRESSION) {
            // For example, two expressions with op OR yield one OR filter over both strings. With
            // a single expression the loop result is returned directly, and the list must not be
            // empty because iterator().next() needs an element.
            TinyfFilter filterBuilder = new TinyfFilter();
            if (inventoryFilter.getOp().equals(InventoryFilter.OpEnum.AND)) {
                filterBuilder.and(expressions);
            } else if (inventoryFilter.getOp().equals(InventoryFilter.OpEnum.OR)) {
                filterBuilder.or(expressions);
            }
            return filterBuilder.toString();
        }
        return expressions.iterator().next();

    }

    /**
     * Builds an OR over the supported device entries that the capability factory lists for Node
     * under this request's domain, solution, feature and app, whatever the query object is. Each
     * entry is split on '/' and its parts are ANDed: the device type (equal in the ptn domain,
     * like otherwise), the version filter from dealVersion, and, when there is a third part, a
     * like on mobilecarrier_patchversion. For example, entry T/V/P gives type T AND version V AND
     * patch P, while entry T/V has no patch term. Each entry needs at least two parts for the
     * version lookup.
     */
    protected TinyfFilter toDeviceTypeTinyfFilter(ObjectQueryReq objectQueryRequest) throws AnlyServiceException {
        List<String> capDeviceTypes = ifitFeatureCapFactory.getIfitFeatureSupportType(objectQueryRequest.getDomainType(),
                objectQueryRequest.getSolution(), NODE, objectQueryRequest.getFeature(), objectQueryRequest.getApp());
        // A capability list with no supported device is an error rather than an empty filter.
        if (CollectionUtils.isEmpty(capDeviceTypes)) {
            throw new AnlyServiceException(objectQueryRequest.getDomainType() + " " + objectQueryRequest.getSolution()
                    + " has no device support " + objectQueryRequest.getFeature());
        }
        List<String> filterExpressions = new ArrayList<>(10);
        boolean isPtnScene = "ptn".equals(objectQueryRequest.getDomainType());
        for (String capDeviceType : capDeviceTypes) {
            List<String> deviceTypefilterExpressions = new ArrayList<>();
            String[] deviceTypes = capDeviceType.split("/");
            TinyfFilter deviceTypeFilter = new TinyfFilter(objectQueryRequest.getQueryObj());
            if (isPtnScene) {
                deviceTypeFilter.equal(deviceTypePropertyName.get(objectQueryRequest.getQueryObj()), deviceTypes[DEVICETYPE_INDEX]);
            } else {
                deviceTypeFilter.like(deviceTypePropertyName.get(objectQueryRequest.getQueryObj()), deviceTypes[DEVICETYPE_INDEX]);
            }
            deviceTypefilterExpressions.add(deviceTypeFilter.toString());
            deviceTypefilterExpressions.add(dealVersion(deviceTypes, objectQueryRequest));
            if (deviceTypes.length >= DEVICE_SUPPORT_TYPE_LENGTH) {
                TinyfFilter spcVersionfilter = new TinyfFilter(objectQueryRequest.getQueryObj());
                spcVersionfilter.like("mobilecarrier_patchversion", deviceTypes[SPC_VERSION_INDEX]);
                deviceTypefilterExpressions.add(spcVersionfilter.toString());
            }
            TinyfFilter filterBuilder = new TinyfFilter(objectQueryRequest.getQueryObj());
            filterBuilder.and(deviceTypefilterExpressions);
            filterExpressions.add(filterBuilder.toString());
        }
        TinyfFilter filterBuilder = new TinyfFilter();
        return filterBuilder.or(filterExpressions);
    }

    /**
     * Returns a like filter on the object's product version property for part 1 of the entry. For
     * the features IFIT or ESQM-WHITE-LIST, compared ignoring case, it instead ORs that like with
     * a greater-or-equal test of the real version property against the same part. A device then
     * matches either by version text or by a real version at or above it.
     */
    private String dealVersion(String[] deviceTypes, ObjectQueryReq objectQueryRequest) {
        TinyfFilter productVersionfilter = new TinyfFilter(objectQueryRequest.getQueryObj());
        productVersionfilter.like(productVersionPropertyName.get(objectQueryRequest.getQueryObj()), deviceTypes[PRODUCTVERSION_INDEX]);
        if (objectQueryRequest.getFeature().equalsIgnoreCase("IFIT") || objectQueryRequest.getFeature().equalsIgnoreCase("ESQM-WHITE-LIST")) {
            List<String> filterExpressions = new ArrayList<>(10);
            filterExpressions.add(productVersionfilter.toString());
            TinyfFilter realtVersionfilter = new TinyfFilter(objectQueryRequest.getQueryObj());
            realtVersionfilter.ge(realVersionPropertyName.get(objectQueryRequest.getQueryObj()), deviceTypes[PRODUCTVERSION_INDEX]);
            filterExpressions.add(realtVersionfilter.toString());
            TinyfFilter filterBuilder = new TinyfFilter();
            filterBuilder.or(filterExpressions);
            return filterBuilder.toString();
        }
        return productVersionfilter.toString();
    }

    /**
     * Copies the four relation fields into the entity-model relation filter. The argument must not
     * be null, since it is dereferenced directly.
     */
    protected EntityRelationConfigFilter toRelationConfig(RelationConfigFilter relationConfigFilter) {
        return new EntityRelationConfigFilter(relationConfigFilter.getConfigName(), relationConfigFilter.getRelationKey(),
                relationConfigFilter.getMeasurableType(), relationConfigFilter.getConfigured());
    }

    /**
     * Maps each config filter and its property filters one to one, in order; null input returns
     * null rather than an empty list. The kvRelation enum is converted by name through
     * EnumExpressionOp.valueOf, so every constant name used must also exist in EnumExpressionOp or
     * valueOf throws IllegalArgumentException.
     */
    protected List<EntityConfigFilter> toEntityConfigFilter(List<ObjectConfigFilter> objectConfigFilter) {
        if (Objects.isNull(objectConfigFilter)) {
            return null;
        }
        List<EntityConfigFilter> entityConfigFilters = new ArrayList<>(objectConfigFilter.size());
        objectConfigFilter.forEach(objConfigFilter -> {
            List<EntityConfigProFilter> entityConfigProFilters = new ArrayList<>(objConfigFilter.getPropertyFilters().size());
            objConfigFilter.getPropertyFilters().forEach(propertyFilter -> {
                EntityConfigProFilter entityConfigProFilter = new EntityConfigProFilter(
                        propertyFilter.getName(), propertyFilter.getValue(), EnumExpressionOp.valueOf(propertyFilter.getKvRelation().name()));
                entityConfigProFilters.add(entityConfigProFilter);
            });
            EntityConfigFilter entityConfigFilter = new EntityConfigFilter(objConfigFilter.getConfigName(),
                    objConfigFilter.getConfigured(), entityConfigProFilters);
            entityConfigFilters.add(entityConfigFilter);
        });
        return entityConfigFilters;
    }

    /**
     * Unlike the string-returning builders, this returns the TinyfFilter itself, holding a like on
     * domainType with the request's domain type.
     */
    protected TinyfFilter toDomainTypeTinyFilter(ObjectQueryReq objectQueryRequest) {
        TinyfFilter deviceTypefilter = new TinyfFilter(objectQueryRequest.getQueryObj());
        deviceTypefilter.like("domainType", objectQueryRequest.getDomainType());
        return deviceTypefilter;
    }

    /**
     * Reads each requested property from the entity by name and stores it under that same name; a
     * read failure propagates as AnlyServiceException.
     */
    protected ItemResMap toItemResp(Object object, List<String> propertyNames) throws AnlyServiceException {
        ItemResMap item = new ItemResMap();
        for (String propertyName : propertyNames) {
            Object value = AnlyObjectUtils.getPropertyValue(object, propertyName);
            item.put(propertyName, value);
        }
        return item;
    }

    /**
     * Status is always SUCCESS here. Result type and total count come from the DTO, items come
     * from the subclass's toObjectItems, and any exception that method throws propagates.
     */
    protected ObjectQueryResp toObjectQueryResp(EntityDataDto<? extends Measurable> entityDataDto, List<String> propertyNames) throws AnlyServiceException {
        ObjectQueryResp objectQueryRes = new ObjectQueryResp();
        List<ItemResMap> items = toObjectItems(entityDataDto.getEntities(), propertyNames);
        objectQueryRes.setItems(items);
        objectQueryRes.setStatus(ObjectQueryResp.StatusEnum.SUCCESS);
        objectQueryRes.setResultType(entityDataDto.getResultType());
        objectQueryRes.setTotalNum(entityDataDto.getTotalNum());
        return objectQueryRes;
    }

    /**
     * Subclasses return the complete filter string for their object type, which is then placed in
     * the query condition.
     */
    protected abstract String toTinyfFilter(ObjectQueryReq objectQueryRequest) throws AnlyServiceException;

    protected abstract List<ItemResMap> toObjectItems(List<? extends Measurable> entities, List<String> propertyNames) throws AnlyServiceException;

}
