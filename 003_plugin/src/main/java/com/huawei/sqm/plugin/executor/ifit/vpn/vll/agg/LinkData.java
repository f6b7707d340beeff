/*
 * Builds one link record from all monitoring samples of a single link, as grouped by AggFun. The
 * link's identity and inventory fields come from the first sample, with source and destination
 * swapped when that sample is not SD. Traffic rate is summed per direction, delay is the maximum
 * over all samples, and status and threshold counts are combined over every sample. toMap flattens
 * the result for Kafka under a fresh random row id.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll.agg;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Maps;
import com.huawei.sqm.odae.plugin.comm.EnumSrvStatus;
import com.huawei.sqm.odae.plugin.comm.Utils;
import com.huawei.sqm.plugin.executor.ifit.vpn.vll.model.MonitorData;

import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.Data;

/**
 * LinkData
 */
@Data
public class LinkData {
    /**
     * Only a sizing hint for the map in toMap; the map grows if more columns are added.
     */
    private static final int LINK_COLS_SIZE = 16;

    /**
     * Taken from the first sample only, like every inventory field.
     */
    @JsonProperty("time_id")
    private long timeId;

    /**
     * Built as vpnId_src_dst after direction is normalized.
     */
    private String id;

    private String name;

    @JsonProperty("VPN_ID")
    private String vpnId;

    @JsonProperty("VPN_NAME")
    private String vpnName;

    @JsonProperty("VPN_TYPE")
    private String vpnType;

    @JsonProperty("SRC_NODE_ID")
    private String srcNodeId;

    @JsonProperty("SRC_NODE_NAME")
    private String srcNodeName;

    @JsonProperty("SRC_NODE_TYPE")
    private String srcNodeType;

    @JsonProperty("DST_NODE_ID")
    private String dstNodeId;

    @JsonProperty("DST_NODE_NAME")
    private String dstNodeName;

    @JsonProperty("DST_NODE_TYPE")
    private String dstNodeType;

    /**
     * The boxed Doubles stay null when no sample supplies a value, so null means no data rather
     * than zero.
     */
    @JsonProperty("MAX_DELAY")
    private Double maxDelay;

    @JsonProperty("SD_TRAFFIC_RATE")
    private Double sdTrafficRate;

    @JsonProperty("DS_TRAFFIC_RATE")
    private Double dsTrafficRate;

    @JsonProperty("MAX_PKT_LOSS_RATE")
    private double maxPktLossRate;

    @JsonProperty("DELAY_OVER_THRESHOLD_NUM")
    private int delayOverThresholdNum;

    @JsonProperty("PKT_LOSS_RATE_OVER_THRESHOLD_NUM")
    private int pktLossRateOverThresholdNum;

    @JsonProperty("STATUS")
    private int status;

    /**
     * static method
     *
     * @param datas datas
     * @return linkData
     */
    static LinkData calc(List<MonitorData> datas) {
        // The list must be non-empty, because fillInv reads element 0. The three calculations
        // after fillInv each set separate fields, so their order does not matter.
        LinkData linkData = new LinkData();
        fillInv(datas, linkData);
        calcTrafficRate(datas, linkData);
        calcMaxDelay(datas, linkData);
        calcOverThreshold(datas, linkData);
        return linkData;
    }

    Map<String, Object> toMap() {
        Map<String, Object> rst = Maps.newHashMapWithExpectedSize(LINK_COLS_SIZE);
        // A new UUID is drawn on every call, so two calls on the same link give different row ids.
        rst.put("row_id", UUID.randomUUID().toString());
        rst.putAll(Utils.toMap(this));
        return rst;
    }

