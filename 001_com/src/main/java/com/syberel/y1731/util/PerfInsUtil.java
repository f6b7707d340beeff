/*
 * Turns EVPN test records into EvpnInfo requests, either as a flat list or as one
 * TaskOperationCache per source device owner. It also reads a shared period and groups tests by
 * owner. Both builders fill resource type, NE UUID, source resource id and the same three key
 * values.
 */
package com.syberel.y1731.util;

import com.syberel.y1731.model.EnumTestStatus;
import com.syberel.y1731.model.EnumVpnType;
import com.syberel.y1731.model.EvpnInfo;
import com.syberel.y1731.model.EvpnY1731Test;
import com.syberel.y1731.model.TaskOperationCache;
import com.syberel.y1731.model.TestCaseOperation;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 性能工具类
 *
 */

public final class PerfInsUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(PerfInsUtil.class);

    private PerfInsUtil() {

    }

    /**
     * 构建evpn的下纳管批量缓存
     *
     * @param y1731Tests testCase列表
     * @return 缓存
     */
    public static List<TaskOperationCache> generateEvpnCache(List<EvpnY1731Test> y1731Tests,
        TestCaseOperation operation) {
        // Builds one cache per source owner id; each included test adds its id to the list and
        // maps the JSON of its EvpnInfo back to that id.
        Map<String, TaskOperationCache> map = new HashMap<>();
        for (EvpnY1731Test testCase : y1731Tests) {
            // STOP keeps only tests whose status is SUCCESS, while any other operation takes every
            // test.
            if (operation == TestCaseOperation.STOP && testCase.getTestStatus() != EnumTestStatus.SUCCESS) {
                continue;
            }
            EvpnInfo evpnPerfReq = new EvpnInfo();
            // EVPN_VPWS maps to "EVI" and any other type to "PW"; a business type outside
            // EnumVpnType makes valueOf throw IllegalArgumentException.
            evpnPerfReq.setResType(
                EnumVpnType.EVPN_VPWS == EnumVpnType.valueOf(testCase.getBusinessType()) ? "EVI"
                    : "PW");
            evpnPerfReq.setNeEmsUuid(testCase.getSrcDevUuid());
            evpnPerfReq.setDsrcResID(String.valueOf(testCase.getSrcTestId()));
            evpnPerfReq.getKeyVals().put("l2VcId", testCase.getSrcVcId());
            evpnPerfReq.getKeyVals().put("eviName", testCase.getSrcEviName());
            evpnPerfReq.getKeyVals().put("iTestID", testCase.getITestId());
            String ownerId = testCase.getSrcDevOwnerId();
            map.computeIfAbsent(ownerId, k -> new TaskOperationCache()).getIds().add(Long.valueOf(testCase.getId()));
            map.get(ownerId).setSrcDeviceOwnerId(ownerId);
            map.get(ownerId).getEvpnInfoToId().put(JsonUtil.toJson(evpnPerfReq), testCase.getId());
            map.get(ownerId).setOperate(operation);
        }
        LOGGER.warn("evpn cache is {}", JsonUtil.toJson(map));
        // List order follows HashMap iteration, not input order.
        return map.entrySet().stream()
            .map(Map.Entry::getValue)
            .collect(Collectors.toList());
    }

    /**
     * 获取evpn请求
     *
     * @param tests test
     * @return list
     */
    public static List<EvpnInfo> getEvpnInfos(List<EvpnY1731Test> tests) {
        // Builds one request per test in input order, with no status filter.
        List<EvpnInfo> perfReq = new ArrayList<>(tests.size());
        for (EvpnY1731Test test : tests) {
            EvpnInfo evpnInfo = new EvpnInfo();
            evpnInfo.setResType(EnumVpnType.EVPN_VPWS == EnumVpnType.valueOf(test.getBusinessType()) ? "EVI" : "PW");
            evpnInfo.setNeEmsUuid(test.getSrcDevUuid());
            evpnInfo.setDsrcResID(test.getSrcTestId());
            evpnInfo.getKeyVals().put("l2VcId", test.getSrcVcId());
            evpnInfo.getKeyVals().put("eviName", test.getSrcEviName());
            evpnInfo.getKeyVals().put("iTestID", test.getITestId());
            perfReq.add(evpnInfo);
        }
        LOGGER.warn("generate evpn info is {}", JsonUtil.toJson(perfReq));
        return perfReq;
    }

    /**
     * Returns the first test's period, or -1 when the list is null or empty.
     */
    public static int getPeriod(List<EvpnY1731Test> tests) {
        // 取第一个元素的周期
        if (!CollectionUtils.isEmpty(tests)) {
            return tests.get(0).getPeriod();
        }
        return -1;
    }

    /**
     * 对数据进行唯一owner划分
     *
     * @param tests evpn test集合
     * @return owner与test的对应关系
     */
    public static Map<String, List<EvpnY1731Test>> convertOwnerMap(List<EvpnY1731Test> tests) {
        // Within each owner's list, tests keep their input order.
        Map<String, List<EvpnY1731Test>> srcMap = new HashMap<>(tests.size());
        for (EvpnY1731Test test : tests) {
            srcMap.computeIfAbsent(test.getSrcDevOwnerId(), k -> new ArrayList<>())
                .add(test);
        }
        return srcMap;
    }
}
