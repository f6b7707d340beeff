/*
 * Turns one VPN entry, keyed by PWE3 service id and holding its monitor records, plus that VPN's
 * VpnData into one Pwe3ServiceData. The work is stateless and static: calc copies inventory
 * fields, then VPN-level counts, then per-direction statistics. For the statistics the records are
 * split into SD and DS lists. Each metric is reduced to a max, an average or a sum that skips null
 * values. A field is set only when at least one value exists.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll.agg;

import com.huawei.sqm.plugin.executor.ifit.vpn.vll.model.MonitorData;
import com.huawei.sqm.plugin.executor.ifit.vpn.vll.model.Pwe3ServiceData;
import com.huawei.sqm.plugin.executor.ifit.vpn.vll.model.VpnData;

import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PTN业务相关聚合计算
 */
public final class VllServiceCaculator {
    private static final Logger LOGGER = LoggerFactory.getLogger(VllServiceCaculator.class);

    /**
     * Private constructor; the class is used only through its static calc.
     */
    private VllServiceCaculator() {
    }

    /**
     * vpnData is read without a null check in fillInv and calcVpnIndicator, so it must be
     * non-null. With a null or empty record list, fillInv and calIndicator return early, so the
     * result carries only the status and counts copied from vpnData.
     */
    public static Pwe3ServiceData calc(Map.Entry<String, List<MonitorData>> vpnEntry, VpnData vpnData) {
        Pwe3ServiceData serviceData = new Pwe3ServiceData();
        fillInv(vpnEntry, serviceData, vpnData);
        calcVpnIndicator(vpnData, serviceData);
        calIndicator(vpnEntry, serviceData);
        return serviceData;
    }

    /**
     * timeId and the three access areas come from the first record only; later records in the list
     * are not read for these fields.
     */
    private static void fillInv(Map.Entry<String, List<MonitorData>> vpnEntry, Pwe3ServiceData serviceData, VpnData vpnData) {
        List<MonitorData> monitorDatas = vpnEntry.getValue();
        if (CollectionUtils.isEmpty(monitorDatas)) {
            return;
        }
        MonitorData monitorData = monitorDatas.get(0);
        long timeId = monitorData.getTimeId();
        serviceData.setTimeId(timeId);
        serviceData.setId(vpnData.getId());
        String pwe3ServiceId = vpnEntry.getKey();
        // The id ends up as the entry key, since this second setId replaces the value taken from
        // vpnData just above.
        serviceData.setId(pwe3ServiceId);
        // Logged at warn level once per VPN entry per call.
        LOGGER.warn("VllServiceCaculator.fillInv(), timeId = {}, pwe3ServiceId = {}", timeId, pwe3ServiceId);
        serviceData.setArea1(monitorData.getSrcAccessArea1());
        serviceData.setArea2(monitorData.getSrcAccessArea2());
        serviceData.setArea3(monitorData.getSrcAccessArea3());
        serviceData.setPwe3ServiceName(vpnData.getVpnName());
    }

    /**
     * Records are split by comparing the SD or DS constant against getSrcDst(), so a record with a
     * null or any other direction lands in neither list and adds to no statistic.
     */
    private static void calIndicator(Map.Entry<String, List<MonitorData>> vpnEntry, Pwe3ServiceData serviceData) {
        List<MonitorData> monitorDatas = vpnEntry.getValue();
        if (CollectionUtils.isEmpty(monitorDatas)) {
            return;
        }
        //SD方向 成员监控指标
        List<MonitorData> sdMonitorDatas = monitorDatas.stream()
                .filter(monitorData -> MonitorData.EnumSrcDst.SD.equals(monitorData.getSrcDst())).collect(Collectors.toList());
        caculateSdIndicator(sdMonitorDatas, serviceData);
        caculateSdTrafficRate(sdMonitorDatas, serviceData);
        //DS方向 成员监控指标
        List<MonitorData> dsMonitorDatas = monitorDatas.stream()
                .filter(monitorData -> MonitorData.EnumSrcDst.DS.equals(monitorData.getSrcDst())).collect(Collectors.toList());
        caculateDsIndicator(dsMonitorDatas, serviceData);
        caculateDsTrafficRate(dsMonitorDatas, serviceData);
    }

