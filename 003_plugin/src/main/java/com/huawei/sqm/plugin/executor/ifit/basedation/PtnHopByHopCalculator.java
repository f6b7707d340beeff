/*
 * Computes per-hop indicators for PTN flows and writes one Kafka record per hop. calcHopByHop
 * builds a context holding the tunnel ifIndex-to-id map and, per tunnel id, its hops sorted by
 * index. For each flow key it then picks either the tunnel-based or the TTL-based calculator,
 * passing along that key's jitter map. The jitter maps live in a static cache, so calculator state
 * carries over between calls for the same key until it expires. Results move from calcOneFlow to
 * saveHopData in a small holder object.
 */
package com.huawei.sqm.plugin.executor.ifit.basedation;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.huawei.sqm.odae.plugin.kafka.producer.KafkaSaver;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.executor.DynamicFlowKey;
import com.huawei.sqm.plugin.executor.FlowInfoForLog;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BsContext;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.HopByHopFuns;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.HopInv;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.PtnHopRst;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.TtlCaculator;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.TunnelCalculator;
import com.huawei.sqm.plugin.executor.inv.SrtpTunnelHopMgr;
import com.huawei.sqm.plugin.executor.inv.SrtpTunnelPathMgr;
import com.huawei.sqm.plugin.executor.inv.TunnelHopModel;
import com.huawei.sqm.plugin.executor.perf.AggPerf;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Tuple2;

public final class PtnHopByHopCalculator {
    private static final Logger LOGGER = LoggerFactory.getLogger(PtnHopByHopCalculator.class);

    /**
     * A head TTL of 255 selects TTL-based calculation instead of tunnel-based.
     */
    private static final int MAX_TTL = 255;

    private static final int DEFAULT_FLOW_SIZE = 1000;

    private static final int TIME_OUT_MINS = 5;

    /**
     * Holds jitter state per flow key, as a map from hop to a (Long, Double) pair, across
     * successive calcHopByHop calls. A missing key loads as an empty map, and an entry expires 5
     * minutes after its last access. The removal listener logs every removal as a timeout warning.
     */
    private static final LoadingCache<DynamicFlowKey, Map<HopInv, Tuple2<Long, Double>>> JITTER_CACHE =
            CacheBuilder.newBuilder()
                    .initialCapacity(DEFAULT_FLOW_SIZE)
                    .expireAfterAccess(TIME_OUT_MINS, TimeUnit.MINUTES)
                    .removalListener(removalNotification -> LOGGER
                            .warn("{} hopByHop time out", removalNotification.getKey()))
                    .build(new CacheLoader<DynamicFlowKey, Map<HopInv, Tuple2<Long, Double>>>() {
                        @Override
                        public Map<HopInv, Tuple2<Long, Double>> load(DynamicFlowKey dynamicFlowKey) {
                            return new HashMap<>();
                        }
                    });

    private PtnHopByHopCalculator() {
    }

