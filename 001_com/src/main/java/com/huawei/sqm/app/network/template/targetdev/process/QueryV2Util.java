/*
 * Runs a paged inventory query for one resource type and merges every page into a single
 * collection. query() sets up a PerfInvQueryService with the selected properties, the resource
 * type, the owner and the where filters built by buildBasicParam. It then requests the first page
 * of up to 3000 entries through getQueryV2Response. parsedQueryV2Response follows the mark on each
 * reply to fetch later pages, merging each page's invdata map by key. Any ServiceException during
 * setup or paging is logged and leaves the result empty.
 */
package com.huawei.sqm.app.network.template.targetdev.process;

import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.nce.anly.inv.cbb.InvModelSource;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvFilterBody;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvQueryReqBody;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvQueryResponse;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvQueryService;
import com.utraffic.cbb.common.util.JsonUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * QueryV2Util
 *
 */
public final class QueryV2Util {
    private QueryV2Util() {
    }

    private static final OssLog LOGGER = OssLogFactory.getLogger(QueryV2Util.class);

    /**
     * Page size for the first request in query(); later pages use the page size reported by each
     * reply.
     */
    private static final int V2_MAX_LIST_LEN = 3000;

    /**
     * getQueryV2Response
     *
     * @param body PerfInvQueryReqBody
     * @return PerfInvQueryResponse
     */
    public static PerfInvQueryResponse getQueryV2Response(PerfInvQueryReqBody body) {
        // Same request and error handling as QueryInvUtil.getQueryV2Response, but the failure log
        // carries the method name.
        PerfInvQueryResponse perfInvQueryResponse = new PerfInvQueryResponse();
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.putHttpContextHeader("Content-Type", "application/json");
            restfulParametes.setRawData(JsonUtil.toJson(body.getRequest()));
            RestfulOptions options = new RestfulOptions();
            options.setRestTimeout(1800000);
            options.setBodySize(Integer.MAX_VALUE);

            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .post(body.getUrl(), restfulParametes, options);
            if (null == response) {
                throw new ServiceException("response is null.");
            }
            if (response.getStatus() != HttpURLConnection.HTTP_OK && response.getStatus() != HttpURLConnection.HTTP_ACCEPTED) {
                throw new ServiceException("response not 200 or 202");
            }
            perfInvQueryResponse = JsonUtil.fromJson(response.getResponseContent(), PerfInvQueryResponse.class);
            if (perfInvQueryResponse == null) {
                LOGGER.error("perfInvQueryResponse is null");
            }
        } catch (ServiceException e) {
            LOGGER.error("getQueryV2Response failed! error: {}", e.getMessage());
        }
        return perfInvQueryResponse;
    }

    /**
     * json转为map
     *
     * @param response PerfInvQueryResponse
     * @param service PerfInvQueryService
     * @return Map<String, Map < String, Object>>
     * @throws ServiceException 分页查询失败
     */
    public static Map<String, Map<String, Object>> parsedQueryV2Response(PerfInvQueryResponse response, PerfInvQueryService service) throws ServiceException {
        // Pages are merged by key with putAll, so an entry on a later page replaces one with the
        // same key from an earlier page.
        Map<String, Map<String, Object>> tmpDatas = new HashMap<>();
        PerfInvQueryResponse perfInvQueryResponse = response;
        if (perfInvQueryResponse == null) {
            LOGGER.error("perfInvQueryResponse is null");
            return tmpDatas;
        }
        String mark = perfInvQueryResponse.getMark();
        // Each pass stores the current page and then fetches the next; the loop ends at the first
        // reply whose mark is empty, and that reply's data is merged after the loop.
        while (StringUtils.isNotEmpty(mark)) {
            String[] markArr = mark.split("_");
            // 把拿到的结果集存放
            int pageNo = Integer.parseInt(markArr[1]);
            Map<String, Map<String, Object>> retResult = perfInvQueryResponse.getInvdata();
            tmpDatas.putAll(retResult);
            try {
                perfInvQueryResponse = service.take(perfInvQueryResponse.getPageSize()).skip(pageNo - 1).queryInventory(QueryInvUtil::getQueryV2Response);
            } catch (ServiceException e) {
                LOGGER.error("Query error inv data when split page, flag is {}, request is {}", mark, JsonUtil.toJson(service.getRequest()));
                // The rethrown exception carries a generic message; the failing mark and request
                // appear only in the log line above.
                throw new ServiceException("Query inv data error when split page!");
            }
            mark = perfInvQueryResponse.getMark();
        }
        // Merges the last page, which also covers a first reply that carries no mark at all.
        Map<String, Map<String, Object>> retResult = perfInvQueryResponse.getInvdata();
        LOGGER.warn("parsedResponse retResult map size is: {}", retResult.size());
        tmpDatas.putAll(retResult);
        return tmpDatas;
    }

    /**
     * query
     *
     * @param resType 资源类型
     * @param properties 查询属性
     * @param filter 过滤条件
     * @param invModelSource InvModelSource
     * @return Collection<Map < String, Object>>
     */
    public static Collection<Map<String, Object>> query(String resType, Set<String> properties,
        Map<String, List<String>> filter, InvModelSource invModelSource) {
        LOGGER.warn("Start to query ALL {} inv datas!", resType);
        Map<String, Map<String, Object>> resMap = new HashMap<>();
        PerfInvQueryService service = new PerfInvQueryService();
        try {
            // Properties are joined into one comma-separated string, e.g. {"name","ip"} becomes
            // "name,ip", in the set's iteration order.
            service.select(String.join(",", properties)).from(resType).owner(invModelSource);
            buildBasicParam(service, filter);
            PerfInvQueryResponse invQueryResponse =
                service.take(V2_MAX_LIST_LEN).queryInventory(QueryV2Util::getQueryV2Response);
            // The merge happens only if every page succeeds; a ServiceException thrown from any
            // page leaves resMap empty, so the caller gets nothing rather than partial data.
            resMap.putAll(parsedQueryV2Response(invQueryResponse, service));
        } catch (ServiceException e) {
            LOGGER.error("Query {} fail! Request is {}, error:", resType, JsonUtil.toJson(service.getRequest()), e);
        }
        LOGGER.info("query all {} resource is: {}", resType, JsonUtil.toJson(resMap));
        // Only the values are returned; the keys used to merge pages are dropped.
        return resMap.values();
    }

    /**
     * Turns each filter entry into a condition named "filter_" plus the key. A one-value list
     * becomes "=" with that value, e.g. {"type":["a"]} gives type = a. Any other list, including
     * an empty one, becomes "in" with the whole list. A null map throws; an empty map adds no
     * where clause. The name passed to where is that of the last entry in the map's iteration
     * order.
     */
    private static void buildBasicParam(PerfInvQueryService service, Map<String, List<String>> filter) throws ServiceException {
        if (filter == null) {
            throw new ServiceException("need filter");
        }
        List<PerfInvFilterBody> whereFilter = new ArrayList<>();
        String filterName = "filter_1";
        for (Map.Entry<String, List<String>> entry : filter.entrySet()) {
            filterName = "filter_" + entry.getKey();
            if (entry.getValue().size() == 1) {
                whereFilter.add(new PerfInvFilterBody(filterName, entry.getKey(), "=",
                    filter.getOrDefault(entry.getKey(), Collections.emptyList()).get(0)));
            } else {
                whereFilter.add(new PerfInvFilterBody(filterName, entry.getKey(), "in",
                    filter.getOrDefault(entry.getKey(), Collections.emptyList())));
            }
        }
        if (CollectionUtils.isNotEmpty(whereFilter)) {
            service.where(filterName, whereFilter);
        }
    }
}
