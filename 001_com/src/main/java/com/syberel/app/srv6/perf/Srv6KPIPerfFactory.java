/*
 * For each id in the JSON array held by the first inventory condition, reruns simpeleQuery with
 * that condition narrowed to the single quoted id and stores the result list under the id. When an
 * id yields no rows, twamp and y1731 history is fetched instead and every point is expanded into
 * five points one minute apart. The one expression object is mutated in place across iterations,
 * so after the loop it holds the last id. The id-to-rows map is returned as JSON.
 */
package com.syberel.app.srv6.perf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sqmipranservice.common.TwampHandler;
import com.huawei.cloudsop.sqmipranservice.common.VpnCheckUtil;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.ifit.model.Expression;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class Srv6KPIPerfFactory extends PerfFactory {
    /**
     * Count of extra points added after each fallback point; together with the original this gives
     * offsets of 0 to 4 minutes.
     */
    private static final int FILL_0_TO_5 = 4;

    private static final int ONE_MIN = 60000;

    @Override
    public String doQuery(final PerfDataWebQryParam param, final String mapper) throws ServiceException {
        Expression expression = param.getFilter().getInvFilter().getCondList().get(0);
        String[] ids = JsonUtil.fromJson(expression.getValue(), String[].class);
        Map<String, List<Map<String, Object>>> rst = new HashMap<>(ids.length);
        for (String id : ids) {
            // Example: id a'b becomes 'a''b', doubling quotes so the id stays one quoted literal.
            expression.setValue(quoteLiteral(id));

            List<Map<String, Object>> ifitData = SQMCastUtils.castObject(simpeleQuery(param, mapper).get("result"));
            rst.put(id, ifitData);

            // The fallback runs only when ifit returned nothing; a non-empty ifit list is kept as
            // is.
            if (CollectionUtils.isEmpty(ifitData)) {
                List<Map<String, Object>> query3020HistoryData = getTwampY1731Kpi(param);
                List<Map<String, Object>> mappingListNew = new ArrayList<Map<String, Object>>();
                // 每个点之后按分钟补齐后续的点
                query3020HistoryData.stream().forEach(map -> {
                    mappingListNew.add(map);
                    for (int i = 1; i <= FILL_0_TO_5; i++) {
                        // __time must be a Double here or the cast throws; a point at 0 yields
                        // filled points at 60000, 120000, 180000 and 240000.
                        double time = (Double) map.get("__time");
                        Map<String, Object> addMap = new HashMap<>();
                        addMap.put("__time", i * ONE_MIN + time);
                        // Only these six KPI fields are copied into the filled points.
                        addMap.put("MAX_DELAY", map.get("MAX_DELAY"));
                        addMap.put("MAX_TRAFFIC_RATE", map.get("MAX_TRAFFIC_RATE"));
                        addMap.put("SD_TRAFFIC_RATE", map.get("SD_TRAFFIC_RATE"));
                        addMap.put("DS_TRAFFIC_RATE", map.get("DS_TRAFFIC_RATE"));
                        addMap.put("MAX_PKT_LOSS_RATE", map.get("MAX_PKT_LOSS_RATE"));
                        addMap.put("MAX_JITTER", map.get("MAX_JITTER"));
                        mappingListNew.add(addMap);
                    }
                });
                rst.put(id, mappingListNew);
            }
        }
        return JsonUtil.toJson(rst);
    }

    private static String quoteLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * 获取Twamp和Y1731数据
     *
     * @param param 请求参数
     * @return twamp/y1731 kpi
     */
    private List<Map<String, Object>> getTwampY1731Kpi(PerfDataWebQryParam param) {
        TwampHandler twampHandler = new TwampHandler();
        List<Map<String, Object>> query3020HistoryData = new ArrayList<>(1);

        // Both checks can hold, in which case twamp rows come first and y1731 rows are appended
        // after them.
        if (VpnCheckUtil.isTwampVpn(param) || VpnCheckUtil.isL3VpnService(param)) {
            query3020HistoryData.addAll(twampHandler.get3020RstList(param, "query3020HistoryData"));
        }

        if (VpnCheckUtil.isY1731Vpn(param) || VpnCheckUtil.isL2VpnService(param)) {
            query3020HistoryData.addAll(twampHandler.getY1731RstList(param, "query3050HistoryData"));
        }

        return query3020HistoryData;
    }
}
