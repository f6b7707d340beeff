/*
 * Builds threshold managers from rule records stored as JSON lines in an HDFS folder. parse turns
 * the lines into Rulers keyed by rule id. Then, for each rule id registered in the two static
 * consumer tables, it resolves the target threshold objects and lets the consumer copy each parsed
 * value into them. VPN thresholds and base-station state policies are filled from the same rule
 * map into separate ThresholdMgr instances held by one ThresholdContainer. The static block fills
 * both tables at class initialisation, before any parse can run. Each public getter builds a new
 * container and returns just one of its two managers.
 */
package com.huawei.sqm.plugin.executor.inv;

import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean.Group;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean.Ruler;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.analytics.alert.bean.Threshold;
import com.huawei.cloudsop.odae.sparkcore.v2.plugins.v1.function.DimensionFilter;
import com.huawei.sqm.odae.plugin.comm.Utils;
import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.ifit.vpn.VpnThreshold;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 阈值读取
 */
public final class ThresholdReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ThresholdReader.class);
    private static final String CRITICAL_LEVEL = "1";
    private static final String MAJOR_LEVEL = "2";
    private static final int FILTER_SIZE = 1;
    /**
     * Rule id to setter; the static block puts both the SRV6 and the VLL rules here, so both feed
     * the same VpnThreshold fields.
     */
    private static final Map<String, Consumer<ThresholdContext<VpnThreshold>>> VPN_INI_FUNS = new HashMap<>();
    private static final Map<String, Consumer<ThresholdContext<StatePolicy>>> BS_INI_FUNS = new HashMap<>();

    static {
        iniVpnFuns();
        iniBsFuns();
        iniVllFuns();
    }

    private ThresholdReader() {
    }

    /**
     * These consumers ignore the level, so every threshold row of a group writes the same field,
     * and the last non-skipped row wins.
     */
    private static void iniBsFuns() {
        // 丢包规则
        BS_INI_FUNS.put("MobileCarrier_BaseStationFlow_pktLoss_trafficRateRecoveryThreshold_rule",
            context -> context.getThreshold().getPktLoss().setTrafficRateRecoveryThreshold(context.getValue()));
        BS_INI_FUNS.put("MobileCarrier_BaseStationFlow_pktLoss_pktLossRate_rule",
            context -> context.getThreshold().getPktLoss().setPktLossRate(context.getValue()));
        BS_INI_FUNS.put("MobileCarrier_BaseStationFlow_pktLoss_pktLossCount_rule",
            context -> context.getThreshold().getPktLoss().setPktLossCount((long) context.getValue()));
        BS_INI_FUNS.put("MobileCarrier_BaseStationFlow_pktLoss_recoveryCycle_rule",
            context -> context.getThreshold().getPktLoss().setRecoveryCount((int) context.getValue()));
        BS_INI_FUNS.put("MobileCarrier_BaseStationFlow_pktLoss_restrainCycle_rule",
            context -> context.getThreshold().getPktLoss().setRestrainCount((int) context.getValue()));

        // 时延规则
        BS_INI_FUNS.put("MobileCarrier_BaseStationFlow_delay_maxDelay_rule",
            context -> context.getThreshold().getDelay().setDelay(context.getValue()));
        BS_INI_FUNS.put("MobileCarrier_BaseStationFlow_delay_recoveryCycle_rule",
            context -> context.getThreshold().getDelay().setRecoveryCount((int) context.getValue()));
        BS_INI_FUNS.put("MobileCarrier_BaseStationFlow_delay_restrainCycle_rule",
            context -> context.getThreshold().getDelay().setRestrainCount((int) context.getValue()));

        // ifit业务流量中断规则
        BS_INI_FUNS.put("MobileCarrier_BaseStationFlow_ifitInterrupt_avgL2TrafficRate_rule",
            context ->
                context.getThreshold().getIfitInterrupt().setAvgL2TrafficRateThreshold(context.getValue()));
        BS_INI_FUNS.put("MobileCarrier_BaseStationFlow_ifitInterrupt_trafficRateRecoveryThreshold_rule",
            context ->
                context.getThreshold().getIfitInterrupt().setTrafficRateRecoveryThreshold(context.getValue()));
        BS_INI_FUNS.put("MobileCarrier_BaseStationFlow_ifitInterrupt_trafficRateInterruptThreshold_rule",
            context ->
                context.getThreshold().getIfitInterrupt().setTrafficRateInterruptThreshold(context.getValue()));
        BS_INI_FUNS.put("MobileCarrier_BaseStationFlow_ifitInterrupt_recoveryCycle_rule",
            context ->
                context.getThreshold().getIfitInterrupt().setRecoveryCount((int) context.getValue()));
        BS_INI_FUNS.put("MobileCarrier_BaseStationFlow_ifitInterrupt_restrainCycle_rule",
            context ->
                context.getThreshold().getIfitInterrupt().setRestrainCount((int) context.getValue()));

        // esqm业务流量中断
        BS_INI_FUNS.put("MobileCarrier_BaseStationFlow_esqmInterrupt_shutDown_rule",
            context -> context.getThreshold().getEsqmInterrupt().setShutDown((int) context.getValue()));
        BS_INI_FUNS.put("MobileCarrier_BaseStationFlow_esqmInterrupt_recoveryCycle_rule",
            context -> context.getThreshold().getEsqmInterrupt().setRecoveryCount((int) context.getValue()));
        BS_INI_FUNS.put("MobileCarrier_BaseStationFlow_esqmInterrupt_restrainCycle_rule",
            context -> context.getThreshold().getEsqmInterrupt().setRestrainCount((int) context.getValue()));
    }

    private static void iniVpnFuns() {
        VPN_INI_FUNS.put("MobileCarrier_SRV6_MONITOR_MAX_DELAY_rule",
            (context) -> {
                // Only levels "1" and "2" are mapped; a row with any other level leaves the
                // VpnThreshold unchanged.
                if (StringUtils.equals(CRITICAL_LEVEL, context.getLevel())) {
                    context.getThreshold().setMaxDelayCritical(context.getValue());
                }
                if (StringUtils.equals(MAJOR_LEVEL, context.getLevel())) {
                    context.getThreshold().setMaxDelayMajor(context.getValue());
                }
            });
        VPN_INI_FUNS.put("MobileCarrier_SRV6_MONITOR_MAX_PKT_LOSS_RATE_rule",
            (context) -> {
                if (StringUtils.equals(CRITICAL_LEVEL, context.getLevel())) {
                    context.getThreshold().setMaxPktLossRateCritical(context.getValue());
                }
                if (StringUtils.equals(MAJOR_LEVEL, context.getLevel())) {
                    context.getThreshold().setMaxPktLossRateMajor(context.getValue());
                }
            });
        VPN_INI_FUNS.put("MobileCarrier_SRV6_MONITOR_MAX_JITTER_rule",
            (context) -> {
                if (StringUtils.equals(CRITICAL_LEVEL, context.getLevel())) {
                    context.getThreshold().setMaxJitterCritical(context.getValue());
                }
                if (StringUtils.equals(MAJOR_LEVEL, context.getLevel())) {
                    context.getThreshold().setMaxJitterMajor(context.getValue());
                }
            });
    }

    /**
     * Writes the same fields as the SRV6 entries. If a file holds both an SRV6 and a VLL rule,
     * which value survives depends on the order HashMap iteration visits the two keys.
     */
    private static void iniVllFuns() {
        VPN_INI_FUNS.put("MobileCarrier_VLL_MONITOR_MAX_DELAY_rule",
            (context) -> {
                if (StringUtils.equals(CRITICAL_LEVEL, context.getLevel())) {
                    context.getThreshold().setMaxDelayCritical(context.getValue());
                }
                if (StringUtils.equals(MAJOR_LEVEL, context.getLevel())) {
                    context.getThreshold().setMaxDelayMajor(context.getValue());
                }
            });
        VPN_INI_FUNS.put("MobileCarrier_VLL_MONITOR_MAX_PKT_LOSS_RATE_rule",
            (context) -> {
                if (StringUtils.equals(CRITICAL_LEVEL, context.getLevel())) {
                    context.getThreshold().setMaxPktLossRateCritical(context.getValue());
                }
                if (StringUtils.equals(MAJOR_LEVEL, context.getLevel())) {
                    context.getThreshold().setMaxPktLossRateMajor(context.getValue());
                }
            });
        VPN_INI_FUNS.put("MobileCarrier_VLL_MONITOR_MAX_JITTER_rule",
            (context) -> {
                if (StringUtils.equals(CRITICAL_LEVEL, context.getLevel())) {
                    context.getThreshold().setMaxJitterCritical(context.getValue());
                }
                if (StringUtils.equals(MAJOR_LEVEL, context.getLevel())) {
                    context.getThreshold().setMaxJitterMajor(context.getValue());
                }
            });
    }

    /**
     * 根据hadoop配置获取vpn阈值配置
     *
     * @param hadoopConf      hadoop配置
     * @param partitionNumber 分片数量
     * @return vpn阈值配置
     */
    public static ThresholdMgr<VpnThreshold> getVpnThresholdMgr(Map<String, String> hadoopConf, int partitionNumber) {
        // Builds a full container, with both managers, and keeps only the VPN manager.
        ThresholdReader.ThresholdContainer container = getThresholdContainer(hadoopConf, partitionNumber);
        return container.getVpnThresholdMgr();
    }

    private static ThresholdContainer getThresholdContainer(Map<String, String> hadoopConf, int partitionNumber) {
        try {
            // If the reader yields an empty Optional, an empty container is returned whose
            // managers have no factory and no thresholds, so their lookups give Optional.empty().
            return HdfsReader.INSTANCE.read(HdfsParam.builder()
                .folder("/srv/bigdata/datasets/_DEFAULT/threshold_rule_anly_mobilecarrier/number")
                .fileName(".*.json").hadoopConf(hadoopConf).partitionNumber(partitionNumber)
                .readStreamFun(ThresholdReader::parse).build()).orElseGet(ThresholdContainer::new);
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format("read {0} error",
                "/srv/bigdata/datasets/_DEFAULT/threshold_rule_anly_mobilecarrier/number"));
        }
    }

    private static ThresholdContainer parse(InputStream inputStream) {
        Map<String, Ruler> rulers = readRulers(inputStream);
        ThresholdContainer container = new ThresholdContainer();
        // The factory must be set before fillThresholdMgr, because getOrCreateThresholds calls it
        // unconditionally and would hit a null Supplier otherwise.
        container.getVpnThresholdMgr().setThresholdFactory(VpnThreshold::new);
        fillThresholdMgr(rulers, VPN_INI_FUNS, container.getVpnThresholdMgr());
        container.getBsStatePolicyMgr().setThresholdFactory(StatePolicy::new);
        fillThresholdMgr(rulers, BS_INI_FUNS, container.getBsStatePolicyMgr());
        // This runs after every rule is applied.
        container.getBsStatePolicyMgr().getAll().forEach(StatePolicy::faultTolerance);
        return container;
    }

    /**
     * One Ruler per line, keyed by rule id, so a later line with the same id replaces the earlier
     * one. An empty stream gives an empty map, and then nothing is filled.
     */
    private static Map<String, Ruler> readRulers(InputStream inputStream) {
        Map<String, Ruler> rulers = new HashMap<>();
        try (
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))
        ) {
            String line;
            while ((line = reader.readLine()) != null) {
                Ruler ruler = Utils.fromJson(line, Ruler.class);
                rulers.put(ruler.getRuleId(), ruler);
            }
            return rulers;
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format("read {0} error",
                "/srv/bigdata/datasets/_DEFAULT/threshold_rule_anly_mobilecarrier/number"));
        }
    }

    private static <T> void fillThresholdMgr(Map<String, Ruler> rulers,
        Map<String, Consumer<ThresholdContext<T>>> iniFuns, ThresholdMgr<T> thresholdMgr) {
        // Driven by the consumer table, not by the file, so rules in the file with no registered
        // consumer are never read.
        for (Map.Entry<String, Consumer<ThresholdContext<T>>> entry : iniFuns.entrySet()) {
            String rulerName = entry.getKey();
            Ruler ruler = rulers.get(rulerName);
            if (ruler == null) {
                continue;
            }
            for (Group group : ruler.getGroups()) {
                List<DimensionFilter> filters = group.getObjects();
                // CollectionUtils.size treats null as 0, so a group with null objects falls
                // through to the blacklist or fallback path. Only groups with more than one filter
                // are logged and skipped.
                if (CollectionUtils.size(filters) > FILTER_SIZE) {
                    LOGGER.error("{}:objects size not right", rulerName);
                    continue;
                }
                // All thresholds in the group write into these instances.
                List<T> thresholds = getOrCreateThresholds(thresholdMgr, filters);
                for (Threshold indicatorAndLevelThreshold : group.getThresholds()) {
                    // The value is parsed before the skip check, so a malformed condition throws
                    // even for rows that would have been skipped.
                    double value = getThresholdValue(indicatorAndLevelThreshold);
                    // 跳过未配置的默认值
                    if (Funs.equals(Double.valueOf(value), Double.valueOf(-1.879048191E09))) {
                        continue;
                    }
                    // The same value is written into every resolved instance, e.g. a group naming
                    // ids a and b updates both entries.
                    for (T threshold : thresholds) {
                        entry.getValue()
                            .accept(
                                new ThresholdContext<>(threshold, indicatorAndLevelThreshold.getLevel(), value));
                    }
                }
            }
        }
    }

    private static <T> List<T> getOrCreateThresholds(ThresholdMgr<T> thresholdMgr, List<DimensionFilter> filters) {
        // A fresh instance is built on every call. It is stored only when no fallback exists yet,
        // and otherwise it is dropped.
        T threshold = thresholdMgr.getThresholdFactory().get();
        // No filter at all means the group applies to the fallback instance, the same as an
        // explicit blackList filter.
        if (CollectionUtils.isEmpty(filters)) {
            // 黑名单
            return Collections.singletonList(thresholdMgr.computeDefaultIfAbsent(threshold));
        }
        DimensionFilter filter = filters.get(0);
        // Only the first filter's type is checked; size above one was already rejected by the
        // caller.
        if (StringUtils.equals("blackList", filter.getType())) {
            // 黑名单
            return Collections.singletonList(thresholdMgr.computeDefaultIfAbsent(threshold));
        }
        // Each listed id gets its own instance, so a later group naming only some of them does not
        // change the others. An empty id list gives no instance.
        List<T> thresholds = new ArrayList<>();
        // For an id already present, computeIfAbsent returns the stored instance, so values from
        // several groups accumulate on it.
        for (String id : filter.getValue()) {
            thresholds.add(thresholdMgr.computeIfAbsent(id, thresholdMgr.getThresholdFactory().get()));
        }
        return thresholds;
    }

    private static double getThresholdValue(Threshold threshold) {
        // Strips the first and last characters and keeps the part before the first comma, e.g.
        // "[5, 10]" gives "5" and then 5.0. A condition shorter than two characters makes
        // substring throw. A non-numeric start makes parseDouble throw NumberFormatException.
        String valueCondition = threshold.getCondition()
            .substring(1, threshold.getCondition().length() - 1);
        String[] valueRange = valueCondition.split(",");
        return Double.parseDouble(valueRange[0].trim());
    }

    /**
     * 根据hadoop配置获取基站阈值配置
     *
     * @param hadoopConf      hadoop配置
     * @param partitionNumber 分片数量
     * @return 基站阈值配置
     */
    public static ThresholdMgr<StatePolicy> getBsStatePolicyMgr(Map<String, String> hadoopConf, int partitionNumber) {
        // Builds a full container again, separate from any earlier call, and keeps only the
        // base-station manager.
        ThresholdReader.ThresholdContainer container = getThresholdContainer(hadoopConf, partitionNumber);
        return container.getBsStatePolicyMgr();
    }

    /**
     * Lombok generates the getters used by parse. Both managers start empty, without factories, so
     * the empty-read fallback in getThresholdContainer is usable without further setup.
     */
    @Data
    private static class ThresholdContainer {
        private ThresholdMgr<VpnThreshold> vpnThresholdMgr = new ThresholdMgr<>();
        private ThresholdMgr<StatePolicy> bsStatePolicyMgr = new ThresholdMgr<>();
    }

    /**
     * One threshold row handed to a consumer. threshold is the target instance, level is the row's
     * level string, and value is the lower bound parsed by getThresholdValue.
     */
    @Data
    @AllArgsConstructor
    public static class ThresholdContext<T> {
        private T threshold;
        private String level;
        private double value;
    }
}
