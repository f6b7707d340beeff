/*
 * Builds one link-level result from a list of per-instance monitoring results, and Jackson
 * serializes it under the mapped column names. calc takes the VPN and endpoint fields from the
 * first element only. It then reduces delay, loss, jitter and per-direction traffic to their
 * maxima, and finally derives the status and the over-threshold counts. merge5MinTo1Min folds a
 * second LinkRst into the first in place. It sums the counts and keeps the worst values, relying
 * on the null-tolerant max helper.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.agg;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.sqm.odae.plugin.comm.EnumSrvStatus;
import com.huawei.sqm.plugin.executor.ifit.vpn.srv6.EnumTestType;
import com.huawei.sqm.plugin.executor.inv.EnumFlowDirection;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@Accessors(chain = true)
public class LinkRst {
    private static final int LINK_COLS_SIZE = 16;

    /**
     * Each instance gets a fresh random UUID. Lombok's equals includes this field, so two
     * separately built results compare unequal unless rowId is copied.
     */
    @JsonProperty("row_id")
    private String rowId = UUID.randomUUID().toString();

    @JsonProperty("TEST_TYPE")
    private EnumTestType testType;

    @JsonProperty("time_id")
    private long timeId;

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

    @JsonProperty("MAX_DELAY")
    private Double maxDelay;

    @JsonProperty("SD_TRAFFIC_RATE")
    private Double sdTrafficRate;

    @JsonProperty("DS_TRAFFIC_RATE")
    private Double dsTrafficRate;

    @JsonProperty("MAX_PKT_LOSS_RATE")
    private Double maxPktLossRate;

    @JsonProperty("MAX_JITTER")
    private Double maxJitter;

    @JsonProperty("DELAY_OVER_THRESHOLD_NUM")
    private int delayOverThresholdNum;

    @JsonProperty("PKT_LOSS_RATE_OVER_THRESHOLD_NUM")
    private int pktLossRateOverThresholdNum;

    @JsonProperty("JITTER_OVER_THRESHOLD_NUM")
    private int jitterOverThresholdNum;

    @JsonProperty("STATUS")
    private int status;

    /**
     * Zero means no instance was abnormal; merge5MinTo1Min relies on that meaning.
     */
    private long earliestAbnormalTime;

    /**
     * The list must be non-empty, or fillInv's get(0) throws. A metric stays null when no instance
     * reports a value for it.
     */
    static LinkRst calc(List<MonitorInsRst> monitorInsRsts) {
        LinkRst linkRst = new LinkRst();
        linkRst.fillInv(monitorInsRsts);
        linkRst.calcDelay(monitorInsRsts);
        linkRst.calcPktLossRate(monitorInsRsts);
        linkRst.calcJitter(monitorInsRsts);
        linkRst.calcTrafficRate(monitorInsRsts);
        linkRst.calcOverThreshold(monitorInsRsts);
        return linkRst;
    }

    private void fillInv(List<MonitorInsRst> monitorInsRsts) {
        // Only the first instance supplies identity fields, so every instance in the list is
        // expected to belong to the same VPN link.
        MonitorInsRst first = monitorInsRsts.get(0);
        // For any direction other than SD, the record's source and destination are swapped. For
        // example, a DS record with source B and destination A yields a link from A to B.
        if (first.getDirection() == EnumFlowDirection.SD) {
            this.srcNodeId = first.getSrcNodeId();
            this.srcNodeName = first.getSrcNodeName();
            this.srcNodeType = first.getSrcNodeType();
            this.dstNodeId = first.getDstNodeId();
            this.dstNodeName = first.getDstNodeName();
            this.dstNodeType = first.getDstNodeType();
        } else {
            this.srcNodeId = first.getDstNodeId();
            this.srcNodeName = first.getDstNodeName();
            this.srcNodeType = first.getDstNodeType();
            this.dstNodeId = first.getSrcNodeId();
            this.dstNodeName = first.getSrcNodeName();
            this.dstNodeType = first.getSrcNodeType();
        }
        this.timeId = first.getTimeId();
        this.vpnName = first.getVpnName();
        this.vpnType = first.getVpnType();
        this.vpnId = first.getVpnId();
        // This reads the node fields assigned just above, so it must stay after them. For example,
        // it yields "vpn1_A_B".
        this.id = String.format(Locale.ENGLISH, "%s_%s_%s", first.getVpnId(), getSrcNodeId(), getDstNodeId());
        this.name = String.format(Locale.ENGLISH, "%s_%s_%s", first.getVpnName(), getSrcNodeName(), getDstNodeName());
        this.testType = first.getTestType();
    }

    /**
     * Null values are skipped. If every value is null, the setter is never called and maxDelay
     * stays null rather than 0.
     */
    private void calcDelay(List<MonitorInsRst> monitorInsRsts) {
        monitorInsRsts.stream()
                .filter(data -> data.getMaxDelay() != null)
                .mapToDouble(MonitorInsRst::getMaxDelay)
                .max()
                .ifPresent(this::setMaxDelay);
    }

    private void calcPktLossRate(List<MonitorInsRst> monitorInsRsts) {
        monitorInsRsts.stream()
                .filter(data -> data.getMaxPktLossRate() != null)
                .mapToDouble(MonitorInsRst::getMaxPktLossRate)
                .max()
                .ifPresent(this::setMaxPktLossRate);
    }

    private void calcJitter(List<MonitorInsRst> monitorInsRsts) {
        monitorInsRsts.stream()
                .filter(data -> data.getMaxJitter() != null)
                .mapToDouble(MonitorInsRst::getMaxJitter)
                .max()
                .ifPresent(this::setMaxJitter);
    }

    /**
     * Each direction gets its own maximum. A list with only DS records leaves sdTrafficRate null,
     * and records with any other direction feed neither field.
     */
    private void calcTrafficRate(List<MonitorInsRst> monitorInsRsts) {
        // sd traffic rate
        monitorInsRsts.stream()
                .filter(data -> data.getMaxTrafficRate() != null)
                .filter(data -> data.getDirection() == EnumFlowDirection.SD)
                .mapToDouble(MonitorInsRst::getMaxTrafficRate)
                .max()
                .ifPresent(this::setSdTrafficRate);
        // ds traffic rate
        monitorInsRsts.stream()
                .filter(data -> data.getMaxTrafficRate() != null)
                .filter(data -> data.getDirection() == EnumFlowDirection.DS)
                .mapToDouble(MonitorInsRst::getMaxTrafficRate)
                .max()
                .ifPresent(this::setDsTrafficRate);
    }

    private void calcOverThreshold(List<MonitorInsRst> monitorInsRsts) {
        // EnumSrvStatus.getStatus reduces the stream of every instance's status to the link
        // status.
        this.status = EnumSrvStatus.getStatus(monitorInsRsts.stream()
                .mapToInt(MonitorInsRst::getStatus));

        // This is the smallest timeId among instances whose status exceeds NORMAL, or 0 when there
        // are none.
        this.earliestAbnormalTime = monitorInsRsts.stream()
                .filter(monitorData -> monitorData.getStatus() > EnumSrvStatus.NORMAL.getStatus())
                .mapToLong(MonitorInsRst::getTimeId)
                .min()
                .orElse(0);

        // indicator status bits: 1 and 2 packet loss, 4 delay, 0x10 jitter
        this.delayOverThresholdNum = monitorInsRsts.stream()
                .mapToInt(data -> (data.getIndiSta() & 4) != 0 ? 1 : 0)
                .sum();
        // An instance with both loss bits set counts once, not twice. For example, indiSta values
        // 4, 3 and 0x14 give delay 2, loss 1 and jitter 1.
        this.pktLossRateOverThresholdNum = monitorInsRsts.stream()
                .mapToInt(data -> (data.getIndiSta() & 1) == 0
                        && (data.getIndiSta() & 2) == 0
                        ? 0 : 1)
                .sum();
        this.jitterOverThresholdNum = monitorInsRsts.stream()
                .mapToInt(data -> (data.getIndiSta() & 0x10) != 0 ? 1 : 0)
                .sum();
    }

    /**
     * link1Mim is changed in place, and a null link5Min leaves it untouched. Identity fields and
     * both traffic rates keep the 1-minute values. Counts are added, and status takes the larger
     * code.
     */
    static void merge5MinTo1Min(LinkRst link1Mim, LinkRst link5Min) {
        if (link5Min == null) {
            return;
        }
        link1Mim.delayOverThresholdNum = link1Mim.delayOverThresholdNum + link5Min.delayOverThresholdNum;
        link1Mim.pktLossRateOverThresholdNum = link1Mim.pktLossRateOverThresholdNum
                + link5Min.pktLossRateOverThresholdNum;
        link1Mim.jitterOverThresholdNum = link1Mim.jitterOverThresholdNum + link5Min.jitterOverThresholdNum;
        link1Mim.status = Math.max(link1Mim.status, link5Min.status);

        link1Mim.maxDelay = max(link1Mim.maxDelay, link5Min.maxDelay);
        link1Mim.maxPktLossRate = max(link1Mim.maxPktLossRate, link5Min.maxPktLossRate);
        link1Mim.maxJitter = max(link1Mim.maxJitter, link5Min.maxJitter);
        // A time of 0 means none. For example, 0 and 1200 give 1200, 1500 and 1200 give 1200, and
        // 1500 and 0 keep 1500.
        if (link1Mim.earliestAbnormalTime > 0 && link5Min.earliestAbnormalTime > 0) {
            link1Mim.earliestAbnormalTime = Math.min(link1Mim.earliestAbnormalTime, link5Min.earliestAbnormalTime);
        } else if (link5Min.earliestAbnormalTime > 0) {
            link1Mim.earliestAbnormalTime = link5Min.earliestAbnormalTime;
        }
    }

    /**
     * Null counts as absent, so max(null, 3.0) is 3.0, and two nulls give null.
     */
    private static Double max(Double v1, Double v2) {
        if (v1 == null) {
            return v2;
        }
        if (v2 == null) {
            return v1;
        }
        return Math.max(v1, v2);
    }

}
