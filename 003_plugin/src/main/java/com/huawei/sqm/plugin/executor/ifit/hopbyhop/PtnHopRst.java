/*
 * Carries one measurement row for a flow between a source and destination network element and
 * interface, with packet loss, delay and jitter statistics, using Jackson names to match an
 * external JSON layout.
 */
package com.huawei.sqm.plugin.executor.ifit.hopbyhop;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.UUID;

/**
 * Lombok generates accessors, equals, hashCode and toString, and chained setters return this so
 * several can be called in one expression.
 */
@Data
@Accessors(chain = true)
public class PtnHopRst {

    private String id;
    /**
     * Serialized as devFlowId; being primitive, it reads 0 when absent.
     */
    @JsonProperty("devFlowId")
    private long flowId;
    private String srcNeRssUuid;
    private String srcIfRssUuid;
    private String dstNeRssUuid;
    private String dstIfRssUuid;
    private String srcNeName;
    private String dstNeName;
    private String srcIfName;
    private String dstIfName;
    @JsonProperty("row_id")
    private String rowId = UUID.randomUUID().toString();
    @JsonProperty("time_id")
    private long timeId;
    @JsonProperty("ne_id")
    private String srcNeId;
    @JsonProperty("dst_ne_id")
    private String dstNeId;
    @JsonProperty("a_interface_id")
    private String srcIfId;
    @JsonProperty("z_interface_id")
    private String dstIfId;
    @JsonProperty("IFIT_INIF_INDEX")
    private String srcIfIndex;
    @JsonProperty("IFIT_OUTIF_INDEX")
    private String dstIfIndex;

    /**
     * Metrics are boxed, so missing values stay null rather than 0.
     */
    @JsonProperty("SUM_PKT_LOSS")
    private Long sumPktLoss;
    @JsonProperty("AVG_PKT_LOSS")
    private Long avgPktLoss;
    @JsonProperty("MAX_PKT_LOSS")
    private Long maxPktLoss;
    @JsonProperty("AVG_PKT_LOSS_RATE")
    private Double avgPktLossRate;
    @JsonProperty("MAX_PKT_LOSS_RATE")
    private Double maxPktLossRate;
    @JsonProperty("AVG_DELAY")
    private Double avgDelay;
    @JsonProperty("MAX_DELAY")
    private Double maxDelay;
    @JsonProperty("AVG_DELAY_JITTER")
    private Double avgJitter;
    @JsonProperty("MAX_DELAY_JITTER")
    private Double maxJitter;
}
