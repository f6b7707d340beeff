/*
 * Describes four deployment environments and how each one prepares and routes flow processing. For
 * each constant, fillContext reads a set of dataset partition counts from the HDFS file system
 * onto the shared DriverContext. createProcessors maps each EnumFlowType to its processor.
 * createFlowTypeParam builds the CalcFlowTypeContext that getFlowType then uses to classify each
 * head record. For both IPRAN constants, createFlowTypeParam reads the static-flow partition count
 * that fillContext stored, so fillContext has to run on the same context first.
 */
package com.huawei.sqm.plugin;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.odae.plugin.hdfs.HdfsUtils;
import com.huawei.sqm.plugin.executor.ifit.CalcFlowTypeContext;
import com.huawei.sqm.plugin.executor.ifit.EnumFlowType;
import com.huawei.sqm.plugin.executor.ifit.PtnIfitFuns;
import com.huawei.sqm.plugin.executor.ifit.basedation.IpranBsProcessor;
import com.huawei.sqm.plugin.executor.ifit.basedation.PtnBsProcessor;
import com.huawei.sqm.plugin.executor.ifit.vpn.srv6.Srv6Processor;
import com.huawei.sqm.plugin.executor.ifit.vpn.vip.saticflow.StaticFlowKey;
import com.huawei.sqm.plugin.executor.ifit.vpn.vip.saticflow.StaticFlowMgr;
import com.huawei.sqm.plugin.executor.ifit.vpn.vip.saticflow.StaticFlowProcessor;
import com.huawei.sqm.plugin.executor.ifit.vpn.vll.VllProcessor;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.fs.FileSystem;

