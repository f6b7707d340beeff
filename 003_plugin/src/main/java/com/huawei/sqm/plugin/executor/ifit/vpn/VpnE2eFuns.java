/*
 * Computes per-VPN end-to-end iFIT performance results and fills the fields of each output record.
 * calcE2e walks a map from monitor key to per-period flows. It turns each period into a PeriodPerf
 * and aggregates the periods into an AggPerf using a jitter cache shared through the context. A
 * conversion function from the context then builds a VpnE2eRst, which is handed to every Kafka
 * saver. The public fill helpers copy indicators, threshold status, source and destination
 * interfaces, devices and measurement mode into a result. getSrcDstIf and getDstIf gather
 * interface indexes from flows so IFInfo can be loaded in one batch.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn;

import static com.huawei.sqm.plugin.executor.Funs.getDev;
import static com.huawei.sqm.plugin.executor.Funs.getIf;
import static com.huawei.sqm.plugin.executor.Funs.join;
import static com.huawei.sqm.plugin.executor.Funs.warnLogMsgWithFlowKey;

import com.huawei.sqm.odae.plugin.kafka.producer.KafkaSaver;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.executor.FlowInfoForLog;
import com.huawei.sqm.plugin.executor.ifit.IfitFuns;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.TunnelType;
import com.huawei.sqm.plugin.executor.inv.Dev;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.inv.IFInfo;
import com.huawei.sqm.plugin.executor.inv.IFMgr;
import com.huawei.sqm.plugin.executor.inv.RegionMgr;
import com.huawei.sqm.plugin.executor.inv.ThresholdMgr;
import com.huawei.sqm.plugin.executor.perf.AggPerf;
import com.huawei.sqm.plugin.executor.perf.Flow;
import com.huawei.sqm.plugin.executor.perf.PeriodPerf;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;
import lombok.experimental.Accessors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

import scala.Function3;
import scala.Tuple2;

/**
 * VPN的E2E计算函数集合, 里面的方法都会只用于VPN-E2E的计算
 *
 */
public final class VpnE2eFuns {
    private static final Logger LOGGER = LoggerFactory.getLogger(VpnE2eFuns.class);

    /**
     * Private constructor keeps this a holder of static helpers only.
     */
    private VpnE2eFuns() {
    }

    /**
     * Consumes e2eFlows in place: each key that is processed is removed after saving, so on normal
     * return only keys missing from the context's monitorMap remain. If the converter or a saver
     * throws, the current key and all later keys stay in the map.
     */
    public static <K, V> void calcE2e(VpnE2EContext<K, V> vpnE2EContext,
                                      Map<K, Map<Long, Flow<RawIfit>>> e2eFlows) {
        // An explicit iterator is used so entries can be removed during the loop; removing through
        // the map itself would throw ConcurrentModificationException.
        Iterator<Map.Entry<K, Map<Long, Flow<RawIfit>>>> monitorIt =
                e2eFlows.entrySet().iterator();

        while (monitorIt.hasNext()) {
            Map.Entry<K, Map<Long, Flow<RawIfit>>> monitorEntry = monitorIt.next();

            K monitorKey = monitorEntry.getKey();
            // Records the key for log messages before any calculation, so warnings below carry it;
            // the key must be non-null because toString is called on it.
            FlowInfoForLog.setKey(monitorKey.toString());

            // A key without a monitor value is only logged and skipped, and it is kept in
            // e2eFlows.
            if (!vpnE2EContext.getMonitorMap().containsKey(monitorKey)) {
                warnLogMsgWithFlowKey(LOGGER, "can not find monitorValue");
                continue;
            }

            // Passes the context's jitter cache, which is keyed by the same monitor key, into the
            // aggregation.
            AggPerf aggPerf = calc(monitorEntry, vpnE2EContext.getJitterCache());

            // Result building is delegated to the context's function, which also receives the
            // context itself so it can use neMap, ifMap, thresholds and the other shared state.
            VpnE2eRst rst =
                    vpnE2EContext.getConvert2RstFun().apply(vpnE2EContext, monitorEntry, aggPerf);
            // The same result object goes to every saver in order; an empty saver list saves
            // nothing, but the entry is still removed below.
            vpnE2EContext.getKafkaSavers().forEach(kafkaSaver -> kafkaSaver.save(rst));
            monitorIt.remove();
        }
    }

