/*
 * Computes per-hop SRv6 results for a batch of flows grouped by monitor key. calc builds a
 * HopByHopContext with the driver context, the monitor inventory for the batch's keys and a static
 * jitter cache. It then lets VpnHopByHopFuns.fillNeIfLink work on that context before running
 * VpnHopByHopFuns.calcHopByHop. calcHopByHop calls convert for each hop's (HopInv, AggPerf) pair
 * to build a HopRst carrying key, inventory, indicator and time fields.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.srv6;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalNotification;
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

public final class Srv6HopByHopCaculator {
    private static final Logger LOGGER = LoggerFactory.getLogger(Srv6HopByHopCaculator.class);

    /**
     * This is only an initial capacity; the cache has no size limit and is bounded by access
     * expiry alone.
     */
    private static final int DEFAULT_FLOW_SIZE = 1000;
    private static final int TIME_OUT_MINS = 5;
    /**
     * Keyed by monitor key, each entry maps a hop to a (Long, Double) pair. A get on an unknown
     * key creates an empty HashMap via load, so callers never receive null. Entries not accessed
     * for 5 minutes are evicted and logged as timed out. Guava also calls the listener for other
     * removals, such as replacement or explicit invalidation, so the same message appears then
     * too.
     */
    private static final LoadingCache<Srv6MonitorKey, Map<HopInv, Tuple2<Long, Double>>> JITTER_CACHE = CacheBuilder
        .newBuilder()
        .initialCapacity(DEFAULT_FLOW_SIZE)
        .expireAfterAccess(TIME_OUT_MINS, TimeUnit.MINUTES)
        .removalListener((RemovalNotification<Srv6MonitorKey, Map<HopInv, Tuple2<Long, Double>>> rn) ->
            LOGGER.warn("{} hopByHop time out", rn.getKey()))
        .build(new CacheLoader<Srv6MonitorKey, Map<HopInv, Tuple2<Long, Double>>>() {
            @Override
            public Map<HopInv, Tuple2<Long, Double>> load(Srv6MonitorKey hopByHopKey) {
                return new HashMap<>();
            }
        });

    private Srv6HopByHopCaculator() {
    }

    public static void calc(DriverContext driverContext, Map<Srv6MonitorKey, Map<Long, Flow<RawIfit>>> srv6MonitorFlowMap) {
        VpnHopByHopFuns.HopByHopContext<Srv6MonitorKey, Srv6MonitorValue> hopByHopContext = createHopContext(driverContext, srv6MonitorFlowMap);
        VpnHopByHopFuns.calcHopByHop(hopByHopContext, srv6MonitorFlowMap);
    }

    private static VpnHopByHopFuns.HopByHopContext<Srv6MonitorKey, Srv6MonitorValue> createHopContext(DriverContext driverContext, Map<Srv6MonitorKey, Map<Long, Flow<RawIfit>>> srv6MonitorFlowMap) {
        VpnHopByHopFuns.HopByHopContext<Srv6MonitorKey, Srv6MonitorValue> hopByHopContext = new VpnHopByHopFuns.HopByHopContext<Srv6MonitorKey, Srv6MonitorValue>()
            .setDriverContext(driverContext)
            .setConvert2RstFun(Srv6HopByHopCaculator::convert)
            .setMonitorMap(Srv6MonitorMgr.getOnDemand(driverContext.getHadoopConf(), driverContext.getSrv6MonitorPartitionNumber(), srv6MonitorFlowMap.keySet()))
            .setJitterCache(JITTER_CACHE);
        // Runs on the finished context before it is returned, so whatever it adds is in place
        // before calcHopByHop calls convert, which reads getNeMap and getIfMap.
        VpnHopByHopFuns.fillNeIfLink(driverContext, srv6MonitorFlowMap, hopByHopContext);
        return hopByHopContext;
    }

    private static HopRst convert(VpnHopByHopFuns.HopByHopContext<Srv6MonitorKey, Srv6MonitorValue> hopByHopContext, Srv6MonitorKey hopByHopKey,
        Tuple2<HopInv, AggPerf> elem) {
        HopRst hopRst = new HopRst();
        fillMonitorKey(hopByHopKey, hopRst);
        // The monitor map is read without a null check, so every key passed to calcHopByHop needs
        // an inventory entry.
        fillMonitorValue(hopByHopContext.getMonitorMap().get(hopByHopKey), hopRst);
        HopByHopFuns.fillInv(elem._1, hopByHopContext.getNeMap(), hopByHopContext.getIfMap(), hopRst);
        HopByHopFuns.fillIndicator(elem._2, hopRst);
        fillLeft(hopByHopContext.getDriverContext().getTimeId(), hopRst);
        return hopRst;
    }

    /**
     * The key's source and destination go into the e2e-prefixed fields, separate from the hop
     * inventory that fillInv writes.
     */
    private static void fillMonitorKey(Srv6MonitorKey hopByHopKey, HopRst hopRst) {
        hopRst.setVrf(hopByHopKey.getVrf());
        hopRst.setEvplId(hopByHopKey.getEvplId());
        hopRst.setE2eSrcNodeId(hopByHopKey.getSrcNodeId());
        hopRst.setE2eSrcIfIndex(hopByHopKey.getSrcIfIndex());
        hopRst.setE2eDstNodeId(hopByHopKey.getDstNodeId());
        hopRst.setFlowId(hopByHopKey.getFlowId());
        hopRst.setPeerLocatorAddr(hopByHopKey.getPeerLocatorAddr());
    }

    /**
     * Copies only the id, VPN name, destination locator and VPN id from the inventory, far fewer
     * fields than the E2E result gets.
     */
    private static void fillMonitorValue(Srv6MonitorValue monitorValue, HopRst hopRst) {
        hopRst.setId(monitorValue.getId());
        hopRst.setVpnName(monitorValue.getVpnName());
        hopRst.setDstLocator(monitorValue.getDstLocator());
        hopRst.setVpnId(monitorValue.getVpnId());
    }

    /**
     * Only the batch time id is stamped; hop results get no row id or test type here.
     */
    private static void fillLeft(long timeId, HopRst hopRst) {
        hopRst.setTimeId(timeId);
    }
}
