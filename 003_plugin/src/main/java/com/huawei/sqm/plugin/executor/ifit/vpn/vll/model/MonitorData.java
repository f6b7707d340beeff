/*
 * Holds one monitoring record for a service path between a source and a destination node, with
 * each field bound to a record column name through Jackson annotations. convert builds an instance
 * from a StructuredRecord. getSrcDst and getKey order the two node names, so a path measured in
 * either direction yields the same key.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.odae.plugin.comm.Utils;

import lombok.Data;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;

/**
 * Lombok generates accessors, equals, hashCode and toString; chain = true makes each setter return
 * this, so setters can be chained.
 */
@Data
@Accessors(chain = true)
public class MonitorData {

    @JsonProperty("time_id")
    private long timeId;

    @JsonProperty("VPN_NAME")
    private String vpnName;

    @JsonProperty("SERVICE_NAME")
    private String pwe3ServiceName;

    @JsonProperty("VPN_ID")
    private String vpnId;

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

    @JsonProperty("AVG_DELAY")
    private Double avgDelay;

    @JsonProperty("MAX_DELAY")
    private Double maxDelay;

    @JsonProperty("MAX_TRAFFIC_RATE")
    private Double maxTrafficRate;

    @JsonProperty("AVG_TRAFFIC_RATE")
    private Double avgTrafficRate;

    @JsonProperty("SUM_PKT_LOSS")
    private Long sumPktLoss;

    @JsonProperty("MAX_PKT_LOSS_RATE")
    private Double maxPktLossRate;

    @JsonProperty("AVG_PKT_LOSS_RATE")
    private Double avgPktLossRate;

    @JsonProperty("STATUS")
    private int status;

    private int indiSta;

    @JsonProperty("DELAY_OVER_THRESHOLD_NUM")
    private long delayOverThresholdNum;

    @JsonProperty("PKT_LOSS_RATE_OVER_THRESHOLD_NUM")
    private long pkgLossRateOverThresholdNum;

    @JsonProperty("srcAccessArea1")
    private String srcAccessArea1;

    @JsonProperty("srcAccessArea2")
    private String srcAccessArea2;

    @JsonProperty("srcAccessArea3")
    private String srcAccessArea3;

    @JsonProperty("dstAccessArea1")
    private String dstAccessArea1;

    @JsonProperty("dstAccessArea2")
    private String dstAccessArea2;

    @JsonProperty("dstAccessArea3")
    private String dstAccessArea3;

    @JsonProperty("PWE3_ID")
    private String pwe3Id;

    @JsonProperty("domainType")
    private String domainType;

    @JsonProperty("HOPBYHOP_IS_ON")
    private String hopByHopOn;

    @JsonProperty("DELAY_PER_PACKET_IS_ON")
    private String delayPerPacketOn;

    @JsonProperty("PKT_COUNT_DELAY_PER_PACKET")
    private long pkgCountDelayPerPacket;

    @JsonProperty("AVG_DELAY_JITTER")
    private Double avgDelayJitter;

    @JsonProperty("MAX_DELAY_JITTER")
    private Double maxDelayJitter;

    @JsonProperty("AVG_TRAFFIC_RATE_L1")
    private Double avgTrafficRateL1;

    @JsonProperty("MAX_TRAFFIC_RATE_L1")
    private Double maxTrafficRateL1;

    public static MonitorData convert(StructuredRecord record) {
        // All mapping from record columns to fields is delegated to the shared utility, driven by
        // the @JsonProperty names above.
        return Utils.fromStructuredRecord(record, MonitorData.class);
    }

    // 是否反转
    public EnumSrcDst getSrcDst() {
        // StringUtils.compare is null-safe and treats null as smaller, so a null source with a
        // named destination gives SD; for source "B" and destination "A" the result is positive
        // and DS is returned, while equal names give SD.
        if (StringUtils.compare(srcNodeName, dstNodeName) > 0) {
            return EnumSrcDst.DS;
        }
        return EnumSrcDst.SD;
    }

    public String getKey() {
        // Always puts the lexically smaller name first: source "B" and destination "A" produce
        // ["A","B"], the same array as source "A" and destination "B".
        String[] nes = (getSrcDst() == EnumSrcDst.SD) ?
            new String[] {srcNodeName, dstNodeName}
            : new String[] {dstNodeName, srcNodeName};
        return Utils.toJson(nes);
    }

    /**
     * SD means the names are already in order; DS means they are swapped.
     */
    public enum EnumSrcDst {
        SD, DS,
    }
}
