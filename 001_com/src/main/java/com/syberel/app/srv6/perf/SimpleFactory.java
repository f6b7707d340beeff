/*
 * Runs the inherited simpeleQuery for the given mapper and returns its map as JSON. For
 * querySrv6MonitorStatusPerfData with a test_type other than IFIT, it also fetches twamp history
 * through TwampHandler. It then merges both result lists by __time before serialising and rewrites
 * total to the merged row count.
 */
package com.syberel.app.srv6.perf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.sqmipranservice.common.TwampHandler;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class SimpleFactory extends PerfFactory {

    private static final String RESULT = "result";

    private static final String TOTAL = "total";

    @Override
    public String doQuery(final PerfDataWebQryParam param, final String mapper) throws ServiceException {
        Map<String, Object> ifitHistoryData = simpeleQuery(param, mapper);
        // Only this mapper can trigger the merge; any other mapper returns the simple query result
        // untouched.
        if ("querySrv6MonitorStatusPerfData".equals(mapper)) {
            Map<String, String> extParam = param.getExtParam();
            String testType = extParam.get("test_type");
            // equalsIgnoreCase is null-safe, so a missing test_type goes to the merge branch
            // rather than throwing.
            if (StringUtils.equalsIgnoreCase("IFIT", testType)) {
                return JsonUtil.toJson(ifitHistoryData);
            } else {
                TwampHandler twampHandler = new TwampHandler();
                Map<String, Object> query3020HistoryData = twampHandler
                     .get3020RstMap(param, "query3020HistoryData");
                mergeTwampY1731AndIfit(ifitHistoryData, query3020HistoryData);
            }
        }
        return JsonUtil.toJson(ifitHistoryData);
    }

    /**
     * 将ifit和twamp数据合并
     *
     * @param ifitHistoryData ifit 数据
     * @param query3020HistoryData twamp数据
     */
    @SuppressWarnings("unchecked")
    private void mergeTwampY1731AndIfit(Map<String, Object> ifitHistoryData, Map<String, Object> query3020HistoryData) {
        // A missing total becomes 0 through the toString default.
        int twampY1731Total = Integer.parseInt(Objects.toString(query3020HistoryData.get(TOTAL), "0"));
        long ifitTotal = Long.parseLong(Objects.toString(ifitHistoryData.get(TOTAL), "0"));

        List<Map<String, Object>> twampY1731Result = SQMCastUtils.castObject(query3020HistoryData.get(RESULT));
        List<Map<String, Object>> ifitResult = SQMCastUtils.castObject(ifitHistoryData.get(RESULT));

        Map<String, Map<String, Object>> twampY1731ResultMap = convert2MapMap(twampY1731Result);
        Map<String, Map<String, Object>> ifitResultMap = convert2MapMap(ifitResult);

        // The sum of both totals is only an initial capacity; the merged size can be smaller when
        // times repeat.
        Map<String, Map<String, Object>> mergeMap = new HashMap<>((int) (twampY1731Total + ifitTotal));
        // Twamp rows go in first so that an ifit row with the same __time key replaces them.
        mergeMap.putAll(twampY1731ResultMap);
        // IFIT数据优先级更高
        mergeMap.putAll(ifitResultMap);

        // Example: 3 ifit rows and 4 twamp rows sharing 2 times give total 5; the result list
        // follows HashMap order, not time order.
        ifitHistoryData.put(TOTAL, mergeMap.size());
        ifitHistoryData.put(RESULT, new ArrayList<>(mergeMap.values()));
    }

    /**
     *   将list转为map, 时间作为key
     *
     * @param statusResult 待转换的list
     * @return 转换之后的map
     */
    private Map<String, Map<String, Object>> convert2MapMap(List<Map<String, Object>> statusResult) {
        // Keys are String.valueOf(__time), so a row without __time is keyed as "null"; on a
        // repeated time the first row in the list is kept.
        return statusResult.stream().collect(
            Collectors.toMap(map -> String.valueOf(map.get("__time")), map -> map,
                (value1, value2) -> value1));
    }
}