public enum EnumEnv {
    /**
     * Loads the widest set of partition counts, including wireless, region, SRv6 monitor, ESQM
     * trigger and static flow. It splits heads into SRv6, static-flow and base-station flows.
     */
    IP_IPRAN() {
        @Override
        public void fillContext(DriverContext driverContext, FileSystem fs, Map<String, String> configMap)
            throws IOException {
            // Each getMaxNumber call reads one dataset folder on fs, and each setter returns the
            // context, so the whole chain fills one DriverContext. An IOException from any folder
            // stops the chain, leaving the later counts unset.
            driverContext.setWireLessPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/csv_inventory_res_rncif_nodeb/default", fs))
                .setRegionPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_REGION/number_partition", fs))
                .setNePartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_NODE/number_partition", fs))
                .setIfPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_INTERFACE/number_partition", fs))
                .setLinkPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_POINT2POINTLINK/number_partition", fs))
                .setSrv6MonitorPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_SRV6_MONITOR/default", fs))
                .setThresholdPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/threshold_rule_anly_mobilecarrier/number", fs))
                .setIfitInsTriggerByEsqmPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_IFIT_RES_TRIGGER_BY_ESQM/number_partition", fs))
                .setStaticFlowPartitionNumber(HdfsUtils.getMaxNumber(Constants.STATIC_FLOW_INV_FOLDER, fs));
        }

        // Heads classified UNKOWN find no entry in this map.
        @Override
        public Map<EnumFlowType, SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>>>
            createProcessors() {
            // A new HashMap is built on every call, so each caller gets its own mutable map.
            Map<EnumFlowType, SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>>>
                processors = new HashMap<>();
            processors.put(EnumFlowType.VPN_SRV6, new Srv6Processor());
            processors.put(EnumFlowType.VPN_STATIC, new StaticFlowProcessor());
            processors.put(EnumFlowType.BASE_STATION, new IpranBsProcessor());
            return processors;
        }

        @Override
        public CalcFlowTypeContext createFlowTypeParam(DriverContext driverContext) {
            // The static-flow key set is loaded here once, so getFlowType can test every head
            // against it without reading HDFS again.
            return createIpranParam(driverContext);
        }

        @Override
        public EnumFlowType getFlowType(CalcFlowTypeContext param, StructuredRecord head) {
            // locatorPrefix is checked first, so a head that carries both locatorPrefix and
            // sourceIp is classified as SRv6.
            if (head.get("locatorPrefix") != null) {
                return EnumFlowType.VPN_SRV6;
            }

            if (head.get("sourceIp") != null) {
                // With no static flows loaded, the step skips building a key, and every head with
                // sourceIp becomes a base-station flow.
                if (param.getAllStaticFlows().isEmpty()) {
                    return EnumFlowType.BASE_STATION;
                }
                // A key is built from the head and looked up in the loaded set. For example, with
                // three static flows loaded, a head whose key is among them is VPN_STATIC, and any
                // other head with sourceIp is BASE_STATION.
                StaticFlowKey key = StaticFlowKey.from(head);
                if (param.getAllStaticFlows().contains(key)) {
                    return EnumFlowType.VPN_STATIC;
                } else {
                    return EnumFlowType.BASE_STATION;
                }
            }
            // A head with neither locatorPrefix nor sourceIp is UNKOWN.
            return EnumFlowType.UNKOWN;
        }
    },
    /**
     * Loads inventory counts for tunnels, tunnel paths and hops, VRF, MPLS hops, FlexE channels
     * and VLL monitors. It splits heads into base-station and VLL flows.
     */
    IP_PTN() {
        @Override
        public void fillContext(DriverContext driverContext, FileSystem fs, Map<String, String> configMap)
            throws IOException {
            driverContext.setWireLessPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/csv_inventory_res_rncif_nodeb/default", fs))
                .setRegionPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_REGION/number_partition", fs))
                .setNePartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_NODE/number_partition", fs))
                .setIfPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_INTERFACE/number_partition", fs))
                .setThresholdPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/threshold_rule_anly_mobilecarrier/number", fs))
                .setBsStaticFlowPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/csv_inventory_res_static_flow/default", fs))
                .setSrtpTunnelPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_TUNNEL/number_partition", fs))
                .setSrtpTunnelPathPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_TUNNELPATH/number_partition", fs))
                .setSrtpTunnelHopPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_TUNNELHOP/number_partition", fs))
                .setVrfPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_VRF/number_partition", fs))
                .setMplsTunnelHopPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/csv_inventory_res_5009/default", fs))
                .setFlexEChannelPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_FLEXECHANNEL/number_partition", fs))
                .setLinkPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_POINT2POINTLINK/number_partition", fs))
                .setVllMonitorPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_VLL_MONITOR/default", fs));
            // This runs only after every partition count above is set on the same context.
            PtnIfitFuns.fillDebugProperties2Context(driverContext);
        }

        @Override
        public Map<EnumFlowType, SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>>>
            createProcessors() {
            Map<EnumFlowType, SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>>>
                processors = new HashMap<>();
            processors.put(EnumFlowType.BASE_STATION, new PtnBsProcessor());
            processors.put(EnumFlowType.VPN_VLL, new VllProcessor());
            return processors;
        }

        @Override
        public CalcFlowTypeContext createFlowTypeParam(DriverContext driverContext) {
            // PTN classification looks only at the head, so an empty context is enough and nothing
            // is read from HDFS.
            return new CalcFlowTypeContext();
        }

        @Override
        public EnumFlowType getFlowType(CalcFlowTypeContext param, StructuredRecord head) {
            // The cast needs sourceIp to be a String or absent; any other type throws
            // ClassCastException. A null or empty sourceIp means VLL, and any non-empty value
            // means base station. This method never returns UNKOWN, so every head matches one of
            // the two processors registered above.
            if (StringUtils.isEmpty((String) head.get("sourceIp"))) {
                return EnumFlowType.VPN_VLL;
            }
            return EnumFlowType.BASE_STATION;
        }
    },
    /**
     * SRv6 and static-flow processing; loads fewer partition counts than IP_IPRAN.
     */
    SUPER_IPRAN() {
        // This sets the static-flow count, which createIpranParam later reads when
        // createFlowTypeParam is called.
        @Override
        public void fillContext(DriverContext driverContext, FileSystem fs, Map<String, String> configMap)
            throws IOException {
            driverContext.setNePartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_NODE/number_partition", fs))
                .setIfPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_INTERFACE/number_partition", fs))
                .setLinkPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_POINT2POINTLINK/number_partition", fs))
                .setSrv6MonitorPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_SRV6_MONITOR/default", fs))
                .setThresholdPartitionNumber(HdfsUtils.getMaxNumber(
                    "/srv/bigdata/datasets/_DEFAULT/threshold_rule_anly_mobilecarrier/number", fs))
                .setStaticFlowPartitionNumber(HdfsUtils.getMaxNumber(Constants.STATIC_FLOW_INV_FOLDER, fs));
        }

        @Override
        public Map<EnumFlowType, SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>>>
            createProcessors() {
            Map<EnumFlowType, SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>>>
                processors = new HashMap<>();
            // No BASE_STATION processor is registered here, and getFlowType never returns that
            // type for this environment.
            processors.put(EnumFlowType.VPN_SRV6, new Srv6Processor());
            processors.put(EnumFlowType.VPN_STATIC, new StaticFlowProcessor());
            return processors;
        }

        @Override
        public CalcFlowTypeContext createFlowTypeParam(DriverContext driverContext) {
            return createIpranParam(driverContext);
        }

        @Override
        public EnumFlowType getFlowType(CalcFlowTypeContext param, StructuredRecord head) {
            // This method returns only VPN_SRV6 or VPN_STATIC, so every head maps to one of the
            // two processors registered above.
            if (head.get("locatorPrefix") != null) {
                return EnumFlowType.VPN_SRV6;
            }
            // Everything without locatorPrefix counts as VPN_STATIC.
            return EnumFlowType.VPN_STATIC;
        }
    },
    /**
     * Loads only the NE partition count, registers no processors and classifies every head as
     * UNKOWN, so no head reaches a processor.
     */
    SUPER_PTN() {
        @Override
        public void fillContext(DriverContext driverContext, FileSystem fs, Map<String, String> configMap)
            throws IOException {
            driverContext.setNePartitionNumber(HdfsUtils.getMaxNumber(
                "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_NODE/number_partition", fs));
        }

        @Override
        public Map<EnumFlowType, SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>>>
            createProcessors() {
            // Collections.emptyMap is immutable, so a caller that tries to put into it gets
            // UnsupportedOperationException.
            return Collections.emptyMap();
        }

        @Override
        public CalcFlowTypeContext createFlowTypeParam(DriverContext driverContext) {
            return new CalcFlowTypeContext();
        }

        @Override
        public EnumFlowType getFlowType(CalcFlowTypeContext param, StructuredRecord head) {
            return EnumFlowType.UNKOWN;
        }
    };

