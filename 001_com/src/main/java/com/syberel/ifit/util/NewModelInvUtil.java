/*
 * Reads resource inventory records from the model service's inventory REST endpoint. buildQueryReq
 * fills a request with a fixed app and solution, ascending order on RES_INS_ID and a 5000-row
 * limit. query posts that request repeatedly and advances the start index until a short page
 * arrives, while queryCount asks for a single row only to read the reported total.
 * buildPropertyFilter produces the OR-joined equality filter that callers can pass in as the
 * filter argument.
 */
package com.syberel.ifit.util;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.analyzer.util.restful.HttpRestClient;
import com.huawei.nce.anlymodellib.model.factory.pm.dto.InvQueryRsp;
import com.syberel.ifit.config.constants.OrderType;
import com.syberel.sqmipranservice.impl.model.InvQueryReq;
import com.syberel.ifit.config.vo.LimitCondition;
import com.syberel.srv.ipran.vo.OrderCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 查询资源清查数据 工具类（新数据模型）
 *
 */
public final class NewModelInvUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(NewModelInvUtil.class);

    /**
     * Rows requested per page; any page with fewer rows than this ends the loop in query.
     */
    private static final int PAGE_SIZE = 5000;

    private NewModelInvUtil() {}

    /**
     * 根据资源属性查询资源数据
     *
     * @param queryPropertyNames 查询关键字
     * @param resource 资源名称，如"IPRANAPP_SRV6POLICY"
     * @param filter 过滤条件
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 资源清查数据
     */
    public static List<Map<String, Object>> query(List<String> queryPropertyNames, String resource, String filter,
            Long startTime,
            Long endTime) {
        List<Map<String, Object>> items = new ArrayList<>();
        InvQueryReq invQueryReq = buildQueryReq(queryPropertyNames, resource, filter, startTime, endTime);
        // queryIndex counts pages and is written as the next start index, so the second request
        // carries start index 2 and the third carries 3.
        int queryIndex = 1;
        while (true) {
            List<Map<String, Object>> batchItems = new ArrayList<>();
            try {
                String result = HttpRestClient.postParamWithBody("/rest/anlymodelservice/v1/res/inventory", invQueryReq,
                        String.class);
                InvQueryRsp invQueryResp = com.huawei.nce.analyzer.util.JsonUtils.fromJson(result, InvQueryRsp.class);
                batchItems = invQueryResp.getItems();
            } catch (AnlyServiceException e) {
                LOGGER.error("querySubnetData error.", e);
                // A failure on any page throws away rows already gathered and returns an empty
                // list.
                return new ArrayList<>();
            }
            items.addAll(batchItems);
            // For 12000 rows the pages come back as 5000, 5000 and 2000, giving three requests. A
            // total that is an exact multiple of 5000 needs one more request, which returns a
            // short or empty page and ends the loop.
            if (batchItems.size() < PAGE_SIZE) {
                LOGGER.warn("Get total size: {}", items.size());
                break;
            }
            // The limit object is held by the request, so changing it in place alters the body of
            // the next post.
            LimitCondition lc = invQueryReq.getLimit();
            LOGGER.warn("query index {}, page size {}, count {}", queryIndex, PAGE_SIZE, batchItems.size());
            queryIndex++;
            lc.setStartIndex(queryIndex);
        }

        return items;
    }

    /**
     * 查询资源清查数据的条数
     *
     * @param queryPropertyNames 查询资源属性名称
     * @param resource 资源名称，如"IPRANAPP_SRV6POLICY"
     * @param filter 过滤条件
     * @return 资源清查数据
     */
    public static long queryCount(List<String> queryPropertyNames, String resource, String filter) {
        int queryIndex = 1;
        // No time bounds are passed, so the count is not limited to a time window.
        InvQueryReq invQueryReq = buildQueryReq(queryPropertyNames, resource, filter, null, null);
        invQueryReq.getLimit().setStartIndex(queryIndex);
        // Only one row is requested because the answer comes from totalNum, not from the returned
        // items.
        invQueryReq.getLimit().setCount(1);
        try {
            String result = HttpRestClient.postParamWithBody("/rest/anlymodelservice/v1/res/inventory", invQueryReq,
                    String.class);
            InvQueryRsp invQueryResp = com.huawei.nce.analyzer.util.JsonUtils.fromJson(result, InvQueryRsp.class);
            return invQueryResp.getTotalNum();
        } catch (AnlyServiceException e) {
            LOGGER.error("queryCount error.", e);
            // A failed request reads as zero and cannot be told apart from an empty result.
            return 0L;
        }
    }

    /**
     * 构建资源属性过滤条件
     * <p>
     * 拼写格式如下：
     * <br>
     * IPRANAPP_SRV6POLICY.NODE_ID == "N23"||IPRANAPP_SRV6POLICY.NODE_ID == "N8"
     *
     * @param resource 资源名称
     * @param property 资源属性
     * @param ids 资源属性值
     * @return 过滤条件字符串
     */
    public static String buildPropertyFilter(String resource, String property, Collection<String> ids) {
        StringBuilder builder = new StringBuilder();
        // Empty ids produce an empty string. For example, resource R, property P and ids [a, b]
        // give R.P == "a"||R.P == "b".
        boolean first = true;
        for (String nodeId : ids) {
            if (!first) {
                builder.append("||");
            }
            first = false;
            builder.append(resource).append('.').append(property).append(" == \"").append(nodeId).append('"');
        }
        return builder.toString();
    }

    private static InvQueryReq buildQueryReq(List<String> queryPropertyName, String resourceName, String filter,
            Long startTime,
            Long endTime) {
        InvQueryReq invQueryReq = new InvQueryReq();
        invQueryReq.setApp("SQMIpran");
        invQueryReq.setSolution("MobileCarrier");
        invQueryReq.setStartTime(startTime);
        invQueryReq.setEndTime(endTime);
        invQueryReq.setFilter(filter);

        LimitCondition limitCondition = new LimitCondition();
        // Pages start at index 1; query overwrites this start index for later pages.
        limitCondition.setStartIndex(1);
        limitCondition.setCount(PAGE_SIZE);
        invQueryReq.setLimit(limitCondition);

        OrderCondition orderCondition = new OrderCondition();
        orderCondition.setOrderType(OrderType.ASC.getType());
        // A fixed ascending sort gives every page the same order, so successive requests split the
        // rows consistently.
        orderCondition.setPropertyName("RES_INS_ID");
        invQueryReq.setOrder(Collections.singletonList(orderCondition));

        invQueryReq.setQueryObj(resourceName);
        invQueryReq.setQueryPropertyName(queryPropertyName);
        return invQueryReq;
    }
}