    /**
     * For each SD metric, null readings are skipped rather than counted as zero. Max fields take
     * the largest reading and avg fields the plain mean. For example, avg delays of 2.0, null and
     * 4.0 give 3.0. If no reading exists, the setter is not called and the field keeps its
     * default.
     */
    private static void caculateSdIndicator(List<MonitorData> monitorDatas, Pwe3ServiceData serviceData) {
        OptionalDouble maxDelayStatistics = monitorDatas.stream().filter(data -> data != null && data.getMaxDelay() != null)
                .mapToDouble(MonitorData::getMaxDelay).max();
        if (maxDelayStatistics.isPresent()) {
            serviceData.setMaxSingleDelay(maxDelayStatistics.getAsDouble());
        }
        OptionalDouble avgDelayStatistics = monitorDatas.stream().filter(data -> data != null && data.getAvgDelay() != null)
                .mapToDouble(MonitorData::getAvgDelay).average();
        if (avgDelayStatistics.isPresent()) {
            serviceData.setAvgSingleDelay(avgDelayStatistics.getAsDouble());
        }

        OptionalDouble avgDelayJitter = monitorDatas.stream().filter(data -> data != null && data.getAvgDelayJitter() != null)
                .mapToDouble(MonitorData::getAvgDelayJitter).average();
        if (avgDelayJitter.isPresent()) {
            serviceData.setAvgJitter(avgDelayJitter.getAsDouble());
        }
        OptionalDouble maxDelayJitter = monitorDatas.stream().filter(data -> data != null && data.getMaxDelayJitter() != null)
                .mapToDouble(MonitorData::getMaxDelayJitter).max();
        if (maxDelayJitter.isPresent()) {
            serviceData.setMaxJitter(maxDelayJitter.getAsDouble());
        }
        // The count comes first because summing an empty stream yields 0, which would look like a
        // real zero loss; with losses 5, null and 7 the stored total is 12. LongStream.sum wraps
        // silently on overflow.
        Long validSumPktSize = monitorDatas.stream().filter(data -> data != null && data.getSumPktLoss() != null).count();
        if (validSumPktSize > 0) {
            Long sumPktLoss = monitorDatas.stream().filter(data -> data != null && data.getSumPktLoss() != null)
                    .mapToLong(MonitorData::getSumPktLoss).sum();
            serviceData.setPkgLostNum(sumPktLoss);
        }
    }

    /**
     * Traffic rate and loss rate statistics for the SD direction, using the same skip-null rule:
     * max for max fields, mean for avg fields.
     */
    private static void caculateSdTrafficRate(List<MonitorData> monitorDatas, Pwe3ServiceData serviceData) {
        OptionalDouble avgTrafficRateL1 = monitorDatas.stream().filter(data -> data != null && data.getAvgTrafficRateL1() != null)
                .mapToDouble(MonitorData::getAvgTrafficRateL1).average();
        if (avgTrafficRateL1.isPresent()) {
            serviceData.setAvgL1Speed(avgTrafficRateL1.getAsDouble());

        }

        OptionalDouble maxTrafficRateL1 = monitorDatas.stream().filter(data -> data != null && data.getMaxTrafficRateL1() != null)
                .mapToDouble(MonitorData::getMaxTrafficRateL1).max();
        if (maxTrafficRateL1.isPresent()) {
            serviceData.setMaxL1Speed(maxTrafficRateL1.getAsDouble());

        }
        // The unsuffixed traffic rate getters feed the L2 setters, while the L1-suffixed getters
        // above feed the L1 setters.
        OptionalDouble avgTrafficRateL2 = monitorDatas.stream().filter(data -> data != null && data.getAvgTrafficRate() != null)
                .mapToDouble(MonitorData::getAvgTrafficRate).average();
        if (avgTrafficRateL2.isPresent()) {
            serviceData.setAvgL2Speed(avgTrafficRateL2.getAsDouble());

        }
        OptionalDouble maxTrafficRateL2 = monitorDatas.stream().filter(data -> data != null && data.getMaxTrafficRate() != null)
                .mapToDouble(MonitorData::getMaxTrafficRate).max();
        if (maxTrafficRateL2.isPresent()) {
            serviceData.setMaxL2Speed(maxTrafficRateL2.getAsDouble());

        }

        OptionalDouble maxPkgLossRate = monitorDatas.stream().filter(data -> data != null && data.getMaxPktLossRate() != null)
                .mapToDouble(MonitorData::getMaxPktLossRate).max();
        if (maxPkgLossRate.isPresent()) {
            serviceData.setMaxPkgLostRate(maxPkgLossRate.getAsDouble());
        }

        // The average loss rate is an unweighted mean of each record's own average, not recomputed
        // from packet counts. For example, rates of 0.1 and 0.3 give 0.2 whatever traffic each
        // pair carried.
        OptionalDouble avgPkgLossRate = monitorDatas.stream().filter(data -> data != null && data.getAvgPktLossRate() != null)
                .mapToDouble(MonitorData::getAvgPktLossRate).average();
        if (avgPkgLossRate.isPresent()) {
            serviceData.setAvgPkgLostRate(avgPkgLossRate.getAsDouble());
        }
    }

