/*
 * Gathers the numbers behind the vll monitoring dashboard: alarm thresholds and inventory counts
 * over REST, the monitored VPN count from VllMonitorInfoDao, and top lists from 15-minute
 * performance data. queryFromDruid builds a request through constructQueryRequest and
 * contructFilter, runs it through VllSimpleFactory, and turns the result rows into
 * VllDashBoardResp items via getDashBoardTopInfo and calValue. sortBandWidth then orders them. No
 * mutable state is kept, so the instance and static methods can be called in any order.
 */
package com.syberel.ifit.config.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.sqm.util.SQMCastUtils;
import com.huawei.sqm.util.SpringUtils;
import com.syberel.app.srv6.perf.VllSimpleFactory;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;
import com.syberel.ifit.config.dao.VllMonitorInfoDao;
import com.syberel.sqmipranservice.model.VllDashBoardResp;
import com.syberel.ifit.model.Condition;
import com.syberel.ifit.model.Expression;
import com.syberel.ifit.model.Filter;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * vll监控产品看板跟告警阈值配置信息
 */
public class VllDashBoardUtil {

    private static final UTrafficLogger LOGGER = UTrafficLoggerFactory.getLogger(VllDashBoardUtil.class);

    private static final String TYPE = "type";

    /**
     * String.valueOf on a missing map entry yields the text "null", so this constant marks values
     * that were absent in the query result.
     */
    private static final String NULL = "null";
    private static final String TYPE_TRAFFIC = "Traffic";
    private static final String TYPE_BANDWIDTH = "BandWidth";

    /**
     * Period sent with the query, in seconds (900), while FIFTEEN_MIN_MS is the same span in
     * milliseconds, used to align timestamps.
     */
    private static final int FIFTEEN_MINS = 15 * 60;

    // 接口名称
    private static final String IF_NAME_INDEX = "1002";

    // 设备名称
    private static final String DEVICE_NAME_INDEX = "1017";

    // vllname
    private static final String VPN_NAME_INDEX = "1019";

    // 入流量
    private static final String AVGIN_INDEX = "avgin";

    // 出流量
    private static final String AVGOUT_INDEX = "avgout";

    // CIR out
    private static final String CIR_OUT_INDEX = "10081";

    // CIR in
    private static final String CIR_IN_INDEX = "10082";

    private static final int FIFTEEN_MIN_MS = 15 * 60 * 1000;

    private static final String INV_COUNT_URL =
            "/rest/perfinvolapanlyservice/v1/invcount/solutiontype/-1/resspec/%s";

    private static final int TIMEOUT = 30000;

    private static final float EPSILON = 1e-6f;


    /**
     * getThreshold
     * @param type type
     * @return list
     * @throws ServiceException 异常
     */
    public static List<IndicatorThreshold> getThreshold(String type) throws ServiceException {
        LOGGER.info("--------getThreshold------");
        RestfulParametes restfulParametes = new RestfulParametes();
        // The type is serialized with JsonUtil.toJson before it is sent as the query parameter. A
        // ServiceException from the call reaches the caller.
        restfulParametes.put(TYPE, JsonUtil.toJson(type));
        RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                .get("/rest/utraffic/svc-alarm/v1/threshold", restfulParametes);
        // The template "{0}<{1}>" together with the class array describes the generic target
        // List<IndicatorThreshold> for deserialization.
        List<IndicatorThreshold> thresholdList = JsonUtil.fromJson(response.getResponseContent(), "{0}<{1}>",
                new Class[]{List.class, IndicatorThreshold.class});
        return thresholdList;
    }