    /**
     * VPN E2E 聚合perf的计算逻辑
     *
     * @param monitorEntry 包含了VPNid 和 VPN监控路径的PeriodRst
     * @param jitterCache  latency jitter缓存
     * @param <K>          监控key的类型
     * @return vpn E2E聚合结果
     */
    private static <K> AggPerf calc(Map.Entry<K, Map<Long, Flow<RawIfit>>> monitorEntry,
                                    Map<K, Tuple2<Long, Double>> jitterCache) {
        // Produces one PeriodPerf per period entry, in the iteration order of the inner map.
        List<PeriodPerf> periodPerfs =
                monitorEntry.getValue().entrySet().stream()
                        .map(VpnE2eFuns::calcPeriod)
                        .collect(Collectors.toList());

        // The literal 60 and the monitor key are passed unchanged to AggPerf.calcE2E; the key
        // selects this monitor's entry in the jitter cache.
        return AggPerf.calcE2E(periodPerfs, 60, jitterCache, monitorEntry.getKey());
    }

    /**
     * VPN E2E在周期级别的计算逻辑
     *
     * @param entry period的Ifit流数据
     * @return VPN E2E在周期级别的计算结果
     */
    private static PeriodPerf calcPeriod(Map.Entry<Long, Flow<RawIfit>> entry) {
        Long periodId = entry.getKey();
        // Sets the period id in the log context before the period calculation so its logs carry
        // it; the value is not cleared afterwards.
        FlowInfoForLog.setPeriodId(periodId);

        return PeriodPerf.calcVPNE2E(entry.getValue(),
                periodId);
    }

    /**
     * 获取VPN的Id, 若传入的参数是VpnE2eRst类型, 则返回VpnE2eRst的vpnId, 否则返回参数的字符串形式
     *
     * @param obj E2E的key或结果集
     * @return 封装后的VPN的Id
     */
    public static String getVpnId(Object obj) {
        // Works for both a monitor key and a finished result, so the same function can serve
        // either input; null yields the string "null" from String.valueOf.
        if (obj instanceof VpnE2eRst) {
            return ((VpnE2eRst) obj).getVpnId();
        }
        return String.valueOf(obj);
    }

    /**
     * 获取VPN的名称, 若传入的参数是VpnE2eRst类型, 则返回VpnE2eRst的vpnName, 否则返回参数的字符串形式
     *
     * @param obj E2E的key或结果集
     * @return 封装后的VPN的名称
     */
    public static String getVpnName(Object obj) {
        // Same dispatch as getVpnId: a result gives its vpnName, and anything else gives its
        // string form.
        if (obj instanceof VpnE2eRst) {
            return ((VpnE2eRst) obj).getVpnName();
        }
        return String.valueOf(obj);
    }

    /**
     * 填充VPN的各项指标值
     *
     * @param perf 聚合的计算结果
     * @param rst  E2E的输出
     */
    public static void fillIndicator(AggPerf perf, VpnE2eRst rst) {
        // Plain copy of aggregated values; the jitter getters feed both the delay-jitter and the
        // jitter fields of the result.
        rst.setAvgDelay(perf.getAvgDelay());
        rst.setMaxDelay(perf.getMaxDelay());
        rst.setAvgDelayJitter(perf.getAvgJitter());
        rst.setMaxDelayJitter(perf.getMaxJitter());

        rst.setAvgL1TrafficRate(perf.getAvgL1TrafficRate());
        rst.setMaxL1TrafficRate(perf.getMaxL1TrafficRate());
        rst.setAvgL2TrafficRate(perf.getAvgL2TrafficRate());
        rst.setMaxL2TrafficRate(perf.getMaxL2TrafficRate());

        rst.setSumPktLossCount(perf.getSumPktLossCount());
        rst.setAvgPktLossRate(perf.getAvgPktLossRate());
        rst.setMaxPktLossRate(perf.getMaxPktLossRate());
        rst.setPktCountDelayPerPacket(perf.getPktCountDelayPerPacket());
        rst.setAvgJitter(perf.getAvgJitter());
        rst.setMaxJitter(perf.getMaxJitter());
    }

