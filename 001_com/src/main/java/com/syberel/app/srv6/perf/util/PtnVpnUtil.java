/*
 * Helpers for building and reading inventory filters on performance queries, plus a remote port
 * lookup and 15-minute time-window math. Two static tables are filled once in the static block.
 * One maps query mapper names to filter fields, and checkMapper tests membership in it. The other
 * maps keys to indicator ID lists. setInvFilter wraps the "in" expression from structExpression
 * into a Condition, and getUuidFromParam reads expression values back out after checkParamValid
 * screens for nulls. getEndTime is derived from the value getStartTime returns.
 */
package com.syberel.app.srv6.perf.util;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.syberel.app.srv6.vo.InvResult;
import com.syberel.ifit.config.checksession.CheckConfigConstants;
import com.syberel.ifit.model.Condition;
import com.syberel.ifit.model.Expression;
import com.syberel.ifit.model.Filter;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.common.util.RestTransferUtil;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PtnVpnUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(PtnVpnUtil.class);

    /**
     * Maps a mapper name to its filter field, and its key set is exactly what checkMapper accepts.
     * getFiltermap returns this map itself, so a change made by a caller is visible here.
     */
    private static final Map<String, String> FILTERMAP = new HashMap<>();
    /**
     * Maps each key to its indicator IDs. The lists come from Arrays.asList, so they are
     * fixed-size and cannot grow or shrink.
     */
    private static final Map<String, List<String>> RESANDINDICATORS = new HashMap<>();

    static {
        //配置查询指标对应的filter栏位
        FILTERMAP.put("query5005HistoryData", "res_ins_id");
        FILTERMAP.put("query5007HistoryData", "1012");
        FILTERMAP.put("query5022HistoryData", "1007");
        FILTERMAP.put("query5010HistoryData", "res_ins_id");


        //配置查询指标对应的货架ID以及指标ID
        RESANDINDICATORS.put("5005", Arrays.asList("10033"));
        RESANDINDICATORS.put("5007", Arrays.asList("10004", "10009"));
        RESANDINDICATORS.put("5010", Arrays.asList("10081", "10082", "10085", "10086", "10083", "10084", "10087", "10088"));
        RESANDINDICATORS.put("5022", Arrays.asList("10012"));
    }

    private PtnVpnUtil() {
    }

    public static Map<String, List<String>> getResandindicators() {
        return RESANDINDICATORS;
    }

    public static Map<String, String> getFiltermap() {
        return FILTERMAP;
    }

    public static boolean checkMapper(String mapper) {
        return FILTERMAP.keySet().contains(mapper);
    }

    /**
     * An empty list returns a bare Filter, so structExpression is never called with zero IDs from
     * here. Otherwise the single expression is both the only condition and, by its id, the
     * criteria.
     */
    public static Filter setInvFilter(List<String> uuidList, String filterName) {
        Filter perfFilter = new Filter();
        if (uuidList.isEmpty()) {
            return perfFilter;
        }
        Expression expression = PtnVpnUtil.structExpression(uuidList, filterName);
        List<Expression> tempExs = new ArrayList<>();
        tempExs.add(expression);
        Condition invFilter = new Condition();
        invFilter.setCondList(tempExs);
        invFilter.setCriteria(expression.getId());
        perfFilter.setInvFilter(invFilter);
        return perfFilter;
    }

    /**
     * Builds an "in" expression with the fixed id resinsid_filter whose value quotes each ID. For
     * example, [a, b] gives ('a' ,'b' ): deleteCharAt removes only the final comma and leaves the
     * space before the closing parenthesis.
     */
    public static Expression structExpression(List<String> uuids, String filterName) {
        Expression e = new Expression();
        e.setId("resinsid_filter");
        e.setName(filterName);
        e.setOperator("in");
        StringBuilder sb = new StringBuilder();

        sb.append('(');
        for (String id : uuids) {
            sb.append('\'').append(id).append("' ,");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(')');

        e.setValue(sb.toString());

        return e;
    }

    /**
     * Returns each expression's raw value as one entry, so an "in" value like ('a' ,'b' ) comes
     * back as a single string. Returns an empty list when checkParamValid reports a null.
     */
    public static List<String> getUuidFromParam(PerfDataWebQryParam param) {
        List<String> idList = new ArrayList<>();
        if (checkParamValid(param)) {
            return idList;
        }
        List<Expression> conditions = param.getFilter().getInvFilter().getCondList();
        if (conditions != null && !conditions.isEmpty()) {
            for (Expression expression : conditions) {
                idList.add(expression.getValue());
            }
        }
        return idList;
    }

    /**
     * A true result means the input is unusable: the param, its filter, the inventory filter or
     * the condition list is null.
     */
    public static boolean checkParamValid(PerfDataWebQryParam param) {
        return param == null || param.getFilter() == null || param.getFilter().getInvFilter() == null || param.getFilter().getInvFilter().getCondList() == null;
    }

    /**
     * Asks the inventory service for PTN_VUNIPort records matching this uuid with status 0 and
     * ismonitored 1, requesting only portID, and collects one portID per returned record. A
     * service exception, a parse exception, or a null or non-200 response returns the empty list
     * instead of throwing.
     */
    public static List<String> queryPortIDByVUNIPort(String uuid) {
        LOGGER.warn("[queryPortIDByVUNIPort] queryPortIDByVUNIPort is {}", JsonUtil.toJson(uuid));
        List<String> srcIDList = Arrays.asList(uuid);
        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put("uuid", srcIDList);
        filterMap.put("status", 0);
        filterMap.put("ismonitored", 1);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("filterMap", JsonUtil.toJson(filterMap));
        String[] propertyList = new String[]{("portID")};
        restfulParametes.put("propertyList", JsonUtil.toJson(propertyList));
        RestfulOptions restfulOptions = new RestfulOptions();
        // Waits 30 seconds and puts no practical limit on the response body size.
        restfulOptions.setRestTimeout(30000);
        restfulOptions.setBodySize(Integer.MAX_VALUE);
        List<String> uuidList = new ArrayList<>();

        RestfulResponse response = null;
        try {
            response = new RestAdapter(RestfulBackendProxy.getRestful()).get(String.format(Locale.ROOT,
                    "/rest/perfinvolapanlyservice/v1/invdata/solutiontype/-1/resspec/%s", "PTN_VUNIPort"), restfulParametes,
                    restfulOptions);
        } catch (ServiceException e) {
            LOGGER.error("[PtnVpnUtil] queryPortIDByVUNIPort ServiceException ", e);
            return uuidList;
        }

        if (response != null && response.getStatus() == 200) {
            String responseJson = response.getResponseContent();
            LOGGER.warn("[queryPortIDByVUNIPort]  responseJson is:{}", responseJson);
            InvResult invResult = null;
            try {
                invResult = (InvResult) RestTransferUtil.transferResponse(responseJson, InvResult.class);
            } catch (ServiceException e) {
                LOGGER.error("[PtnVpnUtil] RestTransferUtil.transferResponse ServiceException ", e);
                return uuidList;
            }
            final Map<String, Map<String, String>> dataMap = invResult.getData();
            if (dataMap != null && !dataMap.isEmpty()) {
                for (Map.Entry<String, Map<String, String>> entry : dataMap.entrySet()) {
                    final Map<String, String> temp = entry.getValue();
                    uuidList.add(temp.get("portID"));
                }
            }
            LOGGER.warn("[queryPortIDByVUNIPort]  uuidList is:{}", JsonUtil.toJson(uuidList));

            return uuidList;

        } else {
            LOGGER.error("[PtnVpnUtil] queryPortIDByVUNIPort query PTN_VUNIPort error");
            return uuidList;
        }
    }

    /**
     * Rounds down to the previous quarter hour in the system zone, then subtracts another 999 ms,
     * without removing the input's milliseconds. For example, 10:22:30.500 gives leftMin 7 and sec
     * 30, so time - 420000 - 30000 - 999 = 10:14:59.501.
     */
    public static long getStartTime(long time) {
        DateTimeFormatter sdfMin = DateTimeFormatter.ofPattern("mm", Locale.getDefault());
        DateTimeFormatter sdfSec = DateTimeFormatter.ofPattern("ss", Locale.getDefault());
        Date date = new Date(time);
        Instant instant = date.toInstant();
        ZoneId zone = ZoneId.systemDefault();
        LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, zone);
        long min = Long.parseLong(sdfMin.format(localDateTime));
        long sec = Long.parseLong(sdfSec.format(localDateTime));
        long leftMin = min % 15;
        return time - leftMin * 60000L - sec * 1000L - 999L;
    }

    /**
     * Adds 15 minutes minus 1 ms, which is 899999 ms, to the given start.
     */
    public static long getEndTime(long startTime) {
        return startTime + 15 * 60000L - 1;
    }

    /**
     * Checks only "like" expressions. Each value has a leading '% and a trailing %' stripped, so
     * '%abc%' becomes abc. If any stripped value contains any entry of
     * CheckConfigConstants.SPECIAL_WORD, a ServiceException is thrown. A null filter, inventory
     * filter or condition list passes unchecked.
     */
    public static void checkParam(PerfDataWebQryParam param) throws ServiceException {
        Filter filter = param.getFilter();
        if (filter != null && filter.getInvFilter() != null && filter.getInvFilter().getCondList() != null) {
            List<String> expressionVals = filter.getInvFilter().getCondList().stream().filter(expression -> "like".equalsIgnoreCase(expression.getOperator()))
                    .map(expression -> {
                        String expressionVal = expression.getValue();
                        String removeStartStr = StringUtils.removeStart(expressionVal, "'%");
                        return StringUtils.removeEnd(removeStartStr, "%'");
                    }).collect(Collectors.toList());

            boolean hasSpecialWord = CheckConfigConstants.SPECIAL_WORD.stream().anyMatch(specialWord -> {
                return expressionVals.stream().anyMatch(expression -> expression.contains(specialWord));
            });

            if (hasSpecialWord) {
                throw new ServiceException("Validate param failed.");
            }
        }
    }
}
