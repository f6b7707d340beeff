/*
 * Builds per-hop results for static-flow monitors. calc builds a HopByHopContext holding the
 * driver context, the convert function, the monitor inventory loaded for the keys present, and a
 * shared jitter cache. VpnHopByHopFuns.fillNeIfLink then fills it further; convert later reads the
 * context's NE and interface maps, which createHopContext does not set itself. The context and
 * flows then go to VpnHopByHopFuns.calcHopByHop. For one hop, convert turns its inventory and
 * aggregated performance into a HopRst. It tags the result with the monitor key, the monitor's id
 * and VPN, and the batch time.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vip.saticflow;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.HopByHopFuns;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.HopInv;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.HopRst;
import com.huawei.sqm.plugin.executor.ifit.vpn.VpnHopByHopFuns;
import com.huawei.sqm.plugin.executor.perf.AggPerf;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Tuple2;

public final class StaticFlowHopByHopCaculator {
    private static final Logger LOGGER = LoggerFactory.getLogger(StaticFlowHopByHopCaculator.class);

    /**
     * Sets only the initial capacity of the jitter cache, not a size bound.
     */
    private static final int DEFAULT_FLOW_SIZE = 1000;

    /**
     * Minutes without access after which a monitor's jitter entry expires.
     */
    private static final int TIME_OUT_MINS = 5;


    /**
     * Static per-monitor map of per-hop jitter state that lasts across calls. A key not yet
     * present loads as an empty map. The removal listener logs every removal at warn level,
     * whatever its cause, not only expiry.
     */
    private static final LoadingCache<StaticFlowKey, Map<HopInv, Tuple2<Long, Double>>> JITTER_CACHE =
            CacheBuilder.newBuilder()
                    .initialCapacity(DEFAULT_FLOW_SIZE)
                    .expireAfterAccess(TIME_OUT_MINS, TimeUnit.MINUTES)
                    .removalListener(removalNotification -> LOGGER.warn("{} hopByHop time out", removalNotification.getKey()))
                    .build(new CacheLoader<StaticFlowKey, Map<HopInv, Tuple2<Long, Double>>>() {
                        @Override
                        public Map<HopInv, Tuple2<Long, Double>> load(StaticFlowKey key) {
                            // Each newly loaded monitor key gets its own empty map.
                            return new HashMap<>();
                        }
                    });

    private StaticFlowHopByHopCaculator() {
    }

    public static void calc(DriverContext driverContext, Map<StaticFlowKey, Map<Long, Flow<RawIfit>>> hopByHopFlows) {
        VpnHopByHopFuns.HopByHopContext<StaticFlowKey, StaticFlowValue> hopByHopContext = createHopContext(driverContext, hopByHopFlows);

        VpnHopByHopFuns.calcHopByHop(hopByHopContext, hopByHopFlows);
    }

    /**
     * Monitor inventory is loaded only for the keys present in hopByHopFlows.
     */
    private static VpnHopByHopFuns.HopByHopContext<StaticFlowKey, StaticFlowValue> createHopContext(DriverContext driverContext, Map<StaticFlowKey, Map<Long, Flow<RawIfit>>> hopByHopFlows) {
        VpnHopByHopFuns.HopByHopContext<StaticFlowKey, StaticFlowValue> hopByHopContext = new VpnHopByHopFuns.HopByHopContext<StaticFlowKey, StaticFlowValue>()
                .setDriverContext(driverContext)
                .setConvert2RstFun(StaticFlowHopByHopCaculator::convert)
                .setMonitorMap(StaticFlowMgr.getOnDemand(driverContext.getHadoopConf(),
                        driverContext.getStaticFlowPartitionNumber(), hopByHopFlows.keySet()))
                .setJitterCache(JITTER_CACHE);

        // Runs after the setters on the context it fills further, so the finished context is what
        // calc passes on.
        VpnHopByHopFuns.fillNeIfLink(driverContext, hopByHopFlows, hopByHopContext);
        return hopByHopContext;
    }

    /**
     * hopData._1 is the hop's inventory and hopData._2 its aggregated performance.
     * fillMonitorValue dereferences the monitor-map lookup, so a key with no entry throws
     * NullPointerException here.
     */
    private static HopRst convert(VpnHopByHopFuns.HopByHopContext<StaticFlowKey, StaticFlowValue> hopByHopContext, StaticFlowKey monitorKey, Tuple2<HopInv, AggPerf> hopData) {
        HopRst rst = new HopRst();
        fillMonitorKey(monitorKey, rst);
        fillMonitorValue(hopByHopContext.getMonitorMap().get(monitorKey), rst);
        HopByHopFuns.fillInv(hopData._1, hopByHopContext.getNeMap(), hopByHopContext.getIfMap(), rst);
        HopByHopFuns.fillIndicator(hopData._2, rst);
        fillLeft(hopByHopContext.getDriverContext().getTimeId(), rst);
        return rst;
    }

    /**
     * Key fields go into the E2e-prefixed fields so each hop row carries the identity of the
     * end-to-end flow it belongs to; protocol is written to protocolId.
     */
    private static void fillMonitorKey(StaticFlowKey monitorKey, HopRst rst) {
        rst.setVrf(monitorKey.getVrf());
        rst.setE2eSrcNodeId(monitorKey.getSrcNodeId());
        rst.setE2eSrcIfIndex(monitorKey.getSrcIfIndex());
        rst.setE2eSrcIp(monitorKey.getSrcIpAddr());
        rst.setE2eDstIp(monitorKey.getDstIpAddr());
        rst.setE2eSrcMask(monitorKey.getSrcMask());
        rst.setE2eDstMask(monitorKey.getDstMask());
        rst.setE2eSrcPort(monitorKey.getSrcPort());
        rst.setE2eDstPort(monitorKey.getDstPort());
        rst.setProtocolId(monitorKey.getProtocol());
        rst.setDscp(monitorKey.getDscp());
        rst.setAddressfamily(monitorKey.getAddressfamily());
        rst.setFlowId(monitorKey.getFlowId());
    }

    /**
     * Unlike the end-to-end result, only the id, VPN name and VPN id are copied from the monitor
     * record.
     */
    private static void fillMonitorValue(StaticFlowValue monitorValue, HopRst rst) {
        rst.setId(monitorValue.getId());
        rst.setVpnName(monitorValue.getVpnName());
        rst.setVpnId(monitorValue.getVpnId());
    }

    /**
     * Only the batch time id is set here, with no row id, test type or flow type.
     */
    private static void fillLeft(long timeId, HopRst rst) {
        rst.setTimeId(timeId);
    }
}