    /**
     * 填充VPN的各指标的越限情况
     *
     * @param perf       聚合的计算结果
     * @param thresholdOp 备选阈值
     * @param rst        VPN E2E的输出
     */
    public static void fillOverThresholdIndicator(AggPerf perf, Optional<VpnThreshold> thresholdOp,
                                                  VpnE2eRst rst) {
        // With no threshold present, a default-constructed OverThresholdIndicator supplies the
        // status, per-indicator state and over-threshold counts.
        OverThresholdIndicator overThresholdIndicator =
                thresholdOp.isPresent() ? OverThresholdIndicator.calc(perf, thresholdOp.get()) : new OverThresholdIndicator();
        rst.setStatus(overThresholdIndicator.getStatus());
        rst.setIndiSta(overThresholdIndicator.getIndiSta());

        rst.setDelayOverThresholdNum(overThresholdIndicator.getDelayOverThresholdNum());
        rst.setPktLossRateOverThresholdNum(overThresholdIndicator.getPktLossRateOverThresholdNum());
        rst.setJitterOverThresholdNum(overThresholdIndicator.getJitterOverThresholdNum());
    }

    /**
     * VPN中入接口和出接口的接口信息
     *
     * @param driverContext sqm driver 上下文
     * @param e2eFlows      vpn下的ifit流数据
     * @return key: (NE id, 接口 index)元组, value: 对应的IFInfo
     */
    public static Map<IFIndex, IFInfo> getSrcDstIf(DriverContext
                                                           driverContext,
                                                   Map<?
                                                           , Map<Long, Flow<RawIfit>>> e2eFlows) {
        // Union of head and tail interfaces across every key and period, deduplicated by the Set
        // through IFIndex equality, so each interface is looked up once.
        Set<IFIndex> ifIndexes =
                e2eFlows.values().stream()
                        .flatMap(flowsWithSameKey -> flowsWithSameKey.values().stream())
                        .flatMap(flow -> Stream.of(flow.getTails(),
                                flow.getHeads()).flatMap(Collection::stream))
                        .map(perf -> new IFIndex(perf.getNeId(), perf.getIfIndex()))
                        .collect(Collectors.toSet());
        // Loads inventory only for the collected indexes, using the Hadoop configuration and
        // interface partition count from the driver context.
        return IFMgr.getOnDemandByIndex(driverContext.getHadoopConf(),
                driverContext.getIfPartitionNumber(), ifIndexes);
    }

    /**
     * 填充VPN的源接口
     *
     * @param ifMap 接口信息映射集合
     * @param flows E2E要计算的流数据
     * @param rst   VPN E2E的输出
     */
    public static void fillSrcIf(Map<IFIndex, IFInfo> ifMap,
                                 Map<Long, Flow<RawIfit>> flows,
                                 VpnE2eRst rst) {
        // Heads of a flow are treated as its source side.
        Set<IFIndex> srcIfIndexes =
                flows.values().stream().flatMap(flow -> flow.getHeads().stream())
                        .map(perf -> new IFIndex(perf.getNeId(), perf.getIfIndex()))
                        .collect(Collectors.toSet());
        // Resolves each index through Funs.getIf against the preloaded map; equal IFInfo values
        // collapse in the Set.
        Set<IFInfo> srcIfInfos =
                srcIfIndexes.stream().map(ifIndex -> getIf(ifIndex, ifMap))
                        .collect(Collectors.toSet());

        // Takes whichever index the set yields first, so with several source interfaces the chosen
        // one does not follow flow order; with no heads the field is left unchanged.
        srcIfIndexes.stream().findFirst().ifPresent(ifIndex -> rst.setSrcIfIndex(ifIndex.getIndex()));
        // Ids, names and UUIDs are each joined from the same set, but each call streams the set
        // separately.
        rst.setSrcIfId(join(srcIfInfos.stream().map(IFInfo::getId)));
        rst.setSrcIfName(join(srcIfInfos.stream().map(IFInfo::getName)));
        rst.setSrcIfRssUuid(join(srcIfInfos.stream().map(IFInfo::getRssUuid)));
    }

