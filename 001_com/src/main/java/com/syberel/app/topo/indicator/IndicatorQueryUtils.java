/*
 * Queries indicator history from a REST OLAP endpoint and maps the JSON reply to rows of indicator
 * values per resource. Each public query method fills a parameter map with the time range, type,
 * indicators and period. It adds an inventory filter with a single condition, whose criteria
 * string names that condition's id. It then converts the map with RestTransferUtil into a
 * "request" parameter and sends a GET to the same OLAP path. Replies go through convert2Rst, which
 * parses the body into the private QuaryRst and ResultSet holders and returns the rows of the last
 * result set.
 */
package com.syberel.app.topo.indicator;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.syberel.app.topo.util.RestTransferUtil;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.olap.model.MapFilter;
import com.utraffic.cbb.olap.model.MapInvCondition;
import com.utraffic.cbb.olap.model.MapInvFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IndicatorQueryUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(IndicatorQueryUtils.class);

    /**
     * Shared by the filter's only condition and its criteria string, which refers to conditions by
     * id, so the two must stay equal.
     */
    private static final String CONDITION1 = "condition1";

    private static final int REST_TYPE = 5007;

    private IndicatorQueryUtils() {
    }

    /**
     * Looks up rows for the resources in param.getUuids(), using the period stored in param. The
     * uuids list is iterated directly, so it must not be null; an empty list gives an empty ids
     * string and a condition value of "()".
     */
    public static List<Rst> queryByResInsId(QueryParam param) {
        RestfulParametes restfulParametes = new RestfulParametes();
        RestfulResponse response = new RestfulResponse();
        Map<String, Object> params = buildParamsMap(param);
        // Quoted, comma-separated list of ids
        StringBuilder ids = new StringBuilder();
        Iterator<String> it = param.getUuids().iterator();
        while (it.hasNext()) {
            // For uuids [a, b] the loop builds 'a','b'; the hasNext check keeps a comma from
            // following the last id.
            ids.append(String.format(Locale.ROOT, "'%s'", it.next()));
            if (it.hasNext()) {
                ids.append(',');
            }
        }
        // A type of 5007 (REST_TYPE) gets both the "portID" key and
        // the "1012" condition name, and any other type gets "resInsId" and "res_ins_id".
        if (param.getResType() == REST_TYPE) {
            params.put("portID", ids.toString());
        } else {
            params.put("resInsId", ids.toString());
        }

        StringBuffer criteria = new StringBuffer();
        criteria.append(CONDITION1);
        MapInvCondition mapInvCondition = new MapInvCondition();
        mapInvCondition.setId(CONDITION1);
        if (param.getResType() == REST_TYPE) {
            mapInvCondition.setName("1012");
        } else {
            mapInvCondition.setName("res_ins_id");
        }

        // Wraps the quoted list in parentheses for the in operator, e.g. ('a','b').
        mapInvCondition.setValue("(" + ids.toString() + ")");
        mapInvCondition.setOperator("in");

        List<MapInvCondition> condList = new ArrayList<>();
        MapInvFilter filter = new MapInvFilter();
        condList.add(mapInvCondition);
        filter.setCondList(condList);
        filter.setCriteria(criteria.toString());
        MapFilter mapFilter = new MapFilter();
        mapFilter.setInvFilter(filter);
        params.put("filter", mapFilter);

        LOGGER.warn("queryHistoryData param is {}", JsonUtil.toJson(params));
        try {
            restfulParametes.put("request", RestTransferUtil.tansferRequest(params));
            String url = "/rest/utraffic/svc-history/v1/datas/olap";
            // If the conversion or the GET throws ServiceException, the error is only logged, and
            // the response created before the try is passed to convert2Rst, so the caller gets no
            // exception.
            response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url, restfulParametes);
        } catch (ServiceException e) {
            LOGGER.error("Failed get history data.", e);
        }
        LOGGER.warn("query param:{},ret:{}", JsonUtil.toJson(params), com.huawei.sqm.util.JsonUtil
                .toJsonString(response));
        return convert2Rst(response.getResponseContent());
    }

    /**
     * Looks up rows for one test id through an equality condition named 1213. It always sends
     * period 0 and ignores param.getPeriod(), and it does not read uuids or branch on resType.
     */
    public static List<Rst> queryByTestId(QueryParam param) {
        RestfulParametes restfulParametes = new RestfulParametes();
        Map<String, Object> params = new HashMap<>();
        params.put("startTime", param.getStartTime());
        params.put("endTime", param.getEndTime());
        params.put("type", param.getResType());
        params.put("indicators", param.getIndicators());

        StringBuffer criteria = new StringBuffer();
        criteria.append(CONDITION1);
        MapInvCondition mapInvCondition = new MapInvCondition();
        mapInvCondition.setId(CONDITION1);
        mapInvCondition.setName("1213");
        mapInvCondition.setValue(String.valueOf(param.getTestId()));
        mapInvCondition.setOperator("=");

        List<MapInvCondition> condList = new ArrayList<>();
        condList.add(mapInvCondition);
        MapInvFilter filter = new MapInvFilter();
        filter.setCondList(condList);
        filter.setCriteria(criteria.toString());
        MapFilter mapFilter = new MapFilter();
        mapFilter.setInvFilter(filter);
        params.put("filter", mapFilter);
        params.put("period", 0);

        RestfulResponse response = new RestfulResponse();
        try {
            restfulParametes.put("request", RestTransferUtil.tansferRequest(params));
            String url = "/rest/utraffic/svc-history/v1/datas/olap";
            response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url, restfulParametes);
        } catch (ServiceException e) {
            LOGGER.error("Failed get history data.", e);
        }
        return convert2Rst(response.getResponseContent());
    }

    /**
     * Builds the same query as the one-argument overload but takes the period from the argument
     * instead of sending 0.
     */
    public static List<Rst> queryByTestId(QueryParam param, int period) {
        RestfulParametes restfulParametes = new RestfulParametes();
        Map<String, Object> params = new HashMap<>();
        params.put("startTime", param.getStartTime());
        params.put("endTime", param.getEndTime());
        params.put("type", param.getResType());
        params.put("indicators", param.getIndicators());

        StringBuffer criteria = new StringBuffer();
        criteria.append(CONDITION1);
        MapInvCondition mapInvCondition = new MapInvCondition();
        mapInvCondition.setId(CONDITION1);
        mapInvCondition.setName("1213");
        mapInvCondition.setValue(String.valueOf(param.getTestId()));
        mapInvCondition.setOperator("=");

        List<MapInvCondition> condList = new ArrayList<>();
        condList.add(mapInvCondition);
        MapInvFilter filter = new MapInvFilter();
        filter.setCondList(condList);
        filter.setCriteria(criteria.toString());
        MapFilter mapFilter = new MapFilter();
        mapFilter.setInvFilter(filter);
        params.put("filter", mapFilter);
        // period scaled by 60
        params.put("period", 1L * period * 6 * 10);

        RestfulResponse response = new RestfulResponse();
        try {
            restfulParametes.put("request", RestTransferUtil.tansferRequest(params));
            String url = "/rest/utraffic/svc-history/v1/datas/olap";
            response = new RestAdapter(RestfulBackendProxy.getRestful()).get(url, restfulParametes);
        } catch (ServiceException e) {
            LOGGER.error("Failed get history data.", e);
        }
        LOGGER.warn("queryByTestId query param:{},ret:{}", JsonUtil.toJson(params), com.huawei.sqm.util.JsonUtil
                .toJsonString(response));
        return convert2Rst(response.getResponseContent());
    }

    /**
     * Returns an empty list when the body is null, when it has no result sets, or when its last
     * set has no rows; otherwise it returns that set's parsed row list itself.
     */
    private static List<Rst> convert2Rst(String ret) {
        if (ret == null) {
            return Collections.emptyList();
        }
        QuaryRst queryRst = JsonUtil.fromJson(ret, QuaryRst.class);
        if (CollectionUtils.isEmpty(queryRst.getResultSet())) {
            return Collections.emptyList();
        }
        // Only the last result set is used
        ResultSet rstSet = queryRst.getResultSet().get(queryRst.getResultSet().size() - 1);
        if (CollectionUtils.isEmpty(rstSet.getRows())) {
            return Collections.emptyList();
        }
        return rstSet.getRows();
    }

    @Data
    private static class QuaryRst {
        /**
         * Mirrors the top level of the reply body: a list of result sets under the resultSet
         * field.
         */
        private List<ResultSet> resultSet;
    }

    @Data
    private static class ResultSet {
        /**
         * Rows of one result set, each parsed into Rst.
         */
        private List<Rst> rows;
    }

    /**
     * Holds the keys used by the resource-id query, including param's period; the test-id queries
     * build the same keys inline and set period themselves.
     */
    private static Map<String, Object> buildParamsMap(QueryParam param) {
        Map<String, Object> params = new HashMap<>();
        params.put("startTime", param.getStartTime());
        params.put("endTime", param.getEndTime());
        params.put("period", param.getPeriod());
        params.put("type", param.getResType());
        params.put("indicators", param.getIndicators());
        return params;

    }

    @Data
    public static class Rst {
        private Map<String, Double> data;

        @JsonProperty("resId")
        private String resId;
    }

    @Data
    public static class QueryParam {
        private long startTime;
        private long endTime;
        private int period;
        private int resType;
        private List<Integer> indicators;
        private List<String> uuids;
        private String testIdAttr;
        private long testId;
    }
}
