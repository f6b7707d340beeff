/*
 * Holds one time slot's quality metrics for a single VLL service carried over PWE3, read from and
 * written to JSON through the Jackson property names on each field. Each metric comes as an
 * end-to-end value and a downstream (DS) value. Lombok generates the accessors, equals, hashCode
 * and toString from the fields. toMap then turns the object into a row map, adding a freshly
 * generated row identifier. The boxed metric fields can hold null when a value is absent, while
 * the primitive counters default to zero.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Maps;
import com.huawei.sqm.odae.plugin.comm.Utils;

import lombok.Data;
import lombok.ToString;

import java.util.Map;
import java.util.UUID;

/**
 * Pwe3数据
 **/
@Data
@ToString
public class Pwe3ServiceData {
    /**
     * Only a sizing hint for the row map built in toMap, not a limit. Guava sizes the map so this
     * many entries fit without resizing. Any further entries returned by Utils.toMap still go in,
     * and the map simply grows.
     */
    private static final int VPN_COLS_SIZE = 16;
    /**
     * 时间
     */
    @JsonProperty(value = "time_id")
    private long timeId;

    /**
     * VLL服务名称
     */
    @JsonProperty("SERVICE_NAME")
    private String pwe3ServiceName;

    /**
     * 一级区域
     */
    private String area1;

    /**
     * 二级区域
     */
    private String area2;

    /**
     * 三级区域
     */
    private String area3;

    /**
     * VLL的状态
     */
    @JsonProperty(value = "STATUS")
    private int status;

    /**
     * 设备个数
     */
    @JsonProperty(value = "NE_SIZE")
    private int neSize;

    /**
     * 连接个数
     */
    @JsonProperty(value = "LINK_SIZE")
    private int linkSize;

    /**
     * vpn id
     */
    private String id;

    /**
     * 丢包
     * 端到端的总的丢包数量
     */
    @JsonProperty(value = "SUM_PKT_LOSS")
    private Long pkgLostNum;

    /**
     * 丢包率
     * 端到端的平均丢包率
     */
    @JsonProperty(value = "AVG_PKT_LOSS_RATE")
    private Double avgPkgLostRate;

    /**
     * 丢包率
     * 端到端的最大丢包率
     */
    @JsonProperty(value = "MAX_PKT_LOSS_RATE")
    private Double maxPkgLostRate;

    /**
     * 单向时延
     * 端到端的平均的延时
     */
    @JsonProperty(value = "AVG_DELAY")
    private Double avgSingleDelay;

    /**
     * 单向时延
     * 端到端的最大的延时
     */
    @JsonProperty(value = "MAX_DELAY")
    private Double maxSingleDelay;

    /**
     * 时延抖动
     * 端到端的平均的抖动
     */
    @JsonProperty(value = "AVG_DELAY_JITTER")
    private Double avgJitter;

    /**
     * 时延抖动
     * 端到端的最大的抖动
     */
    @JsonProperty(value = "MAX_DELAY_JITTER")
    private Double maxJitter;

    /**
     * 流量指标
     * 端到端的平均的L1流量速率
     */
    @JsonProperty(value = "AVG_TRAFFIC_RATE_L1")
    private Double avgL1Speed;

    /**
     * 流量指标
     * 端到端的最大的L1流量速率
     */
    @JsonProperty(value = "MAX_TRAFFIC_RATE_L1")
    private Double maxL1Speed;

    /**
     * 流量指标
     * 端到端的平均的流量速率
     */
    @JsonProperty(value = "AVG_TRAFFIC_RATE")
    private Double avgL2Speed;

    /**
     * 流量指标
     * 端到端的最大的流量速率
     */
    @JsonProperty(value = "MAX_TRAFFIC_RATE")
    private Double maxL2Speed;

    /**
     * 服务质量差的个数
     */
    @JsonProperty(value = "POOR_QUALITY_SIZE")
    private long poorQualitySize;

    /**
     * 服务中断的个数
     */
    @JsonProperty(value = "SHUT_DOWN_SIZE")
    private long shutDownSize;

    /**
     * 超阈值的个数
     */
    @JsonProperty(value = "OVER_THRESHOLD_NUM")
    private int overThresholdNum;

    /**
     * 丢包
     * 下行的总的丢包数量
     */
    @JsonProperty(value = "DS_SUM_PKT_LOSS")
    private Long dsPkgLostNum;

    /**
     * 丢包率
     * 下行的平均丢包率
     */
    @JsonProperty(value = "DS_AVG_PKT_LOSS_RATE")
    private Double dsAvgPkgLostRate;

    /**
     * 丢包率
     * 下行的最大丢包率
     */
    @JsonProperty(value = "DS_MAX_PKT_LOSS_RATE")
    private Double dsMaxPkgLostRate;

    /**
     * 单向时延
     * 下行的平均的延时
     */
    @JsonProperty(value = "DS_AVG_DELAY")
    private Double dsAvgSingleDelay;

    /**
     * 单向时延
     * 下行的最大的延时
     */
    @JsonProperty(value = "DS_MAX_DELAY")
    private Double dsMaxSingleDelay;

    /**
     * 时延抖动
     * 下行的平均的抖动
     */
    @JsonProperty(value = "DS_AVG_DELAY_JITTER")
    private Double dsAvgJitter;

    /**
     * 时延抖动
     * 下行的最大的抖动
     */
    @JsonProperty(value = "DS_MAX_DELAY_JITTER")
    private Double dsMaxJitter;

    /**
     * 流量指标
     * 下行的平均的L1流量速率
     */
    @JsonProperty(value = "DS_AVG_TRAFFIC_RATE_L1")
    private Double dsAvgL1Speed;

    /**
     * 流量指标
     * 下行的最大的L1流量速率
     */
    @JsonProperty(value = "DS_MAX_TRAFFIC_RATE_L1")
    private Double dsMaxL1Speed;

    /**
     * 流量指标
     * 下行的平均的流量速率
     */
    @JsonProperty(value = "DS_AVG_TRAFFIC_RATE")
    private Double dsAvgL2Speed;

    /**
     * 流量指标
     * 下行的最大的流量速率
     */
    @JsonProperty(value = "DS_MAX_TRAFFIC_RATE")
    private Double dsMaxL2Speed;

    /**
     * 转换为行数据，附带随机生成的行ID。
     *
     * @return 行
     */
    public Map<String, Object> toMap() {
        // The map is a new mutable HashMap on each call, so callers may add or remove columns
        // without touching this object.
        final Map<String, Object> rst = Maps.newHashMapWithExpectedSize(VPN_COLS_SIZE);
        // A new random UUID is drawn on every call, so calling toMap twice on the same object
        // gives two different row_id values. The field-derived entries stay the same.
        rst.put("row_id", UUID.randomUUID().toString());
        // putAll runs after row_id is inserted. If the map from Utils.toMap also contains a
        // "row_id" key, that entry replaces the generated identifier.
        rst.putAll(Utils.toMap(this));
        // The result holds the generated row_id plus whatever keys and values Utils.toMap derives
        // from this object's current field values at the time of the call.
        return rst;
    }
}