    /**
     * VPN中出接口的接口信息
     *
     * @param driverContext sqm driver 上下文
     * @param e2eFlows      vpn下的ifit流数据
     * @return key: (NE id, 接口 index)元组, value: 对应的IFInfo
     */
    public static Map<IFIndex, IFInfo> getDstIf(DriverContext driverContext,
                                                Map<? extends Object,
                                                        Map<Long, Flow<RawIfit>>> e2eFlows) {
        // Collects tails only, the destination side, across all keys and periods.
        Set<IFIndex> dstIfIndexes =
                e2eFlows.values().stream()
                        .flatMap(flowsWithSameKey -> flowsWithSameKey.values().stream())
                        .flatMap(flow -> flow.getTails().stream())
                        .map(perf -> new IFIndex(perf.getNeId(), perf.getIfIndex()))
                        .collect(Collectors.toSet());
        return IFMgr.getOnDemandByIndex(driverContext.getHadoopConf(),
                driverContext.getIfPartitionNumber(), dstIfIndexes);
    }

    /**
     * 填充VPN的出接口
     *
     * @param ifMap 接口信息映射
     * @param flows E2E要计算的流数据
     * @param rst   VPN E2E的输出
     */
    public static void fillDstIf(Map<IFIndex, IFInfo> ifMap,
                                 Map<Long, Flow<RawIfit>> flows,
                                 VpnE2eRst rst) {
        // Tails of each period's flow give the destination interfaces for this one VPN.
        Set<IFIndex> dstIfIndexes =
                flows.values().stream().flatMap(flow -> flow.getTails().stream())
                        .map(perf -> new IFIndex(perf.getNeId(), perf.getIfIndex()))
                        .collect(Collectors.toSet());

        Set<IFInfo> dstIfInfos =
                dstIfIndexes.stream().map(ifIndex -> getIf(ifIndex, ifMap))
                        .collect(Collectors.toSet());

        // The destination uses the full index and full name joined over all interfaces, unlike the
        // source, which stores a single plain index.
        rst.setDstIfIndex(join(dstIfInfos.stream().map(IFInfo::getFullIndex)));
        rst.setDstIfId(join(dstIfInfos.stream().map(IFInfo::getId)));
        rst.setDstIfName(join(dstIfInfos.stream().map(IFInfo::getFullName)));
        rst.setDstIfRssUuid(join(dstIfInfos.stream().map(IFInfo::getRssUuid)));
    }

    /**
     * 填充VPN的源设备
     *
     * @param neMap 网络设备信息
     * @param flows E2E要计算的数据
     * @param rst   VPN E2E的输出
     * @return 源节点集合
     */
    public static Set<Dev> fillSrcNes(Map<String, Dev> neMap,
                                      Map<Long, Flow<RawIfit>> flows,
                                      VpnE2eRst rst) {
        // Source devices are the NE ids of the heads; duplicates across periods collapse in the
        // Set.
        Set<String> srcNeIds =
                flows.values().stream().flatMap(flow -> flow.getHeads().stream())
                        .map(perf -> perf.getNeId()).collect(Collectors.toSet());
        Set<Dev> srcNes =
                srcNeIds.stream().map(neId -> getDev(neMap, neId)).collect(Collectors.toSet());
        // Each device attribute is joined separately from the same set of Dev objects.
        rst.setSrcNodeId(join(srcNes.stream().map(Dev::getId)));
        rst.setSrcNodeRssUuid(join(srcNes.stream().map(Dev::getRssUuid)));
        rst.setSrcNodeName(join(srcNes.stream().map(Dev::getName)));
        rst.setSrcNodeType(join(srcNes.stream().map(Dev::getProductName)));
        rst.setSrcNodeIp(join(srcNes.stream().map(Dev::getIp)));

        // Returns the resolved devices so the caller can reuse them without another lookup.
        return srcNes;
    }

