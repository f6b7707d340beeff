/*
 * Builds history-performance queries and sends them to the history service's OLAP endpoint. A
 * caller fills a Request with fillBaseReq (period, table type, indicators, properties) and
 * fillFilterReq (filter and time range), then passes it to queryPerfHistData. The filter is an
 * inventory condition holding one "in" expression per map entry, with the entries joined by "and".
 * A failed query gives an empty Response instead of throwing.
 */
package com.syberel.app.ipran.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.dataquery.history.req.Condition;
import com.utraffic.cbb.dataquery.history.req.Expression;
import com.utraffic.cbb.dataquery.history.req.Filter;
import com.utraffic.cbb.dataquery.history.req.Request;
import com.utraffic.cbb.dataquery.history.resp.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HistoryPerfDataReqUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(HistoryPerfDataReqUtils.class);
    private static final String QUERY_HISTORY_PERF_DATA_URL_V1 = "/rest/utraffic/svc-history/v1/datas/olap";

    /**
     * 禁用外部构造
     */
    private HistoryPerfDataReqUtils() {

    }

    /**
     * 查询历史性能指标数据
     *
     * @param req 请求
     * @return 响应
     */
    public static Response queryPerfHistData(Request req) {
        // A ServiceException is logged and becomes an empty Response, so callers have to handle
        // absent data rather than catch an error.
        try {
            return RestSender.get(QUERY_HISTORY_PERF_DATA_URL_V1, req, Response.class);
        } catch (ServiceException e) {
            LOGGER.error("query the perf history data error!");
            return new Response();
        }
    }

    /**
     * 构造基础信息
     *
     * @param modelRequest 请求
     * @param tableName    表名
     * @param period       周期
     * @param indicators   指标id集
     * @param properties   属性名集
     */
    public static void fillBaseReq(Request modelRequest, String tableName, int period, List<String> indicators,
            List<String> properties) {
        modelRequest.setPeriod(period);
        // The table name is stored as the request's type.
        modelRequest.setType(tableName);
        modelRequest.setProperties(properties);
        modelRequest.setIndicators(indicators);
    }

    /**
     * 填充过滤条件
     *
     * @param modelRequest 请求
     * @param condition    查询条件
     * @param startTime    查询开始时间
     * @param endTime      查询结束时间
     */
    public static void fillFilterReq(Request modelRequest, Map<String, List<String>> condition, long startTime, long endTime) {
        // The times are stored as given, with no check that start comes before end.
        modelRequest.setFilter(constructFilter(condition));
        modelRequest.setStartTime(startTime);
        modelRequest.setEndTime(endTime);
    }

    /**
     * 构造flowId过滤条件.
     *
     * @param flowIds
     *            属性名到id集合的映射
     * @return Filter 过滤条件
     */
    private static Filter constructFilter(Map<String, List<String>> flowIds) {
        Condition invCondition = new Condition();
        List<Expression> invExpressionList = new ArrayList<>();
        List<String> criteriaList = new ArrayList<>(1);
        // Expression ids start at 100 and step by 100; the criteria string refers to each
        // expression by its id.
        int criteria = 100;
        // Map iteration order decides the ids. For example, {ne:[a,b], port:[p]} gives id 100
        // named ne with value ('a','b'), id 200 named port with value ('p'), and criteria "100 and
        // 200".
        for (Map.Entry<String, List<String>> ids : flowIds.entrySet()) {
            Expression invExpression = new Expression();
            invExpression.setId(Objects.toString(criteria, ""));
            invExpression.setName(ids.getKey());
            invExpression.setOperator("in");
            String value = String.format(Locale.ROOT, "(%s)", listToValueString(ids.getValue()));
            invExpression.setValue(value);
            invExpressionList.add(invExpression);
            criteriaList.add(Objects.toString(criteria));
            criteria += 100;
        }
        invCondition.setCondList(invExpressionList);
        // With an empty map, the condition has no expressions and the criteria is empty.
        invCondition.setCriteria(String.join(" and ", criteriaList).trim());

        Filter filter = new Filter();
        filter.setInvFilter(invCondition);
        return filter;
    }

    /**
     * 转换对象的id
     *
     * @param flowIdList
     *            对象列表
     * @return String: 对象id的字符串,以逗号分隔
     */
    private static String listToValueString(List<String> flowIdList) {
        // Quotes each id and separates them with commas, so [x,y] becomes 'x','y'; an empty list
        // gives an empty string, and the expression value becomes ().
        StringBuilder valueString = new StringBuilder();
        boolean isFirst = true;
        for (String flowId : flowIdList) {
            // A comma goes before every id except the first.
            if (isFirst) {
                isFirst = false;
            } else {
                valueString.append(',');
            }
            valueString.append(String.format(Locale.ROOT, "'%s'", flowId));
        }
        return valueString.toString();
    }
}