    /**
     * druid查询
     *
     * @param vpnType vpn类型
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param type 查询类型
     * @param period 周期
     * @return 排序后的看板数据
     */
    public List<VllDashBoardResp> queryFromDruid(String vpnType, String startTime, String endTime, String type,
                                                 int period) {
        VllSimpleFactory simpleFactory = new VllSimpleFactory();
        LOGGER.warn("startTime:{},endTime:{}", startTime, endTime);

        // The window is the single 15-minute slot holding startTime, and endTime is only logged.
        // For example, startTime 1000000 becomes 900000 (1000000 / 900000 = 1), and the end
        // becomes 1799999. A non-numeric startTime throws NumberFormatException, which is not
        // caught here.
        String startTime15min = String.valueOf(Long.parseLong(startTime) / FIFTEEN_MIN_MS * FIFTEEN_MIN_MS);
        String endTime15min = String.valueOf(Long.parseLong(startTime15min) + FIFTEEN_MIN_MS - 1);
        LOGGER.warn("startTime15min:{},endTime15min:{}", startTime15min, endTime15min);

        PerfDataWebQryParam queryReq = constructQueryRequest(vpnType, startTime15min, endTime15min, FIFTEEN_MINS);
        String resDetail = null;
        try {
            // Only "Traffic" and "BandWidth" trigger a query, and each uses the same name for the
            // request type and the factory query. Any other type returns an empty list without
            // querying.
            if (TYPE_TRAFFIC.equals(type)) {
                queryReq.setType("queryVllTrafficDashboradData");
                resDetail = simpleFactory.doQuery(queryReq, "queryVllTrafficDashboradData");
            } else if (TYPE_BANDWIDTH.equals(type)) {
                queryReq.setType("queryVllBandWidthData");
                resDetail = simpleFactory.doQuery(queryReq, "queryVllBandWidthData");
            } else {
                return new ArrayList<>();
            }
            LOGGER.warn("type: {} ,tql: {} ", vpnType, resDetail);
            List<VllDashBoardResp> all = getDashBoardTopInfo(resDetail, type);
            return sortBandWidth(all);
        } catch (ServiceException e) {
            // The period argument is used only in this log line; the query always uses
            // FIFTEEN_MINS.
            LOGGER.error("query error,vpnType:{}, type:{}, period:{}", vpnType, type, period);
            return new ArrayList<>();
        }
    }


    private PerfDataWebQryParam constructQueryRequest(String vpnType, String startTime, String endTime, int period) {
        PerfDataWebQryParam queryRequest = new PerfDataWebQryParam();
        queryRequest.setStartTime(Long.parseLong(startTime));
        queryRequest.setEndTime(Long.parseLong(endTime));
        queryRequest.setPeriod(period);
        Filter filter = contructFilter(vpnType);
        queryRequest.setFilter(filter);
        LOGGER.warn("queryRequest:{}", JsonUtil.toJson(queryRequest));
        return queryRequest;
    }


