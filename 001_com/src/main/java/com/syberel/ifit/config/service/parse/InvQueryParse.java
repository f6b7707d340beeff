/*
 * Answers object queries whose queryObj starts with "Inventory" by building an InvQueryCondition
 * and passing it to entityAppService.findInvByQueryCondition. The sibling parsers use a tinyf
 * filter string instead. queryObjects first derives the inventory type from the text after the
 * "Inventory" prefix. It then converts paging, ordering, selected property names and the inventory
 * filter into the condition. Returned rows are plain maps: res_ins_id and every Long value become
 * strings before the rows are copied into ObjectQueryResp items. The filter conversion reads the
 * inventory filter without a null check, and checkQueryReqValid is where a missing filter is
 * rejected.
 */
package com.syberel.ifit.config.service.parse;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.InvDataDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.InvQueryCondition;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.InvTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityFilterExpression;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EntityInvFilter;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EnumExpressionOp;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.EnumFilterOp;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Order;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.query.Pageable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable;
import com.syberel.sqmipranservice.model.FilterExpression;
import com.syberel.sqmipranservice.model.InventoryFilter;
import com.syberel.sqmipranservice.model.ItemResMap;
import com.syberel.sqmipranservice.model.ObjectQueryReq;
import com.syberel.sqmipranservice.model.ObjectQueryResp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * inv对象查询
 */
@Component
public class InvQueryParse extends AbstractObjectQueryParse implements ObjectQueryParse {
    /**
     * Expression count at which toEntityInvFilter adds the lone expression on its own, instead of
     * combining a list with the request's filter operator.
     */
    private static final int SIGNLE_FILTER_EXPRESSION = 1;

    @Override
    public void checkQueryReqValid(ObjectQueryReq queryReq) throws AnlyServiceException {
        // Runs the shared base-class checks, then also requires an inventory filter, because
        // toEntityInvFilter dereferences it directly.
        checkCommonQueryReqValid(queryReq);
        if (Objects.isNull(queryReq.getInventoryFilter())) {
            throw new AnlyServiceException("InventoryFilter is null");
        }
    }

    @Override
    public String supportQueryObjectName() {
        // Registry key used by ObjectQueryParseFactory; that factory routes any queryObj beginning
        // with this prefix here.
        return "Inventory";
    }

    @Override
    public ObjectQueryResp queryObjects(ObjectQueryReq objectQueryReq) throws AnlyServiceException {
        final InvTypeDto invTypeDto = this.toInvTypeDto(objectQueryReq.getApp(),
                objectQueryReq.getSolution(), objectQueryReq.getQueryObj());
        InvQueryCondition invQueryCondition = this.toInvQueryCondition(objectQueryReq);
        InvDataDto invDatas = this.entityAppService.findInvByQueryCondition(
                invQueryCondition, invTypeDto);
        // Rewrites res_ins_id in place to its string form, whatever its original type. Other keys
        // are left to toObjectQueryRespByInvDatas, which only stringifies Long values.
        for (Map<String, Object> item : invDatas.getItems()) {
            if (item.containsKey("res_ins_id")) {
                item.put("res_ins_id", item.get("res_ins_id").toString());
            }
        }
        return this.toObjectQueryRespByInvDatas(invDatas);
    }

    @Override
    protected String toTinyfFilter(ObjectQueryReq objectQueryRequest) throws AnlyServiceException {
        // queryObjects sends inventory queries through an InvQueryCondition, never through a tinyf
        // filter string, so this base-class hook throws if reached.
        throw new UnsupportedOperationException();
    }

    @Override
    protected List<ItemResMap> toObjectItems(List<? extends Measurable> entities, List<String> propertyNames) throws AnlyServiceException {
        // Not called by this class either: rows come back as maps and toObjectQueryRespByInvDatas
        // converts them, rather than mapping Measurable entities.
        throw new UnsupportedOperationException();
    }

    /**
     * @param app APP
     * @param solution 解决方案
     * @param queryObject inv对象
     * @return InvTypeDto
     * @throws AnlyServiceException 异常 
     */
    private InvTypeDto toInvTypeDto(String app, String solution, String queryObject) throws AnlyServiceException {
        // Requires "Inventory" and at least one character after it; the substring then skips one
        // separator character following the prefix. Example: in "Inventory_Card" the prefix sits
        // at 0, and 0 + 9 = 9 < 14, so substring(10) yields "Card", passed as both type arguments.
        // A bare "Inventory" fails the length test and is rejected.
        if (queryObject.contains("Inventory")
                && queryObject.indexOf("Inventory") + "Inventory".length() < queryObject.length()) {
            String queryObjectTemp = queryObject.substring(queryObject.indexOf("Inventory")
                    + "Inventory".length() + 1);
            return new InvTypeDto(app, solution, queryObjectTemp, queryObjectTemp);
        }
        throw new AnlyServiceException("queryObject is invalid");
    }

