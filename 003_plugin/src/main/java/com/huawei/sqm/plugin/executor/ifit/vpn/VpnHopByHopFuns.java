/*
 * Computes per-hop iFIT results for VPN monitors and publishes them to Kafka. fillNeIfLink loads
 * only the NE, interface and link inventory that the flows' hops touch, and stores it in a
 * HopByHopContext. calcHopByHop then reads that context's interface and link maps, so they must be
 * filled, for example by fillNeIfLink, before it runs. For each monitor key found in the context's
 * monitor map, it filters the flows, runs the point-to-point link calculation with that key's
 * jitter map, converts each hop result through the context's conversion function and saves it.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn;

import com.google.common.cache.LoadingCache;
import com.huawei.sqm.odae.plugin.kafka.producer.KafkaSaver;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.executor.FlowInfoForLog;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.ifit.IfitFuns;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.HopInv;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.HopRst;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.P2PLinkCaculator;
import com.huawei.sqm.plugin.executor.inv.Dev;
import com.huawei.sqm.plugin.executor.inv.EnumLinkType;
import com.huawei.sqm.plugin.executor.inv.FlexEChannelMgr;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.inv.IFInfo;
import com.huawei.sqm.plugin.executor.inv.IFMgr;
import com.huawei.sqm.plugin.executor.inv.LinkMgr;
import com.huawei.sqm.plugin.executor.inv.NeMgr;
import com.huawei.sqm.plugin.executor.perf.AggPerf;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.experimental.Accessors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Function3;
import scala.Tuple2;

public final class VpnHopByHopFuns {

    private static final Logger LOGGER = LoggerFactory.getLogger(VpnHopByHopFuns.class);

    private VpnHopByHopFuns() {
    }

    /**
     * Consumes its input: each monitor entry that gets processed is removed through the iterator.
     * Entries whose key is missing from monitorMap are logged and skipped but stay in the map. A
     * single KafkaSaver serves the whole call, and try-with-resources closes it even if a save
     * throws.
     */
    public static <K, V> void calcHopByHop(HopByHopContext<K, V> hopByHopContext, Map<K, Map<Long, Flow<RawIfit>>> hopByHopFlow) {
        try (KafkaSaver kafkaSaver = new KafkaSaver(hopByHopContext.getDriverContext().getKafkaConfig(),
                "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_IFIT_HOPBYHOP_STREAM_MIN1._DEFAULT", null)) {
            Iterator<Map.Entry<K, Map<Long, Flow<RawIfit>>>> monitorIt = hopByHopFlow.entrySet().iterator();
            while (monitorIt.hasNext()) {
                Map.Entry<K, Map<Long, Flow<RawIfit>>> monitorEntry = monitorIt.next();
                K monitorKey = monitorEntry.getKey();
                FlowInfoForLog.setKey(monitorKey.toString());
                if (!hopByHopContext.getMonitorMap().containsKey(monitorKey)) {
                    Funs.warnLogMsgWithFlowKey(LOGGER, "can not find monitorValue");
                    continue;
                }

                Map<Long, Flow<RawIfit>> hopbyhopFlows = monitorEntry.getValue();

                // This runs on the flow map before the link calculation reads that same map.
                IfitFuns.removeDifferentPath(hopbyhopFlows);

                // Each (HopInv, AggPerf) tuple that calc returns becomes one HopRst through
                // convert2RstFun, given the context and the monitor key, and is saved right away.
                P2PLinkCaculator
                        .calc(hopByHopContext.getIfMap(),
                                hopByHopContext.getLinkMap(),
                                hopByHopContext.getFlexEChannelMgr(),
                                getJitterCache(hopByHopContext, monitorKey),
                                hopbyhopFlows).forEach(hopInvAggPerfTuple ->
                        kafkaSaver.save(hopByHopContext.getConvert2RstFun()
                                .apply(hopByHopContext, monitorKey, hopInvAggPerfTuple)));
                // processed monitors are dropped from the input map
                monitorIt.remove();
            }
        }
    }

    /**
     * Returns the monitor's jitter map through the cache's loader. If loading throws
     * ExecutionException, an empty HashMap is stored under the key and returned, so later lookups
     * get that empty map instead of retrying the loader, unless the cache evicts it. Guava wraps
     * unchecked loader failures in UncheckedExecutionException, which is not caught here.
     */
    private static <K, V> Map<HopInv, Tuple2<Long, Double>> getJitterCache(HopByHopContext<K, V> hopByHopContext, K key) {
        try {
            return hopByHopContext.getJitterCache().get(key);
        } catch (ExecutionException e) {
            LOGGER.warn("get jitter from cache error", e);
            Map<HopInv, Tuple2<Long, Double>> flowJitterCache = new HashMap<>();
            hopByHopContext.getJitterCache().put(key, flowJitterCache);
            return flowJitterCache;
        }
    }

    /**
     * NE ids come from the hop interfaces. Links are loaded for those NEs, and devices for the NEs
     * linked to them. Interfaces are loaded by hop index and then also by the ids that the links
     * reference. The three results replace the context's maps.
     */
    public static <K, V> void fillNeIfLink(DriverContext driverContext,
                                           Map<K, Map<Long, Flow<RawIfit>>> hopByHopFlows,
                                           HopByHopContext<K, V> hopByHopContext) {
        Set<IFIndex> hopIfs = Funs.getHopIFIndexes(hopByHopFlows);
        Set<String> neIds = hopIfs.stream().map(IFIndex::getNeId).collect(Collectors.toSet());
        Map<String, Map<EnumLinkType, Set<String>>> linkMap = LinkMgr
                .getOnDemand(driverContext.getHadoopConf(), driverContext.getLinkPartitionNumber(), neIds);
        Map<String, Dev> neMap = NeMgr
                .getOnDemand(driverContext.getHadoopConf(), driverContext.getNePartitionNumber(),
                        LinkMgr.getLinkedNeIds(driverContext.getHadoopConf(), driverContext.getLinkPartitionNumber(), neIds));
        Map<IFIndex, IFInfo> ifMap = IFMgr
                .getOnDemandByIndex(driverContext.getHadoopConf(), driverContext.getIfPartitionNumber(), hopIfs);
        // Extends ifMap with interfaces that the loaded links reference by id, beyond those
        // addressed by hop index.
        ifMap = IFMgr
                .addDemandById(driverContext.getHadoopConf(), driverContext.getIfPartitionNumber(),
                        ifMap, LinkMgr.getIfIds(linkMap));
        hopByHopContext.setIfMap(ifMap).setNeMap(neMap).setLinkMap(linkMap);
    }

    /**
     * Lombok generates getters, equals, hashCode and toString, and its chained setters return
     * this. K is the monitor key type shared by monitorMap and jitterCache, while V appears only
     * as monitorMap's value type.
     */
    @Data
    @Accessors(chain = true)
    public static class HopByHopContext<K, V> {
        private DriverContext driverContext;
        private Map<String, Dev> neMap;
        private Map<IFIndex, IFInfo> ifMap;
        private Map<K, V> monitorMap;
        private Map<String, Map<EnumLinkType, Set<String>>> linkMap;
        private FlexEChannelMgr flexEChannelMgr;
        /**
         * Per-monitor jitter state keyed by hop. calcHopByHop passes it into
         * P2PLinkCaculator.calc.
         */
        private LoadingCache<K, Map<HopInv, Tuple2<Long, Double>>> jitterCache;
        private Function3<HopByHopContext<K, V>, K, Tuple2<HopInv, AggPerf>, HopRst> convert2RstFun;
    }
}
