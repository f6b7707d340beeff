/*
 * Holds one monitoring-instance result row for a VPN test: source and destination network elements
 * plus the maximum delay, traffic rate, packet loss rate and jitter, mapped to upper-case JSON
 * keys. Lombok generates chained accessors. The direction and link key come from comparing the two
 * node names, so A→B and B→A share one key.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.agg;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.sqm.odae.plugin.comm.Utils;
import com.huawei.sqm.plugin.executor.ifit.vpn.srv6.EnumTestType;
import com.huawei.sqm.plugin.executor.inv.EnumFlowDirection;

import lombok.Data;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;

@Data
@Accessors(chain = true)
public class MonitorInsRst {

    @JsonProperty("TEST_TYPE")
    private EnumTestType testType;

    @JsonProperty("time_id")
    private long timeId;

    //VPN名称
    @JsonProperty("VPN_NAME")
    private String vpnName;
    //VPN ID
    @JsonProperty("VPN_ID")
    private String vpnId;
    //VPN种类
    @JsonProperty("VPN_TYPE")
    private String vpnType;

    //源网元ID
    @JsonProperty("SRC_NODE_ID")
    private String srcNodeId;

    //源网元名称
    @JsonProperty("SRC_NODE_NAME")
    private String srcNodeName;

    //源网元类型
    @JsonProperty("SRC_NODE_TYPE")
    private String srcNodeType;

    //目的网元ID
    @JsonProperty("DST_NODE_ID")
    private String dstNodeId;

    //目的网元名称
    @JsonProperty("DST_NODE_NAME")
    private String dstNodeName;

    //目的网元类型
    @JsonProperty("DST_NODE_TYPE")
    private String dstNodeType;

    @JsonProperty("MAX_DELAY")
    private Double maxDelay;                     // 最大链路时延

    @JsonProperty("MAX_TRAFFIC_RATE")
    private Double maxTrafficRate;              // 最大流量速率

    @JsonProperty("MAX_PKT_LOSS_RATE")
    private Double maxPktLossRate;              // 最大丢包率

    @JsonProperty("MAX_JITTER")
    private Double maxJitter;                   // 最大抖动

    @JsonProperty("STATUS")
    private int status;             // 状态

    private int indiSta;                // 整个搜索时间段内的状态值

    /**
     * 获取链路Key，按源、目的网元名称排序后的JSON数组
     * @return 链路Key
     */
    public String getLinkKey() {
        // Puts the two names in ascending order so both directions give one key: source "B",
        // destination "A" gives DS and the array ["A","B"], and source "A", destination "B" gives
        // SD and the same array.
        String[] nes = this.getDirection() == EnumFlowDirection.SD ?
                new String[] {this.srcNodeName, this.dstNodeName} :
                new String[] {this.dstNodeName, this.srcNodeName};

        return Utils.toJson(nes);
    }

    public EnumFlowDirection getDirection() {
        // StringUtils.compare treats null as smaller than any string, so a null source name gives
        // SD; equal names also give SD.
        if (StringUtils.compare(this.srcNodeName, this.dstNodeName) > 0) {
            return EnumFlowDirection.DS;
        } else {
            return EnumFlowDirection.SD;
        }
    }
}