    /**
     * @param objectQueryRequest 请求对象
     * @return InvQueryCondition
     * @throws AnlyServiceException 异常 
     */
    private InvQueryCondition toInvQueryCondition(ObjectQueryReq objectQueryRequest) throws AnlyServiceException {
        // Page, orders and inventory filter are converted independently; property names go into
        // the condition unchanged.
        Pageable pageable = this.toPageable(objectQueryRequest.getPage());
        List<Order> orders = this.toOrders(objectQueryRequest.getOrders());
        EntityInvFilter entityInvFilter = this.toEntityInvFilter(objectQueryRequest.getInventoryFilter());
        return InvQueryCondition.builder()
                .pageable(pageable)
                .orders(orders)
                .queryPropertyNames(objectQueryRequest.getPropertyNames())
                .entityInvFilter(entityInvFilter)
                .build();
    }

    /**
     * 单个inv过滤条件
     * @param inventoryFilter 过滤条件
     * @return EntityInvFilter
     */
    private EntityInvFilter toEntityInvFilter(InventoryFilter inventoryFilter) {
        EntityInvFilter entityInvFilter = new EntityInvFilter();
        List<EntityFilterExpression> entityFilterExpressions = new ArrayList<>(inventoryFilter.getFilterExpressions().size());
        List<FilterExpression> filterExpressions = inventoryFilter.getFilterExpressions();
        for (FilterExpression filterExpression : filterExpressions) {
            // IN expressions carry their operand list in inData, while all other operators use a
            // single value. Operators are mapped by enum constant name, so valueOf throws
            // IllegalArgumentException for an operator with no same-named EnumExpressionOp
            // constant.
            if (Objects.equals(filterExpression.getExpressionOp(), FilterExpression.ExpressionOpEnum.IN)) {
                entityFilterExpressions.add(new EntityFilterExpression(filterExpression.getPropertyName(),
                        filterExpression.getInData(),
                        EnumExpressionOp.valueOf(filterExpression.getExpressionOp().name())));
            } else {
                entityFilterExpressions.add(new EntityFilterExpression(filterExpression.getPropertyName(),
                        filterExpression.getValue(), EnumExpressionOp.valueOf(filterExpression.getExpressionOp().name())));
            }
        }
        // With exactly one expression it is added alone and the request's logical op is never
        // read. Any other count, zero included, is combined using the op mapped by name to
        // EnumFilterOp.
        if (entityFilterExpressions.size() == SIGNLE_FILTER_EXPRESSION) {
            entityInvFilter.addSingleQueryExpression(entityFilterExpressions.iterator().next());
        } else {
            entityInvFilter.addMoreQueryExpressions(entityFilterExpressions, EnumFilterOp.valueOf(inventoryFilter.getOp().name()));
        }
        return entityInvFilter;
    }

    /**
     * @param invDatas inv对象数据
     * @return ObjectQueryResp
     */
    private ObjectQueryResp toObjectQueryRespByInvDatas(InvDataDto invDatas) {
        ObjectQueryResp objectQueryRes = new ObjectQueryResp();
        List<Map<String, Object>> invItems = invDatas.getItems();
        List<ItemResMap> resItems = new ArrayList<>(invItems.size());
        // Each row map becomes an ItemResMap with the same keys. Long values are converted to
        // strings; all other values, null included, are copied as they are.
        invItems.forEach(invItem -> {
            Set<Map.Entry<String, Object>> entries = invItem.entrySet();
            ItemResMap resItem = new ItemResMap();
            entries.forEach(entry ->
                resItem.put(entry.getKey(), entry.getValue() instanceof Long
                            ? entry.getValue().toString() : entry.getValue())
            );
            resItems.add(resItem);
        });
        objectQueryRes.setItems(resItems);
        // Status is set to SUCCESS on every path reaching this method; result type and total count
        // are copied from the service result.
        objectQueryRes.setStatus(ObjectQueryResp.StatusEnum.SUCCESS);
        objectQueryRes.setResultType(invDatas.getResultType());
        objectQueryRes.setTotalNum(invDatas.getTotalNum());
        return objectQueryRes;
    }
}