    /**
     * Same reductions as caculateSdIndicator, written to the Ds-prefixed fields; a metric added to
     * one direction needs the same change here to keep SD and DS output in step.
     */
    private static void caculateDsIndicator(List<MonitorData> monitorDatas, Pwe3ServiceData serviceData) {
        OptionalDouble maxDelayStatistics = monitorDatas.stream().filter(data -> data != null && data.getMaxDelay() != null)
                .mapToDouble(MonitorData::getMaxDelay).max();
        if (maxDelayStatistics.isPresent()) {
            serviceData.setDsMaxSingleDelay(maxDelayStatistics.getAsDouble());
        }
        OptionalDouble avgDelayStatistics = monitorDatas.stream().filter(data -> data != null && data.getAvgDelay() != null)
                .mapToDouble(MonitorData::getAvgDelay).average();
        if (avgDelayStatistics.isPresent()) {
            serviceData.setDsAvgSingleDelay(avgDelayStatistics.getAsDouble());
        }

        OptionalDouble avgDelayJitter = monitorDatas.stream().filter(data -> data != null && data.getAvgDelayJitter() != null)
                .mapToDouble(MonitorData::getAvgDelayJitter).average();
        if (avgDelayJitter.isPresent()) {
            serviceData.setDsAvgJitter(avgDelayJitter.getAsDouble());
        }
        OptionalDouble maxDelayJitter = monitorDatas.stream().filter(data -> data != null && data.getMaxDelayJitter() != null)
                .mapToDouble(MonitorData::getMaxDelayJitter).max();
        if (maxDelayJitter.isPresent()) {
            serviceData.setDsMaxJitter(maxDelayJitter.getAsDouble());
        }
        // Counted first for the same reason as in the SD path: an empty sum of 0 must not be
        // stored as a real zero loss.
        Long validSumPktSize = monitorDatas.stream().filter(data -> data != null && data.getSumPktLoss() != null).count();
        if (validSumPktSize > 0) {
            Long sumPktLoss = monitorDatas.stream().filter(data -> data != null && data.getSumPktLoss() != null)
                    .mapToLong(MonitorData::getSumPktLoss).sum();
            serviceData.setDsPkgLostNum(sumPktLoss);
        }
    }

    /**
     * Same reductions as caculateSdTrafficRate, written to the Ds-prefixed speed and loss-rate
     * fields.
     */
    private static void caculateDsTrafficRate(List<MonitorData> monitorDatas, Pwe3ServiceData serviceData) {
        OptionalDouble avgTrafficRateL1 = monitorDatas.stream().filter(data -> data != null && data.getAvgTrafficRateL1() != null)
                .mapToDouble(MonitorData::getAvgTrafficRateL1).average();
        if (avgTrafficRateL1.isPresent()) {
            serviceData.setDsAvgL1Speed(avgTrafficRateL1.getAsDouble());

        }

        OptionalDouble maxTrafficRateL1 = monitorDatas.stream().filter(data -> data != null && data.getMaxTrafficRateL1() != null)
                .mapToDouble(MonitorData::getMaxTrafficRateL1).max();
        if (maxTrafficRateL1.isPresent()) {
            serviceData.setDsMaxL1Speed(maxTrafficRateL1.getAsDouble());

        }
        OptionalDouble avgTrafficRateL2 = monitorDatas.stream().filter(data -> data != null && data.getAvgTrafficRate() != null)
                .mapToDouble(MonitorData::getAvgTrafficRate).average();
        if (avgTrafficRateL2.isPresent()) {
            serviceData.setDsAvgL2Speed(avgTrafficRateL2.getAsDouble());

        }
        OptionalDouble maxTrafficRateL2 = monitorDatas.stream().filter(data -> data != null && data.getMaxTrafficRate() != null)
                .mapToDouble(MonitorData::getMaxTrafficRate).max();
        if (maxTrafficRateL2.isPresent()) {
            serviceData.setDsMaxL2Speed(maxTrafficRateL2.getAsDouble());

        }

        OptionalDouble maxPkgLossRate = monitorDatas.stream().filter(data -> data != null && data.getMaxPktLossRate() != null)
                .mapToDouble(MonitorData::getMaxPktLossRate).max();
        if (maxPkgLossRate.isPresent()) {
            serviceData.setDsMaxPkgLostRate(maxPkgLossRate.getAsDouble());
        }

        OptionalDouble avgPkgLossRate = monitorDatas.stream().filter(data -> data != null && data.getAvgPktLossRate() != null)
                .mapToDouble(MonitorData::getAvgPktLossRate).average();
        if (avgPkgLossRate.isPresent()) {
            serviceData.setDsAvgPkgLostRate(avgPkgLossRate.getAsDouble());
        }
    }

    /**
     * Copies status and the node, link, poor-quality, shutdown and over-threshold counts from
     * vpnData unchanged; nothing is computed here. It runs even when the VPN has no monitor
     * records.
     */
    private static void calcVpnIndicator(VpnData vpnData, Pwe3ServiceData serviceData) {
        serviceData.setStatus(vpnData.getStatus());
        serviceData.setNeSize(vpnData.getNeSize());
        serviceData.setLinkSize(vpnData.getLinkSize());
        serviceData.setPoorQualitySize(vpnData.getPoorQualitySize());
        serviceData.setShutDownSize(vpnData.getShutDownSize());
        serviceData.setOverThresholdNum(vpnData.getOverThresholdNum());
    }


}
