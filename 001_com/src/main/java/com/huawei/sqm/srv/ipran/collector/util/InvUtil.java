/*
 * Runs paged inventory queries for a resource type and merges every page into one map keyed by
 * instance. Both convenience entry points build at most one "in" filter and delegate to the
 * four-argument queryInventory, which configures a PerfInvQueryService and follows the mark of
 * each page until it is empty. Each page is fetched through getResponse, which posts the request
 * as JSON and wraps ServiceException in IllegalStateException for the callback. queryInventory
 * unwraps it again, while query swallows it and returns an empty map.
 */
package com.huawei.sqm.srv.ipran.collector.util;

import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.anly.inv.cbb.InvModelSource;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvFilterBody;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvQueryReqBody;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvQueryResponse;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvQueryService;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.mbbcbb.common.resthelper.SecurityRestfulProxy;
import com.utraffic.mbbcbb.common.utils.RestRspUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class InvUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(InvUtil.class);
    // NG 查询设备库存的最大size
    private static final int PAGE_SIZE = 3000;

    private InvUtil(){}

    /**
     * Filters on res_ins_id only when resInsIds is non-empty; a null or empty list leaves the
     * filter list empty, so the inner queryInventory skips the where clause and selects every
     * instance of resType.
     */
    public static Map<String, Map<String, Object>> queryInventory(final String resType, final List<String> resInsIds, final List<String> fields)
            throws ServiceException {
        List<PerfInvFilterBody> filterList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(resInsIds)) {
            filterList.add(new PerfInvFilterBody("resInsId_filter", "res_ins_id", "in", resInsIds));
        }
        final String filterRelation = "resInsId_filter";
        return queryInventory(resType, filterRelation, filterList, fields);
    }

    /**
     * Filters on any property; a ServiceException is logged and an empty map is returned, so
     * callers cannot tell a failure from a query with no matches.
     */
    public static Map<String, Map<String, Object>> query(final String resType, final String propertyName, final List<String> values, final List<String> fields){
        List<PerfInvFilterBody> filterList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(values)) {
            filterList.add(new PerfInvFilterBody("filter", propertyName, "in", values));
        }
        final String filterRelation = "filter";
        Map<String, Map<String, Object>> filter = Maps.newHashMap();
        try {
            filter = queryInventory(resType, filterRelation, filterList, fields);
        } catch (ServiceException e) {
            LOGGER.error("query new model inventory error!");
        }
        return filter;
    }

    /**
     * The where clause is applied only when both filters and a relation are given; fields are
     * joined with commas, e.g. [name, ip] becomes "name,ip".
     */
    public static Map<String, Map<String, Object>> queryInventory(final String resType, final String filterRelation,
                                                                  final List<PerfInvFilterBody> filterList, final List<String> fields)
            throws ServiceException {
        PerfInvQueryService service = new PerfInvQueryService();
        service.owner(InvModelSource.DM).from(resType).select(StringUtils.join(fields, ","));
        if (CollectionUtils.isNotEmpty(filterList) && StringUtils.isNotEmpty(filterRelation)) {
            service.where(filterRelation, filterList);
        }
        try {
        // The first page asks for up to PAGE_SIZE entries; later pages reuse the page size that
        // the previous response reports.
        PerfInvQueryResponse invQueryResponse = service.take(PAGE_SIZE)
                .queryInventory(InvUtil::getResponse);
        Map<String, Map<String, Object>> result = new HashMap<>(invQueryResponse.getInvdata());
        String mark = invQueryResponse.getMark();
        // A non-empty mark means more pages remain; its second underscore-separated part is the
        // page number passed to skip, e.g. mark "p_2" leads to skip(2). The loop ends only when a
        // response carries an empty or null mark.
        while (StringUtils.isNotEmpty(mark)) {
            String[] markArr = mark.split("_");
            int pageNo = Integer.parseInt(markArr[1]);
            invQueryResponse = service.take(invQueryResponse.getPageSize()).skip(pageNo).queryInventory(InvUtil::getResponse);
            // Pages are merged by key, so a key returned on two pages keeps the value from the
            // later page.
            result.putAll(invQueryResponse.getInvdata());
            mark = invQueryResponse.getMark();
        }
        return result;
        } catch (IllegalStateException e) {
            if (e.getCause() instanceof ServiceException) {
                throw (ServiceException) e.getCause();
            }
            throw e;
        }
    }

    /**
     * Errors are logged and rethrown wrapped in an IllegalStateException, which queryInventory
     * unwraps back into the ServiceException.
     */
    public static PerfInvQueryResponse getResponse(PerfInvQueryReqBody body) {
        PerfInvQueryResponse resultData = new PerfInvQueryResponse();
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.putHttpContextHeader("Content-Type", "application/json");
            // The request part of the body is serialized as the raw JSON payload, while the target
            // URL comes from the same body object.
            restfulParametes.setRawData(JsonUtil.toJson(body.getRequest()));
            RestfulOptions options = new RestfulOptions();
            options.setRestTimeout(1800000);
            options.setBodySize(Integer.MAX_VALUE);
            LOGGER.info("qryInventory request {}", JsonUtil.toJson(body.getRequest()));
            RestfulResponse response = SecurityRestfulProxy.post(body.getUrl(), restfulParametes, options);
            resultData = RestRspUtil.getContent(response, PerfInvQueryResponse.class);
            LOGGER.info("qryInventory result :{}.", JsonUtil.toJson(resultData));
        } catch (ServiceException e) {
            LOGGER.error("qryInventory error.errorMsg:{}", e);
            throw new IllegalStateException("qryInventory error", e);
        }
        return resultData;
    }
}
