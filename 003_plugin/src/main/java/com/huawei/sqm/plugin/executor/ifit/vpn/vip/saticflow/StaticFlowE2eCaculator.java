/*
 * Builds end-to-end results for static-flow monitors and publishes them to a Kafka topic. calc
 * first builds a VpnE2EContext and then opens a KafkaSaver for the duration of the call. It passes
 * both the context and the flows to VpnE2eFuns.calcE2e. The context holds inventory lookups:
 * destination interfaces, the NEs that own them, VPN thresholds, and the static-flow monitor
 * records for the keys present. It also holds a jitter cache shared across calls and the convert
 * function. For one monitor entry, convert assembles a VpnE2eRst from the monitor key, the
 * destination NEs and interfaces, the monitor inventory, the aggregated performance and the
 * threshold checks.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vip.saticflow;

import com.huawei.sqm.odae.plugin.kafka.producer.KafkaSaver;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.IDGenerator;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.vpn.EnumVpnFlowType;
import com.huawei.sqm.plugin.executor.ifit.vpn.VpnE2eFuns;
import com.huawei.sqm.plugin.executor.ifit.vpn.VpnE2eRst;
import com.huawei.sqm.plugin.executor.ifit.vpn.srv6.EnumTestType;
import com.huawei.sqm.plugin.executor.inv.Dev;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.inv.IFInfo;
import com.huawei.sqm.plugin.executor.inv.NeMgr;
import com.huawei.sqm.plugin.executor.inv.ThresholdReader;
import com.huawei.sqm.plugin.executor.perf.AggPerf;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import scala.Tuple2;

public final class StaticFlowE2eCaculator {
    /**
     * Sets only the initial size of the jitter cache, not a limit.
     */
    private static final int DEDAULT_CAPACITY = 10000;

    /**
     * The cache is static, so jitter state per monitor key outlives a single calc call and is
     * shared by concurrent calls, which the ConcurrentHashMap allows.
     */
    private static final Map<StaticFlowKey, Tuple2<Long, Double>> JITTER_CACHE = new ConcurrentHashMap<>(DEDAULT_CAPACITY);


    private StaticFlowE2eCaculator() {
    }

    public static void calc(DriverContext driverContext, Map<StaticFlowKey, Map<Long, Flow<RawIfit>>> e2eFlows) {
        VpnE2eFuns.VpnE2EContext<StaticFlowKey, StaticFlowValue> e2EContext = createE2EContext(driverContext, e2eFlows);

        // try-with-resources closes the saver once calcE2e returns or throws, so the saver is
        // usable only inside this block; VpnE2eFuns::getVpnId is passed to it as a function.
        try (KafkaSaver srv6E2ESaver = new KafkaSaver(driverContext.getKafkaConfig(),
                "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_SRV6_MONITOR_STREAM_MIN1._DEFAULT", VpnE2eFuns::getVpnId)) {
            // The saver list is set on the context before calcE2e runs, because it is created only
            // here.
            e2EContext.setKafkaSavers(Arrays.asList(srv6E2ESaver));

            VpnE2eFuns.calcE2e(e2EContext, e2eFlows);
        }
    }

    private static VpnE2eFuns.VpnE2EContext<StaticFlowKey, StaticFlowValue> createE2EContext(DriverContext driverContext, Map<StaticFlowKey, Map<Long, Flow<RawIfit>>> e2eFlows) {
        // Destination interfaces are resolved first because their NE ids decide which NEs
        // getOnDemand loads. Monitor inventory is loaded only for the keys present in e2eFlows.
        Map<IFIndex, IFInfo> dstIfs = VpnE2eFuns.getDstIf(driverContext, e2eFlows);
        return new VpnE2eFuns.VpnE2EContext<StaticFlowKey, StaticFlowValue>()
                .setDriverContext(driverContext)
                .setJitterCache(JITTER_CACHE)
                .setIfMap(dstIfs)
                .setNeMap(NeMgr.getOnDemand(driverContext.getHadoopConf(), driverContext.getNePartitionNumber(),
                        dstIfs.keySet().stream().map(IFIndex::getNeId).collect(Collectors.toSet())))
                .setThresholdMgr(ThresholdReader.getVpnThresholdMgr(driverContext.getHadoopConf(), driverContext.getThresholdPartitionNumber()))
                .setMonitorMap(StaticFlowMgr.getOnDemand(driverContext.getHadoopConf(), driverContext.getStaticFlowPartitionNumber(), e2eFlows.keySet()))
                .setConvert2RstFun(StaticFlowE2eCaculator::convert);
    }

    /**
     * Order matters: the threshold lookup uses rst.getVpnId(), which only fillInvValue sets.
     * monitorValue is dereferenced by fillInvValue and fillLeft, so a key with no monitor-map
     * entry throws NullPointerException here.
     */
    private static VpnE2eRst convert(VpnE2eFuns.VpnE2EContext<StaticFlowKey, StaticFlowValue> e2EContext, Map.Entry<StaticFlowKey, Map<Long, Flow<RawIfit>>> monitorEntry, AggPerf perf) {
        VpnE2eRst rst = new VpnE2eRst();
        fillInvKey(monitorEntry.getKey(), rst);
        fillDstNes(e2EContext, monitorEntry.getValue(), rst);
        VpnE2eFuns.fillDstIf(e2EContext.getIfMap(), monitorEntry.getValue(), rst);
        StaticFlowValue monitorValue = e2EContext.getMonitorMap().get(monitorEntry.getKey());
        fillInvValue(monitorValue, rst);
        VpnE2eFuns.fillIndicator(perf, rst);
        VpnE2eFuns.fillOverThresholdIndicator(perf, e2EContext.getThresholdMgr().getThreshold(rst.getVpnId()), rst);
        fillLeft(monitorValue.getId(), e2EContext.getDriverContext().getTimeId(), rst);
        return rst;
    }

    /**
     * Copies the static-flow identity fields from the key unchanged.
     */
    private static void fillInvKey(StaticFlowKey key, VpnE2eRst rst) {
        rst.setVrf(key.getVrf());
        rst.setSrcNodeId(key.getSrcNodeId());
        rst.setSrcIfIndex(key.getSrcIfIndex());
        rst.setSrcIpAddr(key.getSrcIpAddr());
        rst.setDstIpAddr(key.getDstIpAddr());
        rst.setSrcMask(key.getSrcMask());
        rst.setDstMask(key.getDstMask());
        rst.setSrcPort(key.getSrcPort());
        rst.setDstPort(key.getDstPort());
        rst.setProtocol(key.getProtocol());
        rst.setDscp(key.getDscp());
        rst.setAddressfamily(key.getAddressfamily());
        rst.setFlowId(key.getFlowId());
    }


    /**
     * Gathers the tail NE ids of all flows of this monitor into a set, so tails on NEs A, A and B
     * yield two ids. It looks each id up, then joins each device attribute into its own field.
     */
    private static void fillDstNes(VpnE2eFuns.VpnE2EContext<StaticFlowKey, StaticFlowValue> e2EContext, Map<Long, Flow<RawIfit>> flows, VpnE2eRst rst) {
        Set<String> dstNeIds = flows.values().stream().flatMap(flow -> flow.getTails().stream()).map(ifit -> ifit.getNeId()).collect(Collectors.toSet());
        Set<Dev> dstNes = dstNeIds.stream().map(neId -> Funs.getDev(e2EContext.getNeMap(), neId)).collect(Collectors.toSet());
        rst.setDstNodeId(Funs.join(dstNes.stream().map(Dev::getId)));
        rst.setDstNodeRssUuid(Funs.join(dstNes.stream().map(Dev::getRssUuid)));
        rst.setDstNodeName(Funs.join(dstNes.stream().map(Dev::getName)));
        rst.setDstNodeType(Funs.join(dstNes.stream().map(Dev::getProductName)));
        rst.setDstNodeIp(Funs.join(dstNes.stream().map(Dev::getIp)));
    }


    /**
     * Copies descriptive inventory from the monitor record, including the vpnId that convert later
     * uses for the threshold lookup.
     */
    private static void fillInvValue(StaticFlowValue value, VpnE2eRst rst) {
        rst.setId(value.getId());
        rst.setVpnId(value.getVpnId());
        rst.setVpnName(value.getVpnName());
        rst.setNickName(value.getNickName());
        rst.setVpnType(value.getVpnType());
        rst.setSrcNodeName(value.getSrcNodeName());
        rst.setSrcNodeType(value.getSrcNodeType());
        rst.setSrcNodeIp(value.getSrcNodeIp());
        rst.setSrcNodeRssUuid(value.getSrcNodeRssUuid());
        rst.setSrcIfId(value.getSrcIfId());
        rst.setSrcIfRssUuid(value.getSrcIfRssUuid());
        rst.setSrcIfName(value.getSrcIfName());
        rst.setInstanceName(value.getInstanceName());
        rst.setOriginMeasureMode(value.getOriginMeasureMode());
        rst.setCurrentMeasureMode(value.getCurrentMeasureMode());
        rst.setProtocolName(value.getProtocolName());
    }

    /**
     * Integer division drops the remainder, so timeIds 120000 and 179999 both give 2 and the same
     * row id for one monitor, while 180000 gives 3.
     */
    private static void fillLeft(String id, long timeId, VpnE2eRst rst) {
        rst.setTimeId(timeId);
        // row id is the monitor id plus an id derived from the minute of the time id
        rst.setRowId(id + "_" + IDGenerator.genId(Arrays.asList(timeId / 60000L)));
        // Test type and flow type are both fixed to STATIC_FLOW for every result from this class.
        rst.setTestType(EnumTestType.STATIC_FLOW);
        rst.setFlowType(EnumVpnFlowType.STATIC_FLOW);
    }
}