    private static void fillInv(List<MonitorData> datas, LinkData linkData) {
        // the rawData with DS direction is reverse.
        MonitorData first = datas.get(0);
        // A null or DS direction takes the else branch. For example, a first sample that is DS
        // with src B and dst A gives a link with src A and dst B.
        if (first.getSrcDst() == MonitorData.EnumSrcDst.SD) {
            linkData.srcNodeId = first.getSrcNodeId();
            linkData.srcNodeName = first.getSrcNodeName();
            linkData.srcNodeType = first.getSrcNodeType();
            linkData.dstNodeId = first.getDstNodeId();
            linkData.dstNodeName = first.getDstNodeName();
            linkData.dstNodeType = first.getDstNodeType();
        } else {
            linkData.srcNodeId = first.getDstNodeId();
            linkData.srcNodeName = first.getDstNodeName();
            linkData.srcNodeType = first.getDstNodeType();
            linkData.dstNodeId = first.getSrcNodeId();
            linkData.dstNodeName = first.getSrcNodeName();
            linkData.dstNodeType = first.getSrcNodeType();
        }
        linkData.timeId = first.getTimeId();
        linkData.vpnName = first.getPwe3ServiceName();
        // Defaults to "L2VPN" when the sample carries no VPN type.
        linkData.vpnType = Optional.ofNullable(first.getVpnType()).orElse("L2VPN");
        linkData.vpnId = first.getVpnId();
        // For example, VPN id v1 with nodes A to B gives "v1_A_B".
        linkData.id = String.format(Locale.ENGLISH, "%s_%s_%s", first.getVpnId(), linkData.getSrcNodeId(),
                linkData.getDstNodeId());
        linkData.name = String.format(Locale.ENGLISH, "%s_%s_%s", first.getPwe3ServiceName(), linkData.getSrcNodeName(),
                linkData.getDstNodeName());
    }

    private static void calcOverThreshold(List<MonitorData> datas, LinkData linkData) {
        // EnumSrvStatus.getStatus folds the statuses of all samples into one link status.
        linkData.status = EnumSrvStatus.getStatus(datas.stream().mapToInt(MonitorData::getStatus));
        // bit 4: delay over threshold; bits 1 and 2: packet loss rate over threshold
        linkData.delayOverThresholdNum = datas.stream()
                .mapToInt(data -> (data.getIndiSta() & 4) != 0 ? 1 : 0).sum();
        // A sample counts once when either low flag is set. For example, indiSta 6 adds 1 to both
        // counts, 1 adds only to packet loss, and 4 adds only to delay.
        linkData.pktLossRateOverThresholdNum = datas.stream()
                .mapToInt(data -> (data.getIndiSta() & 1) == 0
                        && (data.getIndiSta() & 2) == 0 ? 0 : 1)
                .sum();
    }

    private static void calcTrafficRate(List<MonitorData> datas, LinkData linkData) {
        // Sums the per-sample rates of SD samples and skips null rates. For example, SD rates 10,
        // null and 20 give 30, and with no usable SD sample the field stays null.
        DoubleSummaryStatistics sdTrafficRateSta = datas.stream()
                .filter(data -> data.getSrcDst() == MonitorData.EnumSrcDst.SD)
                .filter(data -> data.getMaxTrafficRateL1() != null)
                .mapToDouble(MonitorData::getMaxTrafficRateL1).summaryStatistics();
        if (sdTrafficRateSta.getCount() > 0) {
            linkData.sdTrafficRate = sdTrafficRateSta.getSum();
        }
        // Does the same for DS samples, giving the rate in the reverse direction.
        DoubleSummaryStatistics dsTrafficRateSta = datas.stream()
                .filter(data -> data.getSrcDst() == MonitorData.EnumSrcDst.DS)
                .filter(data -> data.getMaxTrafficRateL1() != null)
                .mapToDouble(MonitorData::getMaxTrafficRateL1).summaryStatistics();
        if (dsTrafficRateSta.getCount() > 0) {
            linkData.dsTrafficRate = dsTrafficRateSta.getSum();
        }
    }

    private static void calcMaxDelay(List<MonitorData> monitorDatas, LinkData linkData) {
        // Takes the maximum over both directions and skips nulls, so delays 3.5, null and 7.0 give
        // 7.0.
        DoubleSummaryStatistics summaryStatistics = monitorDatas.stream()
                .filter(data -> data.getMaxDelay() != null)
                .mapToDouble(MonitorData::getMaxDelay)
                .summaryStatistics();

        if (summaryStatistics.getCount() > 0) {
            linkData.maxDelay = summaryStatistics.getMax();
        }
    }
}
