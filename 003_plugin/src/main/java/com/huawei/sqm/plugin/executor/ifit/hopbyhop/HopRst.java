package com.huawei.sqm.plugin.executor.ifit.hopbyhop;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.sqm.plugin.executor.perf.EnumAddressFamily;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.UUID;

/**
 * 逐跳测量结果
 */
@Data
@Accessors(chain = true)
public class HopRst {
    /**
     * 结果id
     */
    private String id;

    /**
     * 行id
     */
    @JsonProperty("row_id")
    private String rowId = UUID.randomUUID().toString();

    /**
     * 任务时间ID
     */
    @JsonProperty("time_id")
    private long timeId;

    /**
     * 虚拟路由器id
     */
    @JsonProperty("VRF")
    private String vrf;

    /**
     * 电路id
     */
    @JsonProperty("EVPL_ID")
    private String evplId;

    /**
     * 源端节点id
     */
    @JsonProperty("SRC_NODE_ID")
    private String e2eSrcNodeId;

    /**
     * 源端接口id
     */
    @JsonProperty("SRC_IF_INDEX")
    private long e2eSrcIfIndex;

    /**
     * 宿端节点id
     */
    @JsonProperty("DST_NODE_ID")
    private String e2eDstNodeId;

    /**
     * 对端定位器地址
     */
    @JsonProperty("PEER_LOCATOR_ADDR")
    private String peerLocatorAddr;

    /**
     * VPN实例名称
     */
    @JsonProperty("VPN_NAME")
    private String vpnName;
    
    /**
     * 宿端定位器地址
     */
    @JsonProperty("DST_LOCATOR")
    private String dstLocator;
    
    /**
     * VPN ID
     */
    @JsonProperty("VPN_ID")
    private String vpnId;

    /**
     * 源端流id
     */
    private long flowId;
    /**
     * 源端IP地址
     */
    @JsonProperty("SRC_IP_ADDR")
    private String e2eSrcIp;

    /**
     * 宿端IP地址
     */
    @JsonProperty("DST_IP_ADDR")
    private String e2eDstIp;

    /**
     * 源端口号
     */
    @JsonProperty("SRC_PORT")
    private int e2eSrcPort;

    /**
     * 宿端口号
     */
    @JsonProperty("DST_PORT")
    private int e2eDstPort;

    /**
     * 源端掩码
     */
    @JsonProperty("SRC_MASK")
    private int e2eSrcMask;

    /**
     * 宿端掩码
     */
    @JsonProperty("DST_MASK")
    private int e2eDstMask;

    /**
     * 协议号
     */
    @JsonProperty("PROTOCOL")
    private int protocolId;

    /**
     * 源端网元id
     */
    private String srcNeId;

    /**
     * 源端网元名
     */
    private String srcNeName;

    /**
     * 源端网元类型
     */
    private String srcNeType;

    /**
     * 源端网元IP
     */
    private String srcNeIP;

    /**
     * 源端网元rss_uuid
     */
    private String srcNeRssUuid;

    /**
     * 源端接口索引值
     */
    private String srcIfIndex;

    /**
     * 源端接口id
     */
    private String srcIfId;

    /**
     * 源端接口名
     */
    private String srcIfName;

    /**
     * 源端接口rss_uuid
     */
    private String srcIfRssUuid;

    /**
     * 宿端网元id
     */
    private String dstNeId;

    /**
     * 宿端网元名
     */
    private String dstNeName;

    /**
     * 宿端网元类型
     */
    private String dstNeType;

    /**
     * 宿端网元IP
     */
    private String dstNeIP;

    /**
     * 宿端网元rss_uuid
     */
    private String dstNeRssUuid;

    /**
     * 宿端接口索引值
     */
    private String dstIfIndex;

    /**
     * 宿端接口id
     */
    private String dstIfId;

    /**
     * 宿端接口名
     */
    private String dstIfName;

    /**
     * 宿端接口rss_uuid
     */
    private String dstIfRssUuid;

    /**
     * 跳序号
     */
    private int hopIndex;

    /**
     * hop类型
     */
    private String type;

    /**
     * 计算方式
     */
    private String caculator;

    /**
     * 平均时延
     */
    @JsonProperty("AVG_DELAY")
    private Double avgDelay;

    /**
     * 最大时延
     */
    @JsonProperty("MAX_DELAY")
    private Double maxDelay;

    /**
     * 最大丢包数
     */
    @JsonProperty("MAX_PKT_LOSS")
    private Long maxPktLoss;

    /**
     * 平均丢包率
     */
    @JsonProperty("AVG_PKT_LOSS_RATE")
    private Double avgPktLossRate;

    /**
     * 最大丢包率
     */
    @JsonProperty("MAX_PKT_LOSS_RATE")
    private Double maxPktLossRate;

    /**
     * 平均抖动
     */
    @JsonProperty("AVG_JITTER")
    private Double avgJitter;

    /**
     * 最大抖动
     */
    @JsonProperty("MAX_JITTER")
    private Double maxJitter;

    /**
     * DSCP值
     */
    @JsonProperty("DSCP")
    private int dscp;

    /**
     * IP类型
     */
    @JsonProperty("ADDRESSFAMILY")
    private EnumAddressFamily addressfamily;

    /**
     * 中断标识
     */
    private int interrupted;

    /**
     * 是否虚拟网元
     */
    private int virtual;
}
