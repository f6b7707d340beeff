/*
 * Turns hop-by-hop iFIT samples of VLL monitor flows into HopRst rows by building a shared context
 * and handing it to the generic VPN hop-by-hop routine. calc first builds the context from the
 * driver settings, the convert callback, the shared jitter cache, node and interface link maps,
 * FlexE channels and the monitor inventory. It then pre-fills the flows against the interface map
 * and runs the calculation. convert, given to the routine as its callback, merges monitor key
 * fields, VPN name and id, inventory, indicators and the time id into one result.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.HopByHopFuns;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.HopInv;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.HopRst;
import com.huawei.sqm.plugin.executor.ifit.vpn.VpnHopByHopFuns;
import com.huawei.sqm.plugin.executor.inv.FlexEChannelMgr;
import com.huawei.sqm.plugin.executor.perf.AggPerf;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Tuple2;

/**
 * Vll Hop计算器
 */
public final class VllHopByHopCaculator {
    private static final Logger LOGGER = LoggerFactory.getLogger(VllHopByHopCaculator.class);

    private static final int DEFAULT_FLOW_SIZE = 1000;

    private static final int TIME_OUT_MINS = 5;

    /**
     * Static, so it is shared by every calc call in the JVM. The loader creates an empty map on
     * first get, so lookups never return null. A key left unaccessed for five minutes is evicted,
     * and each removal is logged as a warning.
     */
    private static final LoadingCache<VllMonitorKey, Map<HopInv, Tuple2<Long, Double>>> JITTER_CACHE =
        CacheBuilder.newBuilder()
            .initialCapacity(DEFAULT_FLOW_SIZE)
            .expireAfterAccess(TIME_OUT_MINS, TimeUnit.MINUTES)
            .removalListener(
                removalNotification -> LOGGER.warn("{} hopByHop time out", removalNotification.getKey()))
            .build(new CacheLoader<VllMonitorKey, Map<HopInv, Tuple2<Long, Double>>>() {
                @Override
                public Map<HopInv, Tuple2<Long, Double>> load(VllMonitorKey key) {
                    return new HashMap<>();
                }
            });

    private VllHopByHopCaculator() {
    }

    /**
     * 计算Vll HopByHop数据
     *
     * @param driverContext  DriverContext
     * @param hopByHopFlows hopByHopFlows
     */
    public static void calc(DriverContext driverContext, Map<VllMonitorKey, Map<Long, Flow<RawIfit>>> hopByHopFlows) {
        VpnHopByHopFuns.HopByHopContext<VllMonitorKey, VllMonitorValue> hopByHopContext =
            createHopContext(driverContext, hopByHopFlows);
        // Pre-filling reads the interface map set up in createHopContext, so the context must be
        // complete before this step.
        Funs.preFillFlows(hopByHopContext.getIfMap(), hopByHopFlows);
        VpnHopByHopFuns.calcHopByHop(hopByHopContext, hopByHopFlows);
    }

    private static VpnHopByHopFuns.HopByHopContext<VllMonitorKey, VllMonitorValue> createHopContext(
        DriverContext driverContext, Map<VllMonitorKey, Map<Long, Flow<RawIfit>>> hopByHopFlows) {
        VpnHopByHopFuns.HopByHopContext<VllMonitorKey, VllMonitorValue> hopByHopContext =
            new VpnHopByHopFuns.HopByHopContext<VllMonitorKey, VllMonitorValue>().setDriverContext(driverContext)
                .setConvert2RstFun(VllHopByHopCaculator::convert)
                .setJitterCache(JITTER_CACHE);
        // Must stay before setMonitorMap, because prepareKey reads the context's interface map and
        // this call receives the context first.
        VpnHopByHopFuns.fillNeIfLink(driverContext, hopByHopFlows, hopByHopContext);
        // The monitor map holds inventory only for the keys that prepareKey derives from these
        // flows and the interface map; convert later looks up each monitor key in it.
        hopByHopContext.setFlexEChannelMgr(FlexEChannelMgr.get(driverContext))
            .setMonitorMap(VllMonitorMgr.getOnDemand(driverContext.getHadoopConf(),
                driverContext.getVllMonitorPartitionNumber(),
                VllFuns.prepareKey(hopByHopContext.getIfMap(), hopByHopFlows)));
        return hopByHopContext;
    }

    private static HopRst convert(VpnHopByHopFuns.HopByHopContext<VllMonitorKey, VllMonitorValue> hopByHopContext,
        VllMonitorKey monitorKey, Tuple2<HopInv, AggPerf> hopData) {
        HopRst rst = new HopRst();
        fillMonitorKey(monitorKey, rst);
        // Precondition: the monitor map must hold monitorKey. A missing entry passes null, and
        // fillMonitorValue then throws NullPointerException.
        fillMonitorValue(hopByHopContext.getMonitorMap().get(monitorKey), rst);
        HopByHopFuns.fillInv(hopData._1, hopByHopContext.getNeMap(), hopByHopContext.getIfMap(), rst);
        HopByHopFuns.fillIndicator(hopData._2, rst);
        // Every result from one calc call gets the driver's single time id.
        fillLeft(hopByHopContext.getDriverContext().getTimeId(), rst);
        return rst;
    }

    private static void fillMonitorKey(VllMonitorKey monitorKey, HopRst rst) {
        rst.setId(monitorKey.getId());
        rst.setE2eSrcNodeId(monitorKey.getSrcNodeId());
        rst.setFlowId(monitorKey.getFlowId());
    }

    private static void fillMonitorValue(VllMonitorValue monitorValue, HopRst rst) {
        rst.setVpnName(monitorValue.getVpnName());
        rst.setVpnId(monitorValue.getVpnId());
    }

    private static void fillLeft(long timeId, HopRst rst) {
        rst.setTimeId(timeId);
    }
}
