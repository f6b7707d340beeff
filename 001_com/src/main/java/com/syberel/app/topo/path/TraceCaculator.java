/*
 * Runs an on-demand ICMP trace and turns its hops into devices. calc creates the test over REST,
 * getL3Hops polls for hop results one hop count at a time, and the test is deleted afterwards. Hop
 * results arrive through addResult and reach the poller through resultMap, keyed by test id and
 * then hop count; each per-test TreeMap is guarded by synchronizing on itself. Each answering hop
 * address is resolved with TopoUtils.findDevByPortIp. setTraceTestExt and setWaitOneHopTimeOut
 * affect only calls to calc made after them.
 */
package com.syberel.app.topo.path;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.EnumSenderType;
import com.huawei.sqm.common.EnumTestFinished;
import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.network.result.TraceTestResultDetail;
import com.huawei.sqm.network.vo.TestVo;
import com.syberel.app.ipran.util.PathParamUtil;
import com.syberel.app.topo.vo.Dev;
import com.syberel.app.topo.vo.PathParamVo;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TraceCaculator {
    protected static final Logger LOGGER = LoggerFactory.getLogger(TraceCaculator.class);

    // key:testId,value:轮训结果(hopCount,结果详情)
    private final Map<Long, TreeMap<Integer, TraceTestResultDetail>> resultMap = new ConcurrentHashMap<>();
    /**
     * Sent unchanged as the test's extension parameters; null unless setTraceTestExt was called.
     */
    private Map<String, String> traceTestExt;
    private int waitOneHopTimeOut = DEFAULT_HOP_TIMEOUT;
    public static final int DEFAULT_HOP_TIMEOUT = 60;
    /**
     * Divisor that converts elapsed milliseconds to seconds for the timing log.
     */
    public static final double DOUBLE = 1000.0;
    private static final int POLLS_PER_TIMEOUT_UNIT = 100;
    private static final int SLEEP_TIME = 20;


    /**
     * Returns a map from hop address to devices, in hop order, or an empty map if the test could
     * not be created. Once created, the test is deleted after polling whether or not every hop was
     * found.
     */
    public Map<String, List<Dev>> calc(PathParamVo vo) {
        Map<String, List<Dev>> devs = null;
        Long testId = createOndemandTraceTest(vo);
        if (testId == null) {
            return new LinkedHashMap<>();
        }
        LOGGER.warn("getL3Hops: here enter getL3Hops, test id is {}", testId);
        devs = getL3Hops(testId);
        // 清理结果
        deleteOndemandTraceTest(testId);
        return devs;

    }

    private Map<String, List<Dev>> getL3Hops(Long testId) {
        long startTime = System.currentTimeMillis();
        LOGGER.warn("============ start L3 Trace ============");
        // This entry must exist before polling. getHop locks on it; results that came in before
        // polling began are kept in it.
        resultMap.putIfAbsent(testId, new TreeMap<>());
        Map<String, List<Dev>> devsMap = new LinkedHashMap<>();
        // Hop counts start at 1 and are requested strictly in sequence; a hop that does not arrive
        // within the timeout ends the trace.
        int cunrrentHop = 1;
        while (true) {
            TraceTestResultDetail detail = getHop(testId, cunrrentHop);
            if (detail == null) {
                LOGGER.warn("getL3Hops failed : detail is null");
                break;
            }
            // Advanced before the checks, so a skipped hop still moves polling on to the next hop
            // count.
            cunrrentHop++;
            if ("0.0.0.0".equals(detail.getAddress())) {
                if (detail.getTestFinished() != EnumTestFinished.FINISH) {
                    continue;
                }
                LOGGER.warn("getL3Hops Test finish return: ip == 0.0.0.0 and finish");
                break;
            }
            List<Dev> devs = TopoUtils.findDevByPortIp(detail.getAddress());
            // Hops whose address matches no IPInterface are left out; a repeated address
            // overwrites its earlier entry but keeps its first position in the LinkedHashMap.
            if (!CollectionUtils.isEmpty(devs)) {
                LOGGER.error(" getL3Hops find a L3Dev {}", JsonUtil.toJson(devs));
                devsMap.put(detail.getAddress(), devs);
            }
            if (detail.getTestFinished() == EnumTestFinished.FINISH) {
                LOGGER.warn(" getL3Hops Test finish");
                break;
            }
        }
        Double warnMsg = (System.currentTimeMillis() - startTime) / DOUBLE;
        LOGGER.warn("============ end L3 Trace, cost time {} s============", warnMsg);
        return devsMap;
    }

    private void deleteOndemandTraceTest(Long testId) {
        LOGGER.warn(" delete Ondemand TraceTest");
        // Local results are dropped before the REST delete, so they are released even if the
        // delete fails, which is only logged.
        resultMap.remove(testId);
        try {
            RestSender.delete("/rest/svc/sqm_network/v1/testmgr/rtptest/ICMPTRACE/" + testId, null);
        } catch (ServiceException e) {
            LOGGER.error(" delete IcmpTraceTest rtptest error", e);
        }
    }

    /**
     * Polls every 20 ms, up to waitOneHopTimeOut * 100 times. With the default of 60 that is 6000
     * polls, about 120 s per hop. An interrupt is logged, the interrupt status is restored, and
     * null is returned.
     */
    private TraceTestResultDetail getHop(Long testId, int cunrrentHop) {
        for (int i = 0; i < (waitOneHopTimeOut * POLLS_PER_TIMEOUT_UNIT); i++) {
            try {
                TimeUnit.MILLISECONDS.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                LOGGER.error(" getHop thread interrupted", e);
                Thread.currentThread().interrupt();
                return null;
            }
            // Read under the TreeMap's own lock because addResult writes to the same map.
            TreeMap<Integer, TraceTestResultDetail> treeMap = resultMap.get(testId);
            TraceTestResultDetail detail = null;
            synchronized (treeMap) {
                detail = treeMap.get(cunrrentHop);
            }
            if (detail != null) {
                return detail;
            }

        }
        LOGGER.warn(" getHop failed : detail is null");
        return null;
    }

    private Long createOndemandTraceTest(PathParamVo pathParamVo) {
        TestVo vo = new TestVo();
        vo.setSenderType(EnumSenderType.ONDEMAND);
        Map<String, String> srcMap = new HashMap<>();
        srcMap.put("sourceAddress", pathParamVo.getSourceAddress());
        srcMap.put("vrfName", pathParamVo.getVrfName());
        PathParamUtil.fillSrcDev(pathParamVo, srcMap);
        vo.setSrcDevices(Arrays.asList(srcMap));

        Map<String, String> targetMap = new HashMap<>();
        targetMap.put("targetAddress", pathParamVo.getTargetDevIp());
        targetMap.put("targetDeviceType", "RAWIP");
        vo.setTargetAdds(Arrays.asList(targetMap));

        vo.setTestExt(traceTestExt);
        vo.setUrls("/rest/app/sqm_topo/v1/rtp/result");
        try {
            OperationResult result = RestSender.postParamWithBody("/rest/svc/sqm_network/v1/testmgr/tests/ICMPTRACE", vo, OperationResult.class);
            if (result.isSuccess()) {
                // On success, msg holds a JSON array of test ids; only the first is returned.
                Long[] ids = JsonUtil.fromJson(result.getMsg(), Long[].class);
                return ids[0];
            } else {
                LOGGER.warn(" createOndemandTraceTest failed : ids is null");
            }
            return null;
        } catch (ServiceException e) {
            LOGGER.error(" createOndemandTraceTest failed: saveTest error", e);
            return null;
        }
    }

    /**
     * Results may come in before polling begins; they are kept for their test. A later result with
     * the same hop count replaces the earlier one.
     */
    public void addResult(TraceTestResultDetail result) {
        long testId = result.getTestId();
        // computeIfAbsent creates the per-test map atomically, so addResult and the putIfAbsent in
        // getL3Hops end up sharing one TreeMap, whichever runs first.
        TreeMap<Integer, TraceTestResultDetail> treeMap = resultMap.computeIfAbsent(testId, id -> new TreeMap<>());

        synchronized (treeMap) {
            treeMap.put(result.getCurHopCount(), result);
        }
    }

    public void setTraceTestExt(Map<String, String> traceTestExt) {
        this.traceTestExt = traceTestExt;
    }

    public void setWaitOneHopTimeOut(int waitOneHopTimeOut) {
        // Read on every getHop call; for example, 30 gives 3000 polls, about 60 s per hop.
        this.waitOneHopTimeOut = waitOneHopTimeOut;
    }
}