    /**
     * 填充VPN的目的设备
     *
     * @param neMap 网络设备信息
     * @param flows E2E的流数据
     * @param rst   VPN E2E的输出
     * @return 目的节点集合
     */
    public static Set<Dev> fillDstNes(Map<String, Dev> neMap,
                                      Map<Long, Flow<RawIfit>> flows,
                                      VpnE2eRst rst) {
        // Destination devices come from the NE ids of the tails.
        Set<String> dstNeIds =
                flows.values().stream().flatMap(flow -> flow.getTails().stream())
                        .map(perf -> perf.getNeId()).collect(Collectors.toSet());

        Set<Dev> dstNes =
                dstNeIds.stream().map(neId -> getDev(neMap, neId)).collect(Collectors.toSet());
        rst.setDstNodeId(join(dstNes.stream().map(Dev::getId)));
        rst.setDstNodeRssUuid(join(dstNes.stream().map(Dev::getRssUuid)));
        rst.setDstNodeName(join(dstNes.stream().map(Dev::getName)));
        rst.setDstNodeType(join(dstNes.stream().map(Dev::getProductName)));
        rst.setDstNodeIp(join(dstNes.stream().map(Dev::getIp)));

        // Returns the destination devices for reuse by the caller, matching fillSrcNes.
        return dstNes;
    }

    /**
     * 设置逐跳和逐包模式
     *
     * @param flows E2E要计算的流数据
     * @param rst   E2E的输出
     */
    public static void fillIfitMode(Map<Long, Flow<RawIfit>> flows, VpnE2eRst rst) {

        // Measurement modes are read from heads only, and null modes are dropped.
        List<Integer> measureModes =
                flows.values().stream().map(Flow::getHeads)
                        .flatMap(Collection::stream).map(RawIfit::getMeasureMode)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());

        // When no head reports a mode, both the hop-by-hop and the delay-per-packet flags are left
        // unset on the result.
        if (CollectionUtils.isEmpty(measureModes)) {
            return;
        }
        rst.setHopByHopIsOn(IfitFuns.EnumMeasureMode.calHopByHop(measureModes));
        rst.setDelayPerPacketIsOn(IfitFuns.EnumMeasureMode.calDelayPerPacketOn(measureModes));
    }

    /**
     * Lombok generates accessors, equals and hashCode, and chained setters return this so a
     * context can be built in one expression.
     */
    @Data
    @Accessors(chain = true)
    public static class VpnE2EContext<K, V> {
        private Map<String, Dev> neMap;
        private DriverContext driverContext;
        private Map<IFIndex, IFInfo> ifMap;
        private ThresholdMgr<VpnThreshold> thresholdMgr;
        private RegionMgr regionMgr;
        /**
         * calcE2e processes only keys present here; the value type V is not read in this file.
         */
        private Map<K, V> monitorMap;
        private Map<TunnelType, Map<IFIndex, String>> tunnelMap;
        /**
         * Per-monitor-key state handed to AggPerf.calcE2E on every calculation.
         */
        private Map<K, Tuple2<Long, Double>> jitterCache;
        /**
         * Invoked once per processed monitor key with the context, the key's flows and its
         * aggregate, and it must return the record to save.
         */
        private Function3<VpnE2EContext<K, V>, Map.Entry<K, Map<Long,
                Flow<RawIfit>>>, AggPerf, VpnE2eRst> convert2RstFun;
        /**
         * Every saver receives each result produced by calcE2e.
         */
        private List<KafkaSaver> kafkaSavers;
    }
}
