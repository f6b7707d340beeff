/*
 * Turns measured VLL flows into end-to-end result rows and publishes them to Kafka. calc first
 * builds a context from inventory lookups for the interfaces, tunnels, devices, thresholds,
 * monitor records and regions. It then opens two Kafka savers and hands the context and flows to
 * VpnE2eFuns.calcE2e. convert is registered in the context as the conversion function and fills
 * one VllE2eRst from a monitor entry, the inventory maps and the aggregated performance. The
 * jitter cache is static, so its contents outlive a single calc call.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll;

import com.huawei.sqm.odae.plugin.kafka.producer.KafkaSaver;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.IDGenerator;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.TunnelType;
import com.huawei.sqm.plugin.executor.ifit.basedation.PtnTunnelFuns;
import com.huawei.sqm.plugin.executor.ifit.vpn.EnumVpnFlowType;
import com.huawei.sqm.plugin.executor.ifit.vpn.VpnE2eFuns;
import com.huawei.sqm.plugin.executor.ifit.vpn.VpnE2eFuns.VpnE2EContext;
import com.huawei.sqm.plugin.executor.ifit.vpn.VpnE2eRst;
import com.huawei.sqm.plugin.executor.ifit.vpn.srv6.EnumTestType;
import com.huawei.sqm.plugin.executor.inv.Dev;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.inv.IFInfo;
import com.huawei.sqm.plugin.executor.inv.NeMgr;
import com.huawei.sqm.plugin.executor.inv.RegionMgr;
import com.huawei.sqm.plugin.executor.inv.ThresholdReader;
import com.huawei.sqm.plugin.executor.perf.AggPerf;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import scala.Tuple2;

public final class VllE2eCaculator {
    private static final int DEDAULT_CAPACITY = 10000;
    /**
     * Shared by every calc call through the context; a concurrent map with an initial capacity of
     * 10000.
     */
    private static final Map<VllMonitorKey, Tuple2<Long, Double>> JITTER_CACHE = new ConcurrentHashMap<>(
        DEDAULT_CAPACITY);
    private static final String VLL_E2E_TOPIC = "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_VLL_MONITOR_STREAM_MIN1._DEFAULT";

    private VllE2eCaculator() {
    }

    public static void calc(DriverContext driverContext,
                            Map<VllMonitorKey, Map<Long, Flow<RawIfit>>> e2eFlows) {

        VpnE2EContext<VllMonitorKey, VllMonitorValue> e2EContext = createE2EContext(driverContext, e2eFlows);

        // Both savers are closed by try-with-resources when calcE2e returns or throws, so they
        // exist only for this one batch.
        try (KafkaSaver vllE2ESaver = new KafkaSaver(driverContext.getKafkaConfig(), VLL_E2E_TOPIC,
            VpnE2eFuns::getVpnName);
             KafkaSaver vpnDetailSaver = new KafkaSaver(driverContext.getKafkaConfig(),
                 "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_VPN_DETAIL_STREAM_MIN1._DEFAULT",
                 VpnE2eFuns::getVpnName)
        ) {

            e2EContext.setKafkaSavers(Arrays.asList(vllE2ESaver, vpnDetailSaver));
            VpnE2eFuns.calcE2e(e2EContext, e2eFlows);
        }
    }

    /**
     * Loads only the inventory the given flows need. Order matters: ifMap is built from the flow
     * keys before prepareKey rewrites them, which sets their source interface index to 0. The
     * ifMap key set also supplies the device ids for the NE lookup. Java evaluates the chained
     * setter arguments left to right, so prepareKey runs after the interface, tunnel, NE and
     * threshold lookups.
     */
    private static VpnE2EContext<VllMonitorKey, VllMonitorValue> createE2EContext(DriverContext driverContext,
                                                                                  Map<VllMonitorKey,
                                                                                      Map<Long, Flow<RawIfit>>> e2eFlows
    ) {
        Map<IFIndex, IFInfo> ifMap = VpnE2eFuns.getSrcDstIf(driverContext, e2eFlows);
        Map<TunnelType, Map<IFIndex, String>> tunnelMap = new HashMap<>();
        Map<IFIndex, String> tunnelIfIndexMap = PtnTunnelFuns.getSrtpTunnelInvOnDemand(driverContext, e2eFlows);
        tunnelMap.put(TunnelType.SRTP, tunnelIfIndexMap);
        // The MPLS lookup receives the interfaces already found by the SRTP lookup, so the SRTP
        // lookup must run first.
        tunnelMap.put(TunnelType.MPLS, PtnTunnelFuns
            .getMplsTunnelInvOnDemand(driverContext, e2eFlows, tunnelIfIndexMap.keySet()));

        return new VpnE2EContext<VllMonitorKey, VllMonitorValue>()
            .setDriverContext(driverContext)
            .setJitterCache(JITTER_CACHE)
            .setIfMap(ifMap)
            .setNeMap(NeMgr
                .getOnDemand(driverContext.getHadoopConf(), driverContext.getNePartitionNumber(),
                    ifMap.keySet().stream().map(IFIndex::getNeId).collect(Collectors.toSet())))
            .setTunnelMap(tunnelMap)
            .setThresholdMgr(
                ThresholdReader.getVpnThresholdMgr(driverContext.getHadoopConf(),
                    driverContext.getThresholdPartitionNumber()))
            .setMonitorMap(VllMonitorMgr.getOnDemand(driverContext.getHadoopConf(),
                driverContext.getVllMonitorPartitionNumber(),
                VllFuns.prepareKey(ifMap, e2eFlows)))
            .setRegionMgr(
                RegionMgr.get(driverContext.getHadoopConf(), driverContext.getRegionPartitionNumber()))
            .setConvert2RstFun(VllE2eCaculator::convert)
            ;
    }

    /**
     * Builds one result row, and the order of the steps matters. fillInvValue sets the VPN id that
     * the threshold lookup then reads, so it must come before fillOverThresholdIndicator. Every
     * flow key is expected to have a record in the monitor map, because fillInvValue reads that
     * record's fields directly.
     */
    private static VpnE2eRst convert(VpnE2EContext<VllMonitorKey, VllMonitorValue> e2EContext,
                                     Entry<VllMonitorKey, Map<Long, Flow<RawIfit>>> monitorEntry,
                                     AggPerf perf) {
        VllE2eRst rst = new VllE2eRst();

        VllE2eCaculator.fillInterfaces(e2EContext, monitorEntry, rst);
        VllE2eCaculator.fillInvKey(monitorEntry.getKey(), rst);
        VllE2eCaculator.fillSrcIfNativeName(e2EContext, monitorEntry.getKey(), rst);
        VpnE2eFuns.fillIfitMode(monitorEntry.getValue(), rst);

        // The returned source and destination device sets feed fillNeRegion.
        Set<Dev> srcNes = VpnE2eFuns.fillSrcNes(e2EContext.getNeMap(), monitorEntry.getValue(), rst);
        Set<Dev> dstNes = VpnE2eFuns.fillDstNes(e2EContext.getNeMap(), monitorEntry.getValue(), rst);
        fillNeRegion(e2EContext.getRegionMgr(), srcNes, dstNes, rst);

        VpnE2eFuns.fillSrcIf(e2EContext.getIfMap(), monitorEntry.getValue(), rst);
        VpnE2eFuns.fillDstIf(e2EContext.getIfMap(), monitorEntry.getValue(), rst);

        VllMonitorValue monitorValue = e2EContext.getMonitorMap().get(monitorEntry.getKey());
        fillInvValue(monitorValue, rst);

        VpnE2eFuns.fillIndicator(perf, rst);
        VpnE2eFuns.fillOverThresholdIndicator(perf, e2EContext.getThresholdMgr().getThreshold(rst.getVpnId()), rst);

        fillLeft(monitorEntry.getKey().getId(), e2EContext.getDriverContext().getTimeId(), rst);
        return rst;
    }

    private static void fillInterfaces(VpnE2EContext<VllMonitorKey, VllMonitorValue> e2EContext,
                                       Entry<VllMonitorKey, Map<Long, Flow<RawIfit>>> monitorEntry, VpnE2eRst rst) {
        PtnTunnelFuns.LocationContainer locationContainer = PtnTunnelFuns.getLocationContainer(monitorEntry.getValue());
        rst.setInterfaces(PtnTunnelFuns.getInterfaces(
            e2EContext.getTunnelMap(),
            e2EContext.getIfMap(),
            locationContainer));
    }

    /**
     * Runs on keys already processed by prepareKey, so srcIfRssUuid is set only where the source
     * interface was found in the inventory.
     */
    private static void fillInvKey(VllMonitorKey vllMonitorKey, VllE2eRst rst) {
        rst.setId(vllMonitorKey.getId());
        rst.setSrcNodeId(vllMonitorKey.getSrcNodeId());
        rst.setSrcIfRssUuid(vllMonitorKey.getSrcIfRssUuid());
        rst.setFlowId(vllMonitorKey.getFlowId());
        rst.setDevFlowId(vllMonitorKey.getFlowId());
    }

    private static void fillSrcIfNativeName(VpnE2EContext<VllMonitorKey, VllMonitorValue> e2EContext,
                                            VllMonitorKey vllMonitorKey, VllE2eRst rst) {
        // Scans the monitor map's own keys for one equal to this key and reads the native name
        // from that stored instance rather than from the incoming key. If no key matches, the
        // field stays unset. The scan is linear in the number of monitor keys for each row.
        e2EContext.getMonitorMap().keySet()
            .stream()
            .filter(key -> key.equals(vllMonitorKey))
            .findFirst()
            .ifPresent(findKey -> rst.setSrcIfNativeName(findKey.getSrcIfNativeName()));
    }

    private static void fillNeRegion(RegionMgr regionMgr, Set<Dev> srcNes, Set<Dev> dstNes, VllE2eRst rst) {
        // Each device goes through regionMgr.setAreas, and the results are collected into sets,
        // which drops duplicates. distinctJoin then merges the area values of all source or
        // destination devices into one string per area level.
        Set<Dev> srcAccessNes = srcNes.stream().map(dev -> regionMgr.setAreas(dev)).collect(Collectors.toSet());
        Set<Dev> dstAccessNes = dstNes.stream().map(dev -> regionMgr.setAreas(dev)).collect(Collectors.toSet());

        rst.setSrcAccessArea1(Funs.distinctJoin(srcAccessNes.stream().map(Dev::getArea1)));
        rst.setSrcAccessArea2(Funs.distinctJoin(srcAccessNes.stream().map(Dev::getArea2)));
        rst.setSrcAccessArea3(Funs.distinctJoin(srcAccessNes.stream().map(Dev::getArea3)));
        rst.setDstAccessArea1(Funs.distinctJoin(dstAccessNes.stream().map(Dev::getArea1)));
        rst.setDstAccessArea2(Funs.distinctJoin(dstAccessNes.stream().map(Dev::getArea2)));
        rst.setDstAccessArea3(Funs.distinctJoin(dstAccessNes.stream().map(Dev::getArea3)));
    }

    /**
     * The VPN id doubles as the PWE3 id and the VPN name as the service name, and manual mode is
     * taken from the original measure mode.
     */
    private static void fillInvValue(VllMonitorValue monitorValue, VllE2eRst rst) {
        rst.setVpnId(monitorValue.getVpnId());
        rst.setPwe3Id(monitorValue.getVpnId());
        rst.setVpnName(monitorValue.getVpnName());
        rst.setServiceName(monitorValue.getVpnName());
        rst.setManualMode(monitorValue.getOriginMeasureMode());
    }

    /**
     * Sets the time and the fixed VLL and PTN classification. For example, timeId 120000 and
     * 179999 both divide to 2, so one monitor gets the same row id for both.
     */
    private static void fillLeft(String id, long timeId, VpnE2eRst rst) {
        rst.setTimeId(timeId);
        // row id combines the monitor id with an id derived from the minute of the time stamp
        rst.setRowId(id + '_' + IDGenerator.genId(Arrays.asList(timeId / 60000L)));
        rst.setTestType(EnumTestType.VLL);
        rst.setFlowType(EnumVpnFlowType.VLL);
        rst.setDomainType("ptn");
    }
}
