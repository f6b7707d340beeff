/*
 * Reads interface and other inventory objects through the ObjectQueryService bean, which is
 * fetched from the Spring context on each query, and turns the returned rows into native names or
 * rssUuid-keyed maps. Every query is built by genQueryReq, which fixes the app, solution, feature
 * and domain and ANDs the given filters. getSingleInvInfo sends that request as built and asks for
 * one row on page 1. getInvInfo raises the page size to QUERY_PAGE_SIZE and walks pages until it
 * gets a short or empty one. The native-name lookups send one id per query through
 * getSingleInvInfo, while the rssUuid maps use a single IN filter through getInvInfo.
 */
package com.syberel.ifit.config.util;

import com.huawei.sqm.util.SpringUtils;
import com.syberel.cbb.common.util.SQMCastUtils;
import com.syberel.ifit.config.constants.PtnWhiteListCfgConstants;
import com.syberel.ifit.config.service.ObjectQueryService;
import com.syberel.sqmipranservice.model.FilterExpression;
import com.syberel.sqmipranservice.model.InventoryFilter;
import com.syberel.sqmipranservice.model.ItemResMap;
import com.syberel.sqmipranservice.model.ObjectQueryReq;
import com.syberel.sqmipranservice.model.ObjectQueryResp;
import com.syberel.sqmipranservice.model.PageCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public final class DmInvUtil implements PtnWhiteListCfgConstants {
    private static final Logger LOGGER = LoggerFactory.getLogger(DmInvUtil.class);
    /**
     * Rows requested per page by getInvInfo; a page holding fewer rows than this is taken as the
     * last one.
     */
    private static final int QUERY_PAGE_SIZE = 500;
    /**
     * Row key of the rssUuid property, used both to request it and to read it back from each
     * ItemResMap.
     */
    private static final String RSSUUID = "rssUuid";

    /**
     * All members are static, and the private constructor keeps callers from creating instances.
     */
    private DmInvUtil() {
    }

    /**
     * 根据ifc信息获取ifc的nativeName信息
     *
     * @param ifcId ifc-id
     * @return nativeName
     */
    public static String queryIfcNativeNameById(String ifcId) {
        // A null or empty id is not sent to inventory; the caller gets an empty string, the same
        // value returned when the lookup finds nothing.
        if (StringUtil.isEmpty(ifcId)) {
            LOGGER.error("ifc id list is empty! no need to query!");
            return "";
        }
        
        return getIfcNativeName(ifcId);
    }
    
    /**
     * Resolves each id with its own single-row query, so n ids cost n inventory calls. Ids that
     * are not found map to an empty string rather than being left out, and duplicate ids collapse
     * into one entry.
     */
    public static Map<String, String> queryIfcNativeNameById(Collection<String> ifcIds, ObjectQueryService objectQueryService) {
        if (CollectionUtils.isEmpty(ifcIds)) {
            LOGGER.error("ifc id list is empty! no need to query!");
            return new HashMap<>();
        }
        
        Map<String, String> result = new HashMap<>(ifcIds.size());
        for (String ifcId : ifcIds) {
            String nativeName = getIfcNativeName(ifcId);
            result.put(ifcId, nativeName);
        }
        
        return result;
    }

    /**
     * Looks up one interface by an exact Interface.id match and reads MobileCarrier_nativeName
     * from the first returned row; a failed or empty query is logged and gives an empty string.
     */
    private static String getIfcNativeName(String ifcId) {
        final String queryProp = "MobileCarrier_nativeName";
        final List<String> propertyNames = Collections.singletonList(queryProp);
        final FilterExpression filterExpression = new FilterExpression();
        filterExpression.setPropertyName("Interface.id");
        filterExpression.setValue(ifcId);
        filterExpression.setExpressionOp(FilterExpression.ExpressionOpEnum.EQUAL);
        Optional<ItemResMap> itemResMapOptional = getSingleInvInfo("Inventory.Interface", propertyNames, Collections.singletonList(filterExpression));
        if (itemResMapOptional.isPresent()) {
            return SQMCastUtils.castObject(itemResMapOptional.get().get(queryProp));
        }

        LOGGER.error("failed to query nativeName fro ifc : {}", ifcId);
        return "";
    }

    /**
     * 根据子接口rssuuid批量获取父口
     *
     * @param ifRssuuIds ifc的rssuuid信息
     * @return 以子接口rssuuid为key, 父接口id为value的映射关系
     */
    public static Map<String, String> getMainIfRssuuid(List<String> ifRssuuIds) {
        // Requests both the child's rssUuid and refParentLtp so that each row can be keyed by the
        // child it came from.
        final List<String> propertyNames = Arrays.asList(RSSUUID, "refParentLtp");
        final FilterExpression filterExpression = new FilterExpression();
        filterExpression.setPropertyName("Interface.rssUuid");
        filterExpression.setInData(ifRssuuIds);
        filterExpression.setExpressionOp(FilterExpression.ExpressionOpEnum.IN);
        List<ItemResMap> itemResMaps = getInvInfo("Inventory.Interface", propertyNames,
                Collections.singletonList(filterExpression));
        if (CollectionUtils.isEmpty(itemResMaps)) {
            return Collections.emptyMap();
        } else {
            // Keys are each row's rssUuid and values its refParentLtp, both turned into text by
            // String.valueOf, so a missing property becomes the text "null". If two rows share an
            // rssUuid, the first one met is kept. Input rssUuids with no matching row are absent
            // from the map.
            return itemResMaps.stream().collect(
                    Collectors.toMap(item -> String.valueOf(item.get(RSSUUID)), item -> String.valueOf(item.get("refParentLtp")),
                            (v1, v2) -> v1));
        }
    }

    /**
     * 根据rssUuId批量获取IfIndex
     *
     * @param rssuuIds ifc的rssUuId信息
     * @return 以rssUuid为key、IFINDEX为value的映射关系
     */
    public static Map<String, String> getRssuuId2IfIndexMap(List<String> rssuuIds) {
        final List<String> propertyNames = Arrays.asList(RSSUUID, "IFINDEX");
        final FilterExpression filterExpression = new FilterExpression();
        filterExpression.setPropertyName("Interface.rssUuid");
        filterExpression.setInData(rssuuIds);
        filterExpression.setExpressionOp(FilterExpression.ExpressionOpEnum.IN);
        List<ItemResMap> itemResMaps = getInvInfo("Inventory.Interface", propertyNames,
                Collections.singletonList(filterExpression));
        if (CollectionUtils.isEmpty(itemResMaps)) {
            return Collections.emptyMap();
        } else {
            // Rows without IFINDEX are dropped before collecting, so their rssUuids are absent
            // from the map instead of mapping to "null"; duplicate rssUuids keep the first row.
            return itemResMaps.stream().filter(item -> Objects.nonNull(item.get("IFINDEX"))).collect(Collectors.toMap(
                    item -> String.valueOf(item.get(RSSUUID)),
                    item -> String.valueOf(item.get("IFINDEX")), (v1, v2) -> v1));
        }
    }


    /**
     * 查询Inventory
     *
     * @param queryInvName 查询的库存名，比如 查询设备：   Inventory.Device、 查询ifc： Inventory.Interface、 查询PW：
     *                     Inventory.PW,
     * @param propertyNames 获取指定的字段信息， 注意，使用全名称。比如，查询 Device.rssUuid 时， 使用 MobileCarrier_rssUuid
     * @param invFilters 过滤条件，比如 Interface.id=xxxx，或者 Interface.id in [aaa,bbbb,cccc]
     * @return 查询后的结果
     */
    public static List<ItemResMap> getInvInfo(String queryInvName, List<String> propertyNames,
            List<FilterExpression> invFilters) {
        // Results from all pages accumulate here; if a page fails, the rows gathered so far are
        // still returned.
        List<ItemResMap> totalResItems = new ArrayList<>();
        ObjectQueryReq objectQueryReq = genQueryReq(queryInvName, propertyNames, invFilters);
        // genQueryReq sets size 1 for single-row lookups, so paging needs the larger size set
        // here.
        objectQueryReq.getPage().setSize(QUERY_PAGE_SIZE);
        int index = 1;
        ObjectQueryResp queryResp;
        ObjectQueryService objectQueryService = SpringUtils.getBean(ObjectQueryService.class);
        do {
            // Page indexes start at 1 and advance by one per request.
            objectQueryReq.getPage().setIndex(index++);
            queryResp = objectQueryService.queryObjects(objectQueryReq);
            if (!queryResp.getStatus().equals(ObjectQueryResp.StatusEnum.SUCCESS)) {
                LOGGER.error("failed to query {}}, {}", queryInvName, queryResp.getErrMsg());
                break;
            }

            // An empty page adds nothing; continue jumps to the loop condition, which then ends
            // the loop because the page has fewer than QUERY_PAGE_SIZE rows.
            if (CollectionUtils.isEmpty(queryResp.getItems())) {
                continue;
            }

            // Paging stops after the first page with fewer than 500 rows. For example, 1200
            // matching rows take three requests (500, 500, 200), and exactly 1000 rows also take
            // three, with the third returning nothing.
            totalResItems.addAll(queryResp.getItems());
        } while (queryResp.getItems() != null && queryResp.getItems().size() >= QUERY_PAGE_SIZE);

        LOGGER.warn("getInvInfo size {}", totalResItems.size());

        return totalResItems;
    }

    /**
     * Sends the request as genQueryReq builds it, so only the first row of page 1 is asked for and
     * returned. A non-success status or an empty result gives an empty Optional after logging.
     */
    public static Optional<ItemResMap> getSingleInvInfo(String queryInvName, List<String> propertyNames,
            List<FilterExpression> invFilters) {
        ObjectQueryReq objectQueryReq = genQueryReq(queryInvName, propertyNames, invFilters);
        ObjectQueryService objectQueryService = SpringUtils.getBean(ObjectQueryService.class);
        ObjectQueryResp queryResp = objectQueryService.queryObjects(objectQueryReq);
        if (!queryResp.getStatus().equals(ObjectQueryResp.StatusEnum.SUCCESS)) {
            LOGGER.error("failed to query {}, {}", queryInvName, queryResp.getErrMsg());
            return Optional.empty();
        }

        if (CollectionUtils.isEmpty(queryResp.getItems())) {
            LOGGER.error("getSingleInvInfo {} with empty resp", queryInvName);
            return Optional.empty();
        }

        return Optional.of(queryResp.getItems().get(0));
    }

    /**
     * Builds the request shared by both query paths: fixed app, solution, feature and domain
     * values, the object to query, the properties to return, and an AND of all given filter
     * expressions. The default page is index 1 with size 1, which getInvInfo overrides.
     */
    private static ObjectQueryReq genQueryReq(String queryObj, List<String> propertyNames,
            List<FilterExpression> filterExpressions) {
        ObjectQueryReq objectQueryReq = new ObjectQueryReq();
        objectQueryReq.setApp("5GIDN");
        objectQueryReq.setSolution("MobileCarrier");
        objectQueryReq.setFeature("IFIT");
        objectQueryReq.setDomainType("ptn");
        objectQueryReq.setQueryObj(queryObj);
        final PageCondition pageCondition = new PageCondition();
        pageCondition.setIndex(1);
        pageCondition.setSize(1);
        objectQueryReq.setPage(pageCondition);
        objectQueryReq.setPropertyNames(propertyNames);

        final InventoryFilter invFilter = new InventoryFilter();
        invFilter.setOp(InventoryFilter.OpEnum.AND);
        invFilter.setFilterExpressions(filterExpressions);

        objectQueryReq.setInventoryFilter(invFilter);
        return objectQueryReq;
    }
}
