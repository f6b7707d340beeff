/*
 * Finds the interface identifiers of a VPN from history performance data, for two measurement
 * kinds. Each public lookup aligns the request start to its five-minute bucket and builds a
 * parameter map with a fixed resource type, indicator and pair of properties. It filters on the
 * VPN name taken from the request's inventory filter and runs the shared "queryLjPerfData" query
 * through the injected DAO. handleResult flattens the JSON response into one map per row, and the
 * lookup then collects each row's two property values.
 */
package com.syberel.app.srv6.perf;

import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.huawei.sqm.platform.proxy.dao.binding.PerfDataResponse;
import com.huawei.sqm.platform.proxy.dao.binding.Result;
import com.huawei.sqm.platform.proxy.dao.binding.Row;
import com.syberel.ifit.model.Condition;
import com.syberel.ifit.model.Expression;
import com.syberel.ifit.model.Filter;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class LjPerfDataMgr {


    private static final String VPN_NAME = "vpn_name";

    /**
     * Bucket length in milliseconds. FIVE_MINITE_S is the same length in seconds.
     */
    private static final long FIVE_MINITE_MS = 5 * 60L * 1000L;

    private static final int FIVE_MINITE_S = 5 * 60;

    private static final Logger LOGGER = LoggerFactory.getLogger(LjPerfDataMgr.class);

    /**
     * Injected by Spring under the "historyDataDao" qualifier, so this class needs to be a managed
     * bean.
     */
    @Autowired
    @Qualifier("historyDataDao")
    private ProxyDao historyDataDao;

    /**
     * 具备业务的VPN的twamp测量接口
     */
    public List<String> getTwampInterfaceIds(PerfDataWebQryParam param) {

        // floorDiv rounds down, even for negative times. For example, a start of 1,000,000 ms
        // becomes 900,000 and the end becomes 1,199,999, which is one closed five-minute window.
        long startTime = (Math.floorDiv(param.getStartTime(), FIVE_MINITE_MS)) * FIVE_MINITE_MS;
        long endTime = startTime + FIVE_MINITE_MS - 1;
        Map<String, Object> map = new HashMap<>(10);
        map.put("resType", "3020");
        map.put("period", 5 * 60);
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        map.put("indicator", "10001");
        map.put("property", Arrays.asList("1238", "1239"));
        map.put("propName", "1232");

        // If no expression is named vpn_name, propValue is null in the query map.
        String vpnName = getVpnName(param);
        map.put("propValue", vpnName);

        String jsonStr = historyDataDao.query("queryLjPerfData", map);
        List<Map<String, Object>> twampPerfData = handleResult(jsonStr);

        List<String> ipInfUuids = new ArrayList<>(10);
        // handleResult never returns null, so the lambda always runs. Each row adds its two
        // property values in order, so a row {1238:a, 1239:b} adds [a, b]. A missing property
        // becomes the string "null" through Objects.toString, and duplicates across rows are kept.
        Optional.of(twampPerfData).ifPresent(
                tmpTwampPerfDat -> ipInfUuids.addAll(tmpTwampPerfDat.stream().flatMap(
                        ipInf -> Arrays.stream(
                                new String[] {Objects.toString(ipInf.get("1238")),
                                        Objects.toString(ipInf.get("1239"))}))
                        .collect(Collectors.toList())));

        LOGGER.warn("[LjPerfDataMgr] twamp param {},result {} ", JsonUtil.toJson(map), JsonUtil.toJson(ipInfUuids));

        return ipInfUuids;
    }

    /**
     * 具备业务的VPN的y1731测量接口
     */
    public List<String> getY1731InterfaceIds(PerfDataWebQryParam param) {

        // Same bucket alignment as the twamp lookup, with a different resource type, indicator and
        // property pair.
        long startTime = (Math.floorDiv(param.getStartTime(), FIVE_MINITE_MS)) * FIVE_MINITE_MS;
        long endTime = startTime + FIVE_MINITE_MS - 1;
        Map<String, Object> map = new HashMap<>(10);
        map.put("resType", "3050");
        map.put("period", 5 * 60);
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        map.put("indicator", "10025");
        map.put("property", Arrays.asList("1011", "1016"));
        map.put("propName", "1019");

        String vpnName = getVpnName(param);
        map.put("propValue", vpnName);

        String jsonStr = historyDataDao.query("queryLjPerfData", map);
        List<Map<String, Object>> y1731PerfData = handleResult(jsonStr);

        List<String> ipInfUuids = new ArrayList<>(10);
        Optional.of(y1731PerfData).ifPresent(
                tmpy1731PerfDat -> ipInfUuids.addAll(tmpy1731PerfDat.stream().flatMap(
                        ipInf -> Arrays.stream(
                                new String[] {Objects.toString(ipInf.get("1011")),
                                        Objects.toString(ipInf.get("1016"))}))
                        .collect(Collectors.toList())));

        LOGGER.warn("[LjPerfDataMgr] y1731 param {},result {} ", JsonUtil.toJson(map), JsonUtil.toJson(ipInfUuids));

        return ipInfUuids;
    }

    /**
     * Copies each row's data values and then its inventory values into one map, so an inventory
     * key overrides a data key of the same name. It then adds res_ins_id and the result time as
     * time_id, which override both. The response must have a result set and rows.
     */
    public static List<Map<String, Object>> handleResult(String respJson) {
        List<Map<String, Object>> res = new ArrayList<>(10);
        PerfDataResponse respPerfData = JsonUtil.fromJson(respJson, PerfDataResponse.class);
        List<Result> results = respPerfData.getResultSet();
        for (Result result : results) {
            long timeId = result.getTime();
            for (Row row : result.getRows()) {
                Map<String, Object> map = new HashMap<>(16);
                Map<String, Double> data = row.getData();
                Map<String, String> inv = row.getInventory();
                map.putAll(data);
                map.putAll(inv);
                map.put("res_ins_id", row.getResId());
                map.put("time_id", timeId);
                res.add(map);
            }
        }
        return res;
    }

    /**
     * Reads the inventory condition's expressions. When several are named vpn_name, the last one
     * wins. The request must carry a filter with an inventory condition.
     */
    private String getVpnName(PerfDataWebQryParam param) {
        // 获取 vpnName
        String vpnName = null;
        Filter vpnFilter = param.getFilter();
        Condition invCondition = vpnFilter.getInvFilter();
        List<Expression> expressions = invCondition.getCondList();
        if (CollectionUtils.isNotEmpty(expressions)) {
            for (Expression ep : expressions) {
                if (VPN_NAME.equals(ep.getName())) {
                    vpnName = ep.getValue();
                }
            }
        }
        return vpnName;
    }
}
