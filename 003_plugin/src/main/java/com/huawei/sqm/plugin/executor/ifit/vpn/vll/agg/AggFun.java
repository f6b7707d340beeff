/*
 * Turns one Spark partition of monitoring records into link, VPN and service records and writes
 * each kind to its own Kafka topic. Records are first grouped by VPN id, keeping only those whose
 * domain type is "ptn" in any letter case. Each VPN group is then split into links by the record
 * key, and one LinkData is built per link. The links are folded into a VpnData, which also feeds
 * the service record. One VpnStatusMgr is shared by every group in the partition and is persisted
 * once at the end. The three setters must run before Spark calls call, since call reads those
 * fields.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll.agg;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.odae.plugin.kafka.producer.KafkaSaver;
import com.huawei.sqm.plugin.executor.ifit.vpn.vll.model.MonitorData;
import com.huawei.sqm.plugin.executor.ifit.vpn.vll.model.VpnData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.spark.api.java.function.VoidFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AggFun
 */
public class AggFun implements VoidFunction<Iterator<StructuredRecord>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AggFun.class);

    /**
     * Spark function interfaces are Serializable, because Spark ships the function instance to
     * executors.
     */
    private static final long serialVersionUID = 5020099336978882552L;

    /**
     * This and the next two fields are set only through the chained setters and are read only
     * inside call.
     */
    private String applicationName;

    private Map<String, String> hadoopConf;

    private Map<String, Object> kafkaConfig;

    @Override
    public void call(Iterator<StructuredRecord> iterator) throws Exception {
        // Grouping drains the partition iterator, so it must happen before anything else reads it.
        Map<String, List<MonitorData>> datasgroupByServiceId = groupByServiceId(iterator);
        // An empty partition, or one with no "ptn" records, returns here before any Kafka saver or
        // status manager is created.
        if (datasgroupByServiceId.isEmpty()) {
            LOGGER.warn("No min1 monitor data, do not process.");
            return;
        }
        LOGGER.warn("Begin excute AggFun.call().datasGroupByVpnName={}", datasgroupByServiceId);

        // One manager serves all VPN groups of this call, so VpnData.calc can read and update VPN
        // status across groups before a single save.
        VpnStatusMgr vpnStatusMgr = new VpnStatusMgr(applicationName, hadoopConf);
        // Try-with-resources closes the three savers in reverse order, even if a save throws; an
        // exception skips saveIfChange below.
        try (
                KafkaSaver linkKafkaSaver = new KafkaSaver(kafkaConfig,
                        "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_SRV6_LINK_STREAM_MIN1._DEFAULT", null);
                KafkaSaver vpnKafkaSaver = new KafkaSaver(kafkaConfig,
                        "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_SRV6_VPN_STREAM_MIN1._DEFAULT", null);
                KafkaSaver serviceKafkaSaver = new KafkaSaver(kafkaConfig,
                        "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_VLL_SERVICE_STREAM_MIN1._DEFAULT", null);) {
            for (Map.Entry<String, List<MonitorData>> vpnEntry : datasgroupByServiceId.entrySet()) {
                List<LinkData> linkDatas = calcLink(vpnEntry);
                linkDatas.forEach(link -> linkKafkaSaver.save(link.toMap()));
                VpnData vpnData = VpnData.calc(linkDatas, vpnStatusMgr);
                vpnKafkaSaver.save(vpnData.toMap());
                // The service record gets both the raw VPN group and the VpnData computed from it.
                serviceKafkaSaver.save(VllServiceCaculator.calc(vpnEntry, vpnData).toMap());
            }
        }

        // Runs only after every group has been processed and the savers are closed.
        vpnStatusMgr.saveIfChange();
        LOGGER.warn("End excute AggFun.call().");
    }

    /**
     * Splits one VPN's records by getKey and builds a LinkData per key, so 4 records keyed A, A,
     * B, B give two links. Every group holds at least one record, which LinkData.calc needs. The
     * list follows HashMap order, not input order.
     */
    private List<LinkData> calcLink(Map.Entry<String, List<MonitorData>> vpnEntry) {
        Map<String, List<MonitorData>> datasGroupByLink = Maps.newHashMapWithExpectedSize(10);
        for (MonitorData monitorData : vpnEntry.getValue()) {
            datasGroupByLink.computeIfAbsent(monitorData.getKey(), key -> new ArrayList<>(10)).add(monitorData);
        }

        List<LinkData> linkDatas = new ArrayList<>(datasGroupByLink.size());
        for (Map.Entry<String, List<MonitorData>> linkEntry : datasGroupByLink.entrySet()) {
            LinkData link = LinkData.calc(linkEntry.getValue());
            linkDatas.add(link);
        }
        return linkDatas;
    }

    private Map<String, List<MonitorData>> groupByServiceId(Iterator<StructuredRecord> iterator) {
        // 2000 is only a capacity hint; the map grows past it.
        Map<String, List<MonitorData>> dataGroupByVpn = Maps.newHashMapWithExpectedSize(2000);
        while (iterator.hasNext()) {
            StructuredRecord record = iterator.next();
            MonitorData monitorData = MonitorData.convert(record);
            // Calling equalsIgnoreCase on the literal means a null domain type is skipped rather
            // than throwing.
            if (!"ptn".equalsIgnoreCase(monitorData.getDomainType())) {
                continue;
            }
            dataGroupByVpn.computeIfAbsent(monitorData.getVpnId(), key -> new ArrayList<>(10)).add(monitorData);
        }
        return dataGroupByVpn;
    }

    /**
     * applicationName setter
     *
     * @param applicationName applicationName
     * @return this
     */
    public AggFun setApplicationName(String applicationName) {
        // Each setter returns this so the three can be chained.
        this.applicationName = applicationName;
        return this;
    }

    /**
     * hadoopConf setter
     *
     * @param hadoopConf hadoopConf
     * @return this
     */
    public AggFun setHadoopConf(Map<String, String> hadoopConf) {
        this.hadoopConf = hadoopConf;
        return this;
    }

    /**
     * kafkaConfig setter
     *
     * @param kafkaConfig kafkaConfig
     * @return this
     */
    public AggFun setKafkaConfig(Map<String, Object> kafkaConfig) {
        this.kafkaConfig = kafkaConfig;
        return this;
    }
}