    /**
     * PTN逐跳计算入口，对每个流进行逐跳计算并将结果写入Kafka
     *
     * @param driverContext 上下文
     * @param hopByHopFlows 按流分组的原始指标
     */
    public static void calcHopByHop(DriverContext driverContext,
                                    Map<DynamicFlowKey, Map<Long, Flow<RawIfit>>> hopByHopFlows) {
        LOGGER.warn("PtnHopByHopCalculator start");
        BsContext<RawIfit> bsContext = createPtnHopByHopContext(driverContext, hopByHopFlows);
        // Runs once over all flows with the interface map before any flow is calculated.
        Funs.preFillFlows(bsContext.getIfMap(), hopByHopFlows);

        // Try-with-resources closes the Kafka saver even when a flow fails partway through the
        // loop.
        try (KafkaSaver kafkaSaver = new KafkaSaver(bsContext.getDriverContext().getKafkaConfig(),
                "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_IFITFLOW_STREAM._DEFAULT", null)) {

            Iterator<Map.Entry<DynamicFlowKey, Map<Long, Flow<RawIfit>>>> it = hopByHopFlows.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<DynamicFlowKey, Map<Long, Flow<RawIfit>>> flowEntry = it.next();
                FlowInfoForLog.setKey(flowEntry.getKey().toString());
                PtnTempVarContainer ptnTempVarContainer = calcOneFlow(bsContext, flowEntry);
                // Each entry is removed after its calculation and before its results are saved, so
                // on normal completion the caller's map ends empty.
                it.remove();
                saveHopData(bsContext, kafkaSaver, ptnTempVarContainer);
            }
        }
    }

    private static BsContext<RawIfit> createPtnHopByHopContext(DriverContext driverContext,
                                                               Map<DynamicFlowKey, Map<Long, Flow<RawIfit>>> hopByHopFlows) {
        BsContext<RawIfit> bsContext = BsContext.create(driverContext, hopByHopFlows, Collections.emptySet());
        bsContext.setTunnelIfIndex2IdMap(PtnTunnelFuns.getSrtpTunnelInvOnDemand(driverContext, hopByHopFlows));
        // Copied into a set so that each distinct tunnel id is looked up once, even when several
        // ifIndexes share it.
        Set<String> tunnelIdSet = new HashSet<>(bsContext.getTunnelIfIndex2IdMap().values());
        bsContext.setTunnelId2HopsMap(getSortedSrtpTunnelHopOnDemand(driverContext, tunnelIdSet));
        return bsContext;
    }

    private static PtnTempVarContainer calcOneFlow(BsContext<RawIfit> bsContext,
                                                   Map.Entry<DynamicFlowKey, Map<Long, Flow<RawIfit>>> flowEntry) {
        Map<Long, Flow<RawIfit>> hopbyhopFlows = flowEntry.getValue();
        boolean isUseTunnelCal = isUseTunnelCal(hopbyhopFlows);

        // The map comes from the shared cache, so any updates the calculator makes persist for
        // this key's next calculation.
        Map<HopInv, Tuple2<Long, Double>> flowJitterCache = getJitterCache(flowEntry.getKey());
        List<Tuple2<HopInv, AggPerf>> invAndPerfs;

        if (isUseTunnelCal) {
            invAndPerfs = TunnelCalculator.calc(bsContext, flowJitterCache, flowEntry.getValue());
        } else {
            invAndPerfs = TtlCaculator.calc(flowJitterCache, hopbyhopFlows);
        }

        return new PtnTempVarContainer(isUseTunnelCal, flowEntry.getKey(), invAndPerfs);
    }

    private static void saveHopData(BsContext<RawIfit> bsContext, KafkaSaver kafkaSaver,
                                    PtnTempVarContainer ptnTempVarContainer) {
        for (Tuple2<HopInv, AggPerf> hopByHopData : ptnTempVarContainer.getInvAndPerfs()) {
            PtnHopRst rst = new PtnHopRst();
            // A random UUID gives every hop record its own row id, unlike the minute-based id used
            // for end-to-end rows.
            rst.setRowId(UUID.randomUUID().toString());
            rst.setTimeId(bsContext.getDriverContext().getTimeId());
            fillKey(ptnTempVarContainer.getDynamicFlowKey(), rst);
            HopByHopFuns.fillPtnInv(hopByHopData._1, bsContext.getNeMap(), bsContext.getIfMap(), rst);
            HopByHopFuns.fillPtnIndicator(hopByHopData._2, rst);
            kafkaSaver.save(rst);
        }
    }

    /**
     * PTN路径主动探测指标按需获取所需的逻辑隧道数据
     *
     * @param driverContext Spark环境变量
     * @param tunnelIdSet   流序列中的逻辑隧道ID(tunnelId)集合
     * @return PTN Tunnel ID对应的路径信息
     */
    private static Map<String, List<TunnelHopModel>> getSortedSrtpTunnelHopOnDemand(DriverContext driverContext,
                                                                                    Set<String> tunnelIdSet) {
        // Resolves in two steps: tunnel id to path id, then path id to hops. Ids with no path or
        // no hops are left out of the result.
        Map<String, String> tunnelId2PathMap = SrtpTunnelPathMgr.get(driverContext);
        Map<String, List<TunnelHopModel>> tunnelPath2HopsMap = SrtpTunnelHopMgr.get(driverContext);

        Map<String, List<TunnelHopModel>> tunnelId2HopsMap = new HashMap<>();
        for (String tunnelId : tunnelIdSet) {
            String tunnelPathId = tunnelId2PathMap.get(tunnelId);
            if (StringUtils.isEmpty(tunnelPathId)) {
                continue;
            }
            List<TunnelHopModel> hops = tunnelPath2HopsMap.get(tunnelPathId);
            if (CollectionUtils.isEmpty(hops)) {
                continue;
            }

            // The hops are copied before sorting so the list held in the SrtpTunnelHopMgr map is
            // not reordered. The copy is sorted ascending by hop index number.
            List<TunnelHopModel> tunnelHopList = new ArrayList<>();
            tunnelHopList.addAll(hops);
            if (CollectionUtils.isEmpty(tunnelHopList)) {
                continue;
            }
            tunnelHopList.sort(Comparator.comparing(TunnelHopModel::getHopIndexNum));
            tunnelId2HopsMap.put(tunnelId, tunnelHopList);
        }
        return tunnelId2HopsMap;
    }

    /**
     * True only when no head has TTL 255. A flow with no heads at all therefore also gets
     * tunnel-based calculation.
     */
    private static boolean isUseTunnelCal(Map<Long, Flow<RawIfit>> hopbyhopFlows) {
        return hopbyhopFlows
                .values()
                .stream()
                .flatMap(flow -> flow.getHeads().stream())
                .noneMatch(head -> head.getTtl() == MAX_TTL);
    }

    /**
     * If the loader fails, a fresh empty map is stored and returned, so the flow is still
     * calculated, though without earlier jitter state.
     */
    private static Map<HopInv, Tuple2<Long, Double>> getJitterCache(DynamicFlowKey key) {
        try {
            return JITTER_CACHE.get(key);
        } catch (ExecutionException e) {
            LOGGER.warn("get jitter from cache error", e);
            Map<HopInv, Tuple2<Long, Double>> flowJitterCache = new HashMap<>();
            JITTER_CACHE.put(key, flowJitterCache);
            return flowJitterCache;
        }
    }

    private static void fillKey(DynamicFlowKey dynamicFlowKey, PtnHopRst rst) {
        rst.setId(dynamicFlowKey.getId());
        rst.setFlowId(dynamicFlowKey.getFlowId());
    }

    /**
     * Carries one flow's key and per-hop results from calcOneFlow to saveHopData, after the flow's
     * entry has been removed from the input map.
     */
    private static class PtnTempVarContainer {
        private final boolean tunnelCalc;
        private final DynamicFlowKey dynamicFlowKey;
        private final List<Tuple2<HopInv, AggPerf>> invAndPerfs;

        public boolean isTunnelCalc() {
            return tunnelCalc;
        }

        public DynamicFlowKey getDynamicFlowKey() {
            return dynamicFlowKey;
        }

        public List<Tuple2<HopInv, AggPerf>> getInvAndPerfs() {
            return invAndPerfs;
        }

        public PtnTempVarContainer(boolean tunnelCalc, DynamicFlowKey dynamicFlowKey,
                                   List<Tuple2<HopInv, AggPerf>> invAndPerfs) {
            this.tunnelCalc = tunnelCalc;
            this.dynamicFlowKey = dynamicFlowKey;
            this.invAndPerfs = invAndPerfs;
        }
    }
}
