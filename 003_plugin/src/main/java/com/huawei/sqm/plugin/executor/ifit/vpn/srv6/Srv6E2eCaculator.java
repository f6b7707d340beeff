/*
 * Computes end-to-end SRv6 VPN results for one batch of flows grouped by monitor key and publishes
 * them to two Kafka topics. calc builds a VpnE2EContext holding the driver context, a static
 * jitter cache, destination interfaces, VPN thresholds and the monitor inventory for the batch's
 * keys. It then passes the context and the flow map to VpnE2eFuns.calcE2e, which calls back
 * convert to build each VpnE2eRst. convert copies key fields, inventory fields, indicators and
 * threshold flags into the result, then stamps the time, row id and SRV6 types.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.srv6;

import com.huawei.sqm.odae.plugin.kafka.producer.KafkaSaver;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.executor.IDGenerator;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.vpn.EnumVpnFlowType;
import com.huawei.sqm.plugin.executor.ifit.vpn.VpnE2eFuns;
import com.huawei.sqm.plugin.executor.ifit.vpn.VpnE2eRst;
import com.huawei.sqm.plugin.executor.inv.ThresholdReader;
import com.huawei.sqm.plugin.executor.perf.AggPerf;
import com.huawei.sqm.plugin.executor.perf.EnumAddressFamily;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import scala.Tuple2;

public final class Srv6E2eCaculator {

    private static final int DEDAULT_CAPACITY = 10_000;
    /**
     * Static, so its entries outlive a single calc call and are shared by every context built in
     * this JVM; a ConcurrentHashMap with an initial capacity of 10,000 because several tasks may
     * touch it at once.
     */
    private static final Map<Srv6MonitorKey, Tuple2<Long, Double>> JITTER_CACHE = new ConcurrentHashMap<>(DEDAULT_CAPACITY);

    private Srv6E2eCaculator() {
    }

    public static void calc(DriverContext driverContext, Map<Srv6MonitorKey, Map<Long, Flow<RawIfit>>> srv6MonitorFlowMap) {
        VpnE2eFuns.VpnE2EContext<Srv6MonitorKey, Srv6MonitorValue> vpnE2EContext = createE2EContext(driverContext, srv6MonitorFlowMap);

        // Both savers are keyed by VpnE2eFuns::getVpnId and are closed by try-with-resources
        // whether calcE2e returns or throws.
        try (KafkaSaver srv6SessionSaver = new KafkaSaver(driverContext.getKafkaConfig(),
            "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_SRV6_MONITOR_STREAM_MIN1._DEFAULT", VpnE2eFuns::getVpnId);
             KafkaSaver vpnSaver = new KafkaSaver(driverContext.getKafkaConfig(),
                 "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_VPN_DETAIL_STREAM_MIN1._DEFAULT", VpnE2eFuns::getVpnId)
        ) {
            vpnE2EContext.setKafkaSavers(Arrays.asList(srv6SessionSaver, vpnSaver));
            // Must follow setKafkaSavers, because the savers exist only inside this try block and
            // reach the context only through that call.
            VpnE2eFuns.calcE2e(vpnE2EContext, srv6MonitorFlowMap);
        }
    }

    private static VpnE2eFuns.VpnE2EContext<Srv6MonitorKey, Srv6MonitorValue> createE2EContext(DriverContext driverContext, Map<Srv6MonitorKey, Map<Long, Flow<RawIfit>>> srv6MonitorFlowMap) {
        return new VpnE2eFuns.VpnE2EContext<Srv6MonitorKey, Srv6MonitorValue>()
            .setDriverContext(driverContext)
            .setJitterCache(JITTER_CACHE)
            .setIfMap(VpnE2eFuns.getDstIf(driverContext, srv6MonitorFlowMap))
            .setThresholdMgr(ThresholdReader.getVpnThresholdMgr(driverContext.getHadoopConf(), driverContext.getThresholdPartitionNumber()))
            .setMonitorMap(Srv6MonitorMgr.getOnDemand(driverContext.getHadoopConf(), driverContext.getSrv6MonitorPartitionNumber(), srv6MonitorFlowMap.keySet()))
            .setConvert2RstFun(Srv6E2eCaculator::convert);
    }

    private static VpnE2eRst convert(VpnE2eFuns.VpnE2EContext<Srv6MonitorKey, Srv6MonitorValue> vpnE2EContext,
        Map.Entry<Srv6MonitorKey, Map<Long, Flow<RawIfit>>> monitorFlowEntry, AggPerf aggPerf) {
        // The value is used without a null check in fillInvValue and fillLeft, so every key in the
        // batch needs an entry in the monitor map.
        Srv6MonitorValue monitorValue = vpnE2EContext.getMonitorMap().get(monitorFlowEntry.getKey());
        VpnE2eRst vpnE2eRst = new VpnE2eRst();
        fillInvKey(monitorFlowEntry.getKey(), vpnE2eRst);
        VpnE2eFuns.fillDstIf(vpnE2EContext.getIfMap(), monitorFlowEntry.getValue(), vpnE2eRst);
        fillInvValue(monitorValue, vpnE2eRst);
        VpnE2eFuns.fillIndicator(aggPerf, vpnE2eRst);
        // Must come after fillInvValue, because the threshold is looked up by the vpnId that
        // fillInvValue sets on the result.
        VpnE2eFuns.fillOverThresholdIndicator(aggPerf, vpnE2EContext.getThresholdMgr().getThreshold(vpnE2eRst.getVpnId()), vpnE2eRst);
        fillLeft(monitorValue.getId(), vpnE2EContext.getDriverContext().getTimeId(), vpnE2eRst);
        return vpnE2eRst;
    }

    private static void fillInvKey(Srv6MonitorKey srv6MonitorKey, VpnE2eRst vpnE2eRst) {
        vpnE2eRst.setVrf(srv6MonitorKey.getVrf());
        vpnE2eRst.setEvplId(srv6MonitorKey.getEvplId());
        vpnE2eRst.setSrcNodeId(srv6MonitorKey.getSrcNodeId());
        vpnE2eRst.setSrcIfIndex(srv6MonitorKey.getSrcIfIndex());
        vpnE2eRst.setDstNodeId(srv6MonitorKey.getDstNodeId());
        vpnE2eRst.setPeerLocatorAddr(srv6MonitorKey.getPeerLocatorAddr());
        vpnE2eRst.setFlowId(srv6MonitorKey.getFlowId());
    }

    private static void fillInvValue(Srv6MonitorValue monitorValue, VpnE2eRst vpnE2eRst) {
        vpnE2eRst.setId(monitorValue.getId());
        vpnE2eRst.setVpnId(monitorValue.getVpnId());
        vpnE2eRst.setVpnName(monitorValue.getVpnName());

        vpnE2eRst.setServiceName(monitorValue.getServiceName());
        vpnE2eRst.setNickName(monitorValue.getNickName());
        vpnE2eRst.setVpnType(monitorValue.getVpnType());

        vpnE2eRst.setSrcNodeName(monitorValue.getSrcNodeName());
        vpnE2eRst.setSrcNodeType(monitorValue.getSrcNodeType());
        vpnE2eRst.setSrcNodeIp(monitorValue.getSrcNodeIp());
        vpnE2eRst.setSrcNodeRssUuid(monitorValue.getSrcNodeRssUuid());
        vpnE2eRst.setSrcIfId(monitorValue.getSrcIfId());
        vpnE2eRst.setSrcIfRssUuid(monitorValue.getSrcIfRssUuid());
        vpnE2eRst.setSrcIfName(monitorValue.getSrcIfName());

        vpnE2eRst.setDstNodeRssUuid(monitorValue.getDstNodeRssUuid());
        vpnE2eRst.setDstNodeName(monitorValue.getDstNodeName());
        vpnE2eRst.setDstNodeType(monitorValue.getDstNodeType());
        vpnE2eRst.setDstNodeIp(monitorValue.getDstNodeIp());

        vpnE2eRst.setDstLocator(monitorValue.getDstLocator());
        vpnE2eRst.setLocatorMasklen(monitorValue.getLocatorMasklen());

        vpnE2eRst.setInstanceName(monitorValue.getInstanceName());
        // The address family is converted only when it is non-null and non-empty; otherwise the
        // result's field is left unset.
        if (monitorValue.getAddressfamily() != null && monitorValue.getAddressfamily().length() > 0) {
            vpnE2eRst.setAddressfamily(EnumAddressFamily.of(monitorValue.getAddressfamily()));
        }

        vpnE2eRst.setCurrentMeasureMode(monitorValue.getCurrentMeasureMode());
        vpnE2eRst.setOriginMeasureMode(monitorValue.getOriginMeasureMode());
    }

    private static void fillLeft(String id, long timeId, VpnE2eRst vpnE2eRst) {
        // Time ids in the same minute map to the same row id for a monitor id, e.g. 120000 and
        // 179999 both divide by 60000 to 2.
        vpnE2eRst.setTimeId(timeId);
        // row id: monitor id plus a hash of the minute the time id falls in
        vpnE2eRst.setRowId(id + "_" + IDGenerator.genId(Arrays.asList(timeId / 60000L)));
        // Both the test type and the flow type are fixed to SRV6 for every result this calculator
        // builds.
        vpnE2eRst.setTestType(EnumTestType.SRV6);
        vpnE2eRst.setFlowType(EnumVpnFlowType.SRV6);
    }
}
