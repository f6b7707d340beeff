/*
 * Runs on each Spark partition and turns raw monitoring records into per-link and per-VPN results
 * written to Kafka. Records with time_id inside the window [timeId, timeId + calcPeriodMs) become
 * MonitorInsRst objects grouped by VPN id. For each VPN, rows are grouped by link key into
 * one-minute and five-minute sets, each link is computed, and the five-minute links are merged
 * into the one-minute links with the same key. The links and then the VPN result are saved, and
 * one VpnStatusMgr is shared by all VPNs and saved once at the end. The setters must run before
 * the function is shipped; with calcPeriodMs left at 0 the window is empty and every record is
 * skipped.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.agg;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.odae.plugin.comm.Utils;
import com.huawei.sqm.odae.plugin.kafka.producer.KafkaSaver;
import com.huawei.sqm.plugin.executor.ifit.vpn.srv6.EnumTestType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.spark.TaskContext;
import org.apache.spark.api.java.function.VoidFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AggFun implements VoidFunction<Iterator<StructuredRecord>> {
    private static final long serialVersionUID = 3282290105441515027L;

    private static final Logger LOGGER = LoggerFactory.getLogger(AggFun.class);

    /**
     * Test types whose rows go to the one-minute grouping; every other type is treated as
     * five-minute data.
     */
    private static final EnumSet<EnumTestType> ONE_MIN_TYPES = EnumSet.of(EnumTestType.SRV6, EnumTestType.STATIC_FLOW);

    private String applicationName;

    private Map<String, String> hadoopConf;

    private Map<String, Object> kafkaConfig;

    private long timeId;

    private long calcPeriodMs;

    @Override
    public void call(Iterator<StructuredRecord> iterator) {
        long start = System.currentTimeMillis();
        LOGGER.warn("start calc {}", timeId);

        Map<String, List<MonitorInsRst>> datasGroupByVpnId = filterByTimeAndGroupByVpnId(iterator);

        // Returning here means no Kafka saver is opened for a partition with nothing in the
        // window.
        if (datasGroupByVpnId.isEmpty()) {
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("partitionId:{},cost:{},datasGroupByVpnId is empty", TaskContext.get().partitionId(), System.currentTimeMillis() - start);
            }
            return;
        }

        // The nested try-with-resources closes the VPN saver before the link saver, and closes
        // both even if calc throws.
        try (KafkaSaver linkKafkaSaver = new KafkaSaver(kafkaConfig,
                "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_SRV6_LINK_STREAM_MIN5._DEFAULT", null)) {
            try (KafkaSaver vpnKafkaSaver = new KafkaSaver(kafkaConfig,
                    "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_SRV6_VPN_STREAM_MIN5._DEFAULT", null)) {
                calc(datasGroupByVpnId, linkKafkaSaver, vpnKafkaSaver);
            }
        }

        if (LOGGER.isWarnEnabled()) {
            LOGGER.warn("partitionId:{},cost:{}", TaskContext.get().partitionId(), System.currentTimeMillis() - start);
        }
    }

    private Map<String, List<MonitorInsRst>> filterByTimeAndGroupByVpnId(Iterator<StructuredRecord> iterator) {
        Map<String, List<MonitorInsRst>> datasGroupByVpn = Maps.newHashMapWithExpectedSize(2000);

        long startTime = timeId;
        long endTime = timeId + calcPeriodMs;

        while (iterator.hasNext()) {
            StructuredRecord record = iterator.next();

            // time_id must hold a Long: a null fails on unboxing with NullPointerException, and
            // another type fails with ClassCastException.
            long time = (Long) record.get("time_id");

            // The window is half-open: with timeId 300000 and calcPeriodMs 300000, times 300000 to
            // 599999 are kept and 600000 is dropped.
            if (time < startTime || time >= endTime) {
                continue;
            }

            MonitorInsRst monitorInsRst = Utils.fromStructuredRecord(record, MonitorInsRst.class);

            datasGroupByVpn.computeIfAbsent(monitorInsRst.getVpnId(), key -> new ArrayList<>(10)).add(monitorInsRst);
        }

        return datasGroupByVpn;
    }

    private void calc(Map<String, List<MonitorInsRst>> datasGroupByVpnId, KafkaSaver linkKafkaSaver, KafkaSaver vpnKafkaSaver) {
        // A single status manager collects the state of every VPN in this partition, so
        // saveIfChange runs once after the loop and not once per VPN.
        VpnStatusMgr vpnStatusMgr = new VpnStatusMgr(applicationName, hadoopConf);

        Iterator<Map.Entry<String, List<MonitorInsRst>>> it = datasGroupByVpnId.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<MonitorInsRst>> vpnEntry = it.next();

            Map<String, LinkRst> linkRstMap = calcLinksOfOneVpn(vpnEntry.getValue());
            linkRstMap.values().forEach(linkKafkaSaver::save);

            VpnRst vpn = VpnRst.calc(linkRstMap.values(), vpnStatusMgr);
            vpnKafkaSaver.save(vpn);

            // Each entry is removed once its results are written, so the caller's map is empty
            // when calc returns.
            it.remove();
        }

        vpnStatusMgr.saveIfChange();
    }

    private Map<String, LinkRst> calcLinksOfOneVpn(List<MonitorInsRst> datas) {
        Map<String, List<MonitorInsRst>> datas1MinGroupByLink = Maps.newHashMapWithExpectedSize(10);
        Map<String, List<MonitorInsRst>> datas5MinGroupByLink = Maps.newHashMapWithExpectedSize(10);
        for (MonitorInsRst monitorData : datas) {
            if (ONE_MIN_TYPES.contains(monitorData.getTestType())) {
                groupByTestType(datas1MinGroupByLink, monitorData);
            } else {
                groupByTestType(datas5MinGroupByLink, monitorData);
            }
        }

        Map<String, LinkRst> links1Mins = groupByLink(datas1MinGroupByLink);
        Map<String, LinkRst> links5Mins = groupByLink(datas5MinGroupByLink);
        // merge matching 5-minute links into the 1-minute ones; the unmatched 5-minute links are added as they are
        links1Mins.entrySet().stream().forEach(entry -> LinkRst.merge5MinTo1Min(entry.getValue(), links5Mins.remove(entry.getKey())));

        // Matched five-minute keys were already removed, so putAll adds only the unmatched links
        // and overwrites no merged one-minute link.
        links1Mins.putAll(links5Mins);

        return links1Mins;
    }

    private void groupByTestType(Map<String, List<MonitorInsRst>> datasGroupByLink, MonitorInsRst monitorData) {
        datasGroupByLink.computeIfAbsent(monitorData.getLinkKey(), key -> new ArrayList<>(10)).add(monitorData);
    }

    private Map<String, LinkRst> groupByLink(Map<String, List<MonitorInsRst>> datasGroupByLink) {
        // Keys come from a map and are unique, so toMap cannot hit a duplicate key; every LinkRst
        // is stamped with this window's timeId.
        return datasGroupByLink.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> LinkRst.calc(entry.getValue()).setTimeId(timeId)));
    }

    /**
     * The setters return this so that calls can be chained; the fields travel with the serialized
     * function to the executors.
     */
    public AggFun setApplicationName(String applicationName) {
        this.applicationName = applicationName;
        return this;
    }

    public AggFun setHadoopConf(Map<String, String> hadoopConf) {
        this.hadoopConf = hadoopConf;
        return this;
    }

    public AggFun setKafkaConfig(Map<String, Object> kafkaConfig) {
        this.kafkaConfig = kafkaConfig;
        return this;
    }

    public AggFun setTimeId(long timeId) {
        this.timeId = timeId;
        return this;
    }

    public AggFun setCalcPeriodMs(long calcPeriodMs) {
        this.calcPeriodMs = calcPeriodMs;
        return this;
    }
}
