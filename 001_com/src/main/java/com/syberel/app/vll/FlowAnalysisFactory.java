/*
 * Splits the end-to-end performance rows from the inherited simple query into two flows by their
 * "id" value and returns them as JSON. The first id met becomes the forward flow and the second
 * distinct id the reverse flow. Rows with any third or later id are dropped. The JSON object maps
 * each flow id to its list of rows, in the order the query returned them.
 */
package com.syberel.app.vll;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.app.srv6.perf.PerfFactory;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowAnalysisFactory extends PerfFactory {

    @Override
    public String doQuery(PerfDataWebQryParam request, String searchName) throws ServiceException {
        List<Map<String, Object>> rawE2eData = (List<Map<String, Object>>) SQMCastUtils.castObject(
            simpeleQuery(request, searchName).get("result"));
        String forwardFlowId = "";
        String reverseFlowId = "";
        List<Map<String, Object>> forwardFlow = new ArrayList<>();
        List<Map<String, Object>> reverseFlow = new ArrayList<>();
        String curId;
        // 将查询到的性能数据按正向流、反向流分开
        for (Map<String, Object> map : rawE2eData) {
            // String.valueOf turns a missing id into the text "null", so rows without an id are
            // grouped together under that text rather than skipped.
            curId = String.valueOf(map.get("id"));
            // The first row fixes the forward id. For ids A, A, B, C, A the forward flow is [A, A,
            // A], the reverse flow is [B], and C is discarded.
            if (forwardFlow.isEmpty()) {
                forwardFlowId = curId;
                forwardFlow.add(map);
                continue;
            }
            if (forwardFlowId.equals(curId)) {
                forwardFlow.add(map);
                continue;
            }
            if (reverseFlow.isEmpty()) {
                reverseFlowId = curId;
                reverseFlow.add(map);
                continue;
            }
            if (reverseFlowId.equals(curId)) {
                reverseFlow.add(map);
            }
        }
        // With no rows both ids stay "", so the second put overwrites the first and the JSON holds
        // a single "" key with an empty list.
        Map<String, List<Map<String, Object>>> rst = new HashMap<>();
        rst.put(forwardFlowId, forwardFlow);
        rst.put(reverseFlowId, reverseFlow);
        return JsonUtil.toJson(rst);
    }
}
