/*
 * Builds SRV6 dashboard figures from performance and inventory backends. queryFromDruid turns a
 * VPN type and time window into a filtered query request, sends it through SimpleFactory at
 * five-minute granularity and falls back to one fifteen-minute slot when that yields nothing, then
 * parses the JSON result into Srv6DashBoardResp rows, with bandwidth rows sorted by value.
 * getVpnSize and getMonitorVpn return two-element counts in the order L2VPN, L3VPN, from inventory
 * and from monitoring data respectively. Static helpers fetch alarm thresholds, format epoch
 * milliseconds as UTC text and sort rows; the class keeps no mutable state.
 */
package com.syberel.ifit.config.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.restful.HttpRestClient;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.app.srv6.perf.SimpleFactory;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.sqmipranservice.model.Srv6DashBoardResp;
import com.syberel.ifit.model.Condition;
import com.syberel.ifit.model.Expression;
import com.syberel.ifit.model.Filter;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.syberel.srv.ipran.vo.InvReqDto;
import com.syberel.srv.ipran.vo.LimitCondition;
import com.syberel.srv.ipran.vo.OrderCondition;
import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;
import com.utraffic.cbb.common.util.JsonUtil;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class Srv6DashBoardUtil {
    private static final UTrafficLogger LOGGER = UTrafficLoggerFactory.getLogger(Srv6DashBoardUtil.class);

    private static final String TYPE = "type";
    /**
     * Page size for the inventory query in getVpnSize; VPNs beyond this many items are not fetched
     * or counted.
     */
    private static final Integer LIMIT_INV_LIMIT = 10000;
    private static final String VRF_INV_URL = "/rest/anlymodelservice/v1/res/inventory";


    /**
     * 取null String
     */
    private static final String NULL = "null";

    private static final String TYPE_TRAFFIC = "Traffic";
    private static final String TYPE_BANDWIDTH = "BandWidth";

    /**
     * VPV 类型数
     */
    private static final int VPV_TYPE_NUM = 2;

    /**
     * 五分钟
     */
    private static final int FIVE_MINS = 300;

    /**
     * 十五分钟
     */
    private static final int FIFTEEN_MINS = 900;

    /**
     * ifName指标
     */
    private static final String IF_NAME_INDEX = "1002";

    /**
     * deviceName指标
     */
    private static final String DEVICE_NAME_INDEX = "1022";

    /**
     * vpnName指标
     */
    private static final String VPN_NAME_INDEX = "1038";

    /**
     * value指标
     */
    private static final String VALUE_INDEX = "value";

    private static final String CIR_OUT_INDEX = "10077";

    private static final String CIR_IN_INDEX = "10078";

    /**
     * 15分钟对应的ms数
     */
    private static final int FIFTEEN_MIN_MS = 1000 * 15 * 60;

    /**
     * 5分钟对应的ms数
     */
    private static final int FIVE_MIN = 1000 * 5 * 60;

    /**
     * Target type for countVpn's first parse of the inventory response.
     */
    private static final TypeReference<Map<String, Object>> TYPE_REFERENCE_STRING_TO_OBJECT = new TypeReference<Map<String, Object>>() {
    };

    /**
     * Target type for countVpn's second parse, the re-serialized "items" array.
     */
    private static final TypeReference<List<Map<Object, Object>>> TYPE_LIST_OBJECT_STRING_TO_OBJECT = new TypeReference<List<Map<Object, Object>>>() {
    };

    /**
     * Tolerance under which sortBandWidth treats two values as equal and falls back to the VPN
     * name.
     */
    private static final float EPSILON = 1e-6f;

    /**
     * Sends a GET to the alarm threshold service with the type JSON-encoded as the "type" query
     * parameter, so a plain string such as x travels with its quotes, and parses the response body
     * into a list of thresholds.
     */
    public static List<IndicatorThreshold> getThreshold(String type) throws ServiceException {
        LOGGER.info("--------getThreshold------");
        RestfulParametes queryParam = new RestfulParametes();
        queryParam.put(TYPE, JsonUtil.toJson(type));
        RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
        RestfulResponse response = restAdapter.get("/rest/utraffic/svc-alarm/v1/threshold", queryParam);
        List<IndicatorThreshold> thresholdList =
            JsonUtil.fromJson(response.getResponseContent(), "{0}<{1}>", List.class, IndicatorThreshold.class);
        return thresholdList;
    }

    /**
     * 从Druid查询仪表盘顶部流量/带宽最大vpn的指标值
     *
     * @param vpnType   vpn类型
     * @param startTime 查询开始时间
     * @param endTime   查询结束时间
     * @param type      查询指标类型（带宽/流量）
     * @return 带宽/流量指标值集合
     */
    public List<Srv6DashBoardResp> queryFromDruid(String vpnType, String startTime, String endTime, String type) {
        SimpleFactory simpleFactory = new SimpleFactory();
        List<Srv6DashBoardResp> srv6DashBoardResps = new ArrayList<>();
        // A ServiceException from the query goes to the outer catch, which sorts and returns the
        // list as it stood; if the first query fails that list is still empty.
        try {
            PerfDataWebQryParam queryReq;
            String resDetail;
            queryReq = constructQueryRequest(vpnType, startTime, endTime, FIVE_MINS);
            if (TYPE_TRAFFIC.equals(type)) {
                queryReq.setType("querySrv6DashboradData");
                resDetail = simpleFactory.doQuery(queryReq, "querySrv6DashboradData");
            } else if (TYPE_BANDWIDTH.equals(type)) {
                queryReq.setType("queryBandWidthData");
                resDetail = simpleFactory.doQuery(queryReq, "queryBandWidthData");
            } else {
                // An unknown type returns an empty list without issuing any query.
                return srv6DashBoardResps;
            }
            LOGGER.warn("tql: {} ", resDetail);

            List<Srv6DashBoardResp> all = new ArrayList<>();
            // The inner catch only covers AnlyServiceException, so a parse failure is logged and
            // an empty result is returned rather than the outer fallback path.
            try {
                srv6DashBoardResps = getDashBoardTopInfo(resDetail, type);
                // Retries at fifteen-minute granularity only when the five-minute query parsed to
                // no usable rows.
                if (srv6DashBoardResps.isEmpty()) {
                    srv6DashBoardResps = queryFromDruid15min(vpnType, startTime, type);
                }
                all.addAll(srv6DashBoardResps);
            } catch (AnlyServiceException e) {
                LOGGER.error("query from druid, caused by {}", e.getMessage());
            }
            // Traffic rows keep the order the backend returned; only bandwidth rows are sorted.
            if (TYPE_TRAFFIC.equals(type)) {
                return all;
            }
            return sortBandWidth(all);
        } catch (ServiceException e) {
            return sortBandWidth(srv6DashBoardResps);
        }
    }

    /**
     * Both time strings must be decimal epoch values; Long.parseLong throws NumberFormatException
     * otherwise, which no caller here catches.
     */
    private PerfDataWebQryParam constructQueryRequest(String vpnType, String startTime, String endTime, int period) {
        PerfDataWebQryParam queryRequest = new PerfDataWebQryParam();
        queryRequest.setStartTime(Long.parseLong(startTime));
        queryRequest.setEndTime(Long.parseLong(endTime));
        queryRequest.setPeriod(period);
        Filter filter = contructFilter(vpnType);
        queryRequest.setFilter(filter);
        return queryRequest;
    }

    /**
     * Builds a filter whose three expressions are joined by the criteria string; each expression
     * id must match a name in that string for it to apply.
     */
    private Filter contructFilter(String vpnType) {
        // 条件
        String strCondition = "condition1 and condition2 and condition3";
        Condition invFilter = new Condition();
        invFilter.setCriteria(strCondition);
        // 表一
        Expression expression = new Expression();
        expression.setId("condition1");
        expression.setName("1024");
        expression.setOperator("like");
        // Wraps the VPN type in a quoted LIKE pattern and doubles any single quote, so a'b becomes
        // '%a''b%'; a null vpnType becomes the literal text null.
        String value = "'%" + String.valueOf(vpnType).replace("'", "''") + "%'";
        expression.setValue(value);
        // 表二
        Expression uniFilter = new Expression();
        uniFilter.setId("condition2");
        uniFilter.setName("1007");
        uniFilter.setOperator("=");
        uniFilter.setValue("'UNI'");
        // 表三
        Expression statusFilter = new Expression();
        statusFilter.setId("condition3");
        statusFilter.setName("1005");
        statusFilter.setOperator("=");
        statusFilter.setValue("1");

        List<Expression> expressions = new ArrayList<>();
        expressions.add(expression);
        expressions.add(uniFilter);
        expressions.add(statusFilter);
        invFilter.setCondList(expressions);

        Filter filter = new Filter();
        filter.setInvFilter(invFilter);
        return filter;
    }

    /**
     * 从Druid中按照15分钟粒度查询数据
     *
     * @param vpnType   vpn类型
     * @param startTime 查询开始时间
     * @param type      查询指标类型（带宽/流量）
     * @return 五分钟粒度数据为空时，15分钟粒度的数据
     */
    private List<Srv6DashBoardResp> queryFromDruid15min(String vpnType, String startTime, String type) throws ServiceException {
        SimpleFactory simpleFactory = new SimpleFactory();
        // Integer division floors the start to a fifteen-minute boundary: 1000000 ms becomes
        // 900000, and the end below becomes 1799999, covering exactly one slot.
        String startTime15min = String.valueOf(Long.parseLong(startTime) / FIFTEEN_MIN_MS * FIFTEEN_MIN_MS);
        String endTime15min = String.valueOf(Long.parseLong(startTime15min) + FIFTEEN_MIN_MS - 1);

        PerfDataWebQryParam queryReq;
        String resDetail;
        queryReq = constructQueryRequest(vpnType, startTime15min, endTime15min, FIFTEEN_MINS);
        if (TYPE_TRAFFIC.equals(type)) {
            resDetail = simpleFactory.doQuery(queryReq, "querySrv6DashboradData");
            LOGGER.warn("trafficData15Min: {} ", resDetail);
        } else if (TYPE_BANDWIDTH.equals(type)) {
            resDetail = simpleFactory.doQuery(queryReq, "queryBandWidthData");
            LOGGER.warn("BandWidthData15Min: {} ", resDetail);
        } else {
            return new ArrayList<Srv6DashBoardResp>();
        }
        return getDashBoardTopInfo(resDetail, type);
    }

    /**
     * 解析IFIT查询检测数据systembody后，返回Srv6DashBoard响应
     *
     * @param response 查询结果
     * @param type     查询指标类型（带宽/流量）
     * @return 查询响应集合
     */
    private List<Srv6DashBoardResp> getDashBoardTopInfo(String response, String type) {
        // Reads the "result" array from the JSON response; each element is a map keyed by the
        // index constants above.
        Map<String, Object> mapDetail = SQMCastUtils.castObject(JsonUtil.fromJson(response, Map.class));
        List<Map<String, Object>> listDetail = SQMCastUtils.castObject(mapDetail.get("result"));
        if (listDetail.isEmpty()) {
            return new ArrayList<>();
        }
        List<Srv6DashBoardResp> srv6DashBoardResps = new ArrayList<>();
        for (Map<String, Object> map : listDetail) {
            Srv6DashBoardResp srv6DashBoardResp = new Srv6DashBoardResp();
            // String.valueOf turns an absent key into the text "null", which the checks below rely
            // on to detect missing values.
            srv6DashBoardResp.setVpnName(String.valueOf(map.get(VPN_NAME_INDEX)));
            if (TYPE_BANDWIDTH.equals(type)) {
                srv6DashBoardResp.setDeviceName(String.valueOf(map.get(DEVICE_NAME_INDEX)));
                srv6DashBoardResp.setIfName(String.valueOf(map.get(IF_NAME_INDEX)));
                srv6DashBoardResp.setCirIn(String.valueOf(map.get(CIR_IN_INDEX)));
                srv6DashBoardResp.setCirOut(String.valueOf(map.get(CIR_OUT_INDEX)));
                // If only one of CIR in or out is present it becomes the value; if both are
                // present the larger is used, e.g. in 40 and out 55 gives "55.0". If both are
                // missing the value is "null" and the row is dropped.
                if (NULL.equals(srv6DashBoardResp.getCirIn())) {
                    srv6DashBoardResp.setValue(srv6DashBoardResp.getCirOut());
                } else if (NULL.equals(srv6DashBoardResp.getCirOut())) {
                    srv6DashBoardResp.setValue(srv6DashBoardResp.getCirIn());
                } else {
                    // Both fields are known here to be non-null, so they are unboxed as Number to
                    // compare numerically rather than as text.
                    srv6DashBoardResp.setValue(Double.toString(Math.max(((Number) map.get(CIR_IN_INDEX)).doubleValue(), ((Number) map.get(CIR_OUT_INDEX)).doubleValue())));
                }
            } else if (TYPE_TRAFFIC.equals(type)) {
                srv6DashBoardResp.setValue(String.valueOf(map.get(VALUE_INDEX)));
            } else {
                continue;
            }
            // Rows whose chosen value is missing are skipped, so every returned row has a
            // non-"null" value.
            if (!NULL.equals(srv6DashBoardResp.getValue())) {
                srv6DashBoardResps.add(srv6DashBoardResp);
            }
        }
        return srv6DashBoardResps;
    }

    /**
     * Formats epoch milliseconds as ISO-8601 UTC with millisecond precision, e.g. "0" gives
     * 1970-01-01T00:00:00.000Z; a new formatter is built each call, so no formatter instance is
     * shared between threads.
     */
    public static String convertTimeStamp(String timeStamp) {
        long time = Long.parseLong(timeStamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /**
     * 筛选L2VPN和L3VPN
     *
     * @param time 查询时间
     * @return L2VPN和L3VPN个数集合
     */
    public int[] getVpnSize(long time) {
        InvReqDto invReq = new InvReqDto();
        invReq.setSolution("MobileCarrier");
        invReq.setQueryObj("Service");
        invReq.setApp("5GIDN");

        String attrs = "rssUuid,typeName";
        invReq.setQueryPropertyName(Arrays.asList(attrs.split(",")));

        List<OrderCondition> orderConditions = new ArrayList<>();
        invReq.setOrder(orderConditions);

        LimitCondition limit = new LimitCondition();
        // Requests items starting at index 1, up to LIMIT_INV_LIMIT of them in one call.
        limit.setStartIndex(1);
        limit.setCount(LIMIT_INV_LIMIT);
        invReq.setLimit(limit);

        try {
            String filterSrcVrf = "(Service.name is not null)";
            String filterString =
                    MessageFormat.format(filterSrcVrf, String.valueOf(time));
            invReq.setFilter(filterString);
            LOGGER.warn("invReq is {}", JsonUtil.toJson(invReq));
            RestfulResponse response = HttpRestClient.post(VRF_INV_URL, JsonUtil.toJson(invReq));
            return countVpn(response.getResponseContent());
        } catch (AnlyServiceException e) {
            LOGGER.error("get vpn from druid failed, caused by {}", e.getMessage());
        }
        return new int[VPV_TYPE_NUM];
    }

    /**
     * 查询druid监控vpn个数的表的数据
     *
     * @param time 查询时间
     * @return 被监控的L2VPN和L3VPN个数集合
     */
    public static int[] getMonitorVpn(String time) {
        SimpleFactory simpleFactory = new SimpleFactory();
        PerfDataWebQryParam queryReq = new PerfDataWebQryParam();
        queryReq.setType("queryMonitorVpnAmount");
        queryReq.setStartTime(Long.parseLong(time));
        queryReq.setEndTime(Long.parseLong(time) + FIVE_MIN - 1);
        // Sets ensure a VPN reported on several rows is counted once; the same name can still
        // appear in both sets if its rows carry different types.
        Set<String> l2vpnSet = new HashSet<>();
        Set<String> l3vpnSet = new HashSet<>();
        try {
            String monitorVpnAmount = simpleFactory.doQuery(queryReq, "queryMonitorVpnAmount");
            LOGGER.warn("monitorVpnAmount is : {}", monitorVpnAmount);
            Map<String, Object> mapDetail = SQMCastUtils.castObject(JsonUtil.fromJson(monitorVpnAmount, Map.class));
            int total = SQMCastUtils.castObject(mapDetail.get("total"));
            LOGGER.warn("total is {}", total);
            // A zero total short-circuits to zero counts without reading "result".
            if (total == 0) {
                return new int[VPV_TYPE_NUM];
            }
            List<Map<String, Object>> listDetail = SQMCastUtils.castObject(mapDetail.get("result"));
            LOGGER.warn("listDetail is {}", JsonUtil.toJson(listDetail));
            for (Map<String, Object> detail : listDetail) {
                // Both "L3VPN" and "L3VPNService" count as L3; every other type, including
                // unexpected ones, counts as L2. A row lacking vpn_type or vpn_name throws
                // NullPointerException here.
                String currentVpnType = detail.get("vpn_type").toString();
                if ("L3VPN".equals(currentVpnType) || "L3VPNService".equals(currentVpnType)) {
                    l3vpnSet.add(detail.get("vpn_name").toString());
                } else {
                    l2vpnSet.add(detail.get("vpn_name").toString());
                }
            }
            LOGGER.warn("l2vpnSet is {},{}", l2vpnSet.size(), l3vpnSet.size());
        } catch (ServiceException e) {
            LOGGER.error("query from druid, caused by {}", e.getMessage());
        }
        return new int[]{l2vpnSet.size(), l3vpnSet.size()};
    }

    /**
     * 统计vpnName个数
     *
     * @param s vpnNames
     * @return L2VPN和L3VPN的数量
     */
    private int[] countVpn(String s) {
        Map<String, Object> map = JsonUtil.fromJson(s, TYPE_REFERENCE_STRING_TO_OBJECT);
        ObjectMapper mapper = new ObjectMapper();
        try {
            String ret = mapper.writeValueAsString(map.get("items"));
            List<Map<Object, Object>> list = JsonUtil.fromJson(ret, TYPE_LIST_OBJECT_STRING_TO_OBJECT);
            int l3vpnCount = 0;
            int l2vpnCount = 0;
            for (Map<Object, Object> invContent : list) {
                // Only the exact typeName "L3VPN" counts as L3; any other value, including a
                // missing one read as "null", counts as L2, unlike getMonitorVpn, which also
                // accepts L3VPNService.
                String typename = String.valueOf(invContent.get("typeName"));
                if ("L3VPN".equals(typename)) {
                    l3vpnCount++;
                } else {
                    l2vpnCount++;
                }
            }
            return new int[]{l2vpnCount, l3vpnCount};
        } catch (JsonProcessingException e) {
            LOGGER.error("count vpnNames failed, caused by {}", e.getMessage());
        }
        return new int[VPV_TYPE_NUM];
    }

    /**
     * Sorts the given list in place and returns that same list; for an empty input a new empty
     * list is returned instead.
     */
    public static List<Srv6DashBoardResp> sortBandWidth(List<Srv6DashBoardResp> all) {
        if (all.isEmpty()) {
            return new ArrayList<>();
        }
        // Orders rows by numeric value, largest first; values within EPSILON are ordered by VPN
        // name descending, and "null" values sort last. For values 5.0, 7.5 and null the order is
        // 7.5, 5.0, null.
        Comparator<Srv6DashBoardResp> comparator = new Comparator<Srv6DashBoardResp>() {
            @Override
            public int compare(Srv6DashBoardResp s1, Srv6DashBoardResp s2) {
                if (!NULL.equals(s1.getValue()) && !NULL.equals(s2.getValue())) {
                    // Values must parse as doubles, otherwise NumberFormatException propagates out
                    // of sort.
                    if (Math.abs(Double.parseDouble(s1.getValue()) - Double.parseDouble(s2.getValue())) < EPSILON) {
                        return s2.getVpnName().compareTo(s1.getVpnName());
                    }
                    return Double.parseDouble(s1.getValue()) > Double.parseDouble(s2.getValue()) ? -1 : 1;
                } else {
                    // When both values are "null" this returns 1 rather than 0, so the relative
                    // order of such rows is not defined by the comparator.
                    return NULL.equals(s1.getValue()) ? 1 : -1;
                }
            }
        };
        all.sort(comparator);
        return all;
    }
}