    private Filter contructFilter(String vpnType) {

        // The criteria text refers to the expressions by their ids, so every id set below must
        // match a name in this string.
        String strCondition = "condition1 and condition2 and condition3";
        Condition invFilter = new Condition();
        invFilter.setCriteria(strCondition);

        // The type stays "PWE3" whatever vpnType is passed.
        String type = "PWE3";

        if ("VPN".equals(vpnType)) {
            type = "PWE3";
        }

        Expression expression = new Expression();
        expression.setId("condition1");
        expression.setName("1213");
        expression.setOperator("like");
        expression.setValue("'%" + type + "%'");

        Expression uniFilter = new Expression();
        uniFilter.setId("condition2");
        uniFilter.setName("1019");
        uniFilter.setOperator("like");
        // A like pattern of '%%' puts no limit on field 1019, the same key read below as the vll
        // name.
        uniFilter.setValue("'%%'");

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

    private List<VllDashBoardResp> getDashBoardTopInfo(String response, String type) {
        Map<String, Object> mapDetail =
                SQMCastUtils.castObject(JsonUtil.fromJson(response, Map.class));
        // Rows sit under the "result" key, each a map from field key to value. An empty list ends
        // processing early.
        List<Map<String, Object>> listDetail = SQMCastUtils.castObject(mapDetail.get("result"));

        if (listDetail.isEmpty()) {
            return new ArrayList<>();
        }

        LOGGER.warn("result is not null:{}", JsonUtil.toJson(listDetail));
        List<VllDashBoardResp> vllDashBoardResps = new ArrayList<>();
        for (Map<String, Object> map : listDetail) {
            VllDashBoardResp vllDashBoardResp = new VllDashBoardResp();
            vllDashBoardResp.setVpnName(String.valueOf(map.get(VPN_NAME_INDEX)));
            // The bandwidth rows also carry device and interface names and use the CIR keys.
            // Traffic rows use avgin/avgout, whose values are still stored in the cirIn and cirOut
            // fields.
            if (TYPE_BANDWIDTH.equals(type)) {
                vllDashBoardResp.setDeviceName(String.valueOf(map.get(DEVICE_NAME_INDEX)));
                vllDashBoardResp.setIfName(String.valueOf(map.get(IF_NAME_INDEX)));
                calValue(vllDashBoardResp, map, CIR_IN_INDEX, CIR_OUT_INDEX);
            } else if (TYPE_TRAFFIC.equals(type)) {
                calValue(vllDashBoardResp, map, AVGIN_INDEX, AVGOUT_INDEX);
            } else {
                LOGGER.error("not support type:{}", type);
                // An unsupported type ends the loop and returns whatever was collected.
                // queryFromDruid never reaches this, because it already filters types.
                break;
            }
            // Rows where neither direction had a value end up with value "null" and are left out.
            if (!NULL.equals(vllDashBoardResp.getValue())) {
                vllDashBoardResps.add(vllDashBoardResp);
            }
        }

        LOGGER.warn("cal result:{}", JsonUtil.toJson(vllDashBoardResps));
        return vllDashBoardResps;

    }

    private void calValue(VllDashBoardResp vllDashBoardResp, Map<String, Object> map,
                          String inIndex, String outIndex) {

        vllDashBoardResp.setCirIn(String.valueOf(map.get(inIndex)));
        vllDashBoardResp.setCirOut(String.valueOf(map.get(outIndex)));
        // With only one direction present, its text is used as is, so an Integer 12 stays "12".
        // With both present, for example 12.5 in and 30 out, the result is "30.0".
        if (NULL.equals(vllDashBoardResp.getCirIn())) {
            vllDashBoardResp.setValue(vllDashBoardResp.getCirOut());
        } else if (NULL.equals(vllDashBoardResp.getCirOut())) {
            vllDashBoardResp.setValue(vllDashBoardResp.getCirIn());
        } else {
            // When both are present the larger one is used. Both must be Number instances in the
            // parsed map, or the cast fails.
            vllDashBoardResp.setValue(Double.toString(Math.max(
                    ((Number) map.get(inIndex)).doubleValue(), ((Number) map.get(outIndex)).doubleValue())));
        }

    }


    /**
     * 带宽大小排序
     *
     * @param all 带宽大小数据列表
     * @return 排序后数据列表
     */
    public static List<VllDashBoardResp> sortBandWidth(List<VllDashBoardResp> all) {

        // An empty input gets a new list. Otherwise the input list is sorted in place and
        // returned.
        if (all.isEmpty()) {
            return new ArrayList<>();
        }

        Comparator<VllDashBoardResp> comparator = new Comparator<VllDashBoardResp>() {
            @Override
            public int compare(VllDashBoardResp s1, VllDashBoardResp s2) {
                // Entries with value "null" go last. Values within 1e-6 of each other are ordered
                // by vpnName descending. Otherwise the larger value comes first, so 7.5 goes
                // before 5.0. Non-numeric values make parseDouble throw.
                if (NULL.equals(s1.getValue()) || NULL.equals(s2.getValue())) {
                    return NULL.equals(s1.getValue()) ? 1 : -1;
                }
                if (Math.abs(Double.parseDouble(s1.getValue()) - Double.parseDouble(s2.getValue())) < EPSILON) {
                    return s2.getVpnName().compareTo(s1.getVpnName());
                }
                return Double.parseDouble(s1.getValue()) > Double.parseDouble(s2.getValue()) ? -1 : 1;
            }
        };
        all.sort(comparator);
        return all;

    }

    /**
     * 获取被监视vpn数目
     *
     * @return 被监视总数
     */
    public static int getMonitorVpn() {
        // The DAO is fetched from the Spring context on each call, since this static method has no
        // injected fields.
        VllMonitorInfoDao vllMonitorInfoDao = SpringUtils.getBean(VllMonitorInfoDao.class);
        return vllMonitorInfoDao.queryVllMonitorsCountsStatusNotFailure();
    }


    /**
     * 获取vpn的数量
     *
     * @param type 查询的类型
     * @return 纳管数量
     */
    public static int getInventoryNum(String type) {
        Map<String, Object> filterMap = new HashMap<String, Object>();
        // The filter asks for status 0 and ismonitored 1. It is sent as JSON, and the type is
        // inserted into the URL path.
        filterMap.put("status", 0);
        filterMap.put("ismonitored", 1);
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("filterMap", JsonUtil.toJson(filterMap));
        RestfulOptions restfulOptions = new RestfulOptions();
        restfulOptions.setRestTimeout(TIMEOUT);
        restfulOptions.setBodySize(Integer.MAX_VALUE);
        RestfulResponse response = null;
        try {
            response = new RestAdapter(RestfulBackendProxy.getRestful()).get(
                    String.format(Locale.ROOT, INV_COUNT_URL, type),
                    restfulParametes, restfulOptions);

        } catch (ServiceException e) {
            LOGGER.error("getInventoryNum ServiceException :{}", type);
            return 0;
        }
        LOGGER.warn("response.getResponseContent():{}", response.getResponseContent());
        JSONObject json = JSON.parseObject(response.getResponseContent());
        if (!"Success".equals(json.getString("errorMsg"))) {
            return 0;
        }
        // totalRecords is read from the fastjson object and unboxed into the int result.
        return json.getInteger("totalRecords");
    }
}