    /**
     * Stores this environment's partition counts on driverContext by reading dataset folders
     * through fs. A read failure surfaces as IOException.
     */
    public abstract void fillContext(DriverContext driverContext, FileSystem fs, Map<String, String> configMap)
        throws IOException;

    /**
     * The map is keyed by the EnumFlowType that getFlowType returns. Each processor receives the
     * DriverContext and records nested under two Long keys.
     */
    public abstract Map<EnumFlowType, SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>>>
        createProcessors();

    /**
     * Builds the context that is passed unchanged into every getFlowType call for this
     * environment.
     */
    public abstract CalcFlowTypeContext createFlowTypeParam(DriverContext driverContext);

    /**
     * Classifies one head record. None of the constants returns null.
     */
    public abstract EnumFlowType getFlowType(CalcFlowTypeContext param, StructuredRecord head);

    /**
     * Both IPRAN constants share this helper. It reads all static-flow keys using the Hadoop
     * configuration and the static-flow partition count already on driverContext.
     */
    private static CalcFlowTypeContext createIpranParam(DriverContext driverContext) {
        return new CalcFlowTypeContext().setAllStaticFlows(StaticFlowMgr.getAllKey(driverContext.getHadoopConf(),
            driverContext.getStaticFlowPartitionNumber()));
    }
}
