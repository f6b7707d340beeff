package com.huawei.sqm.plugin;

import java.io.Serializable;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * 配置信息类
 */
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
public class DriverContext implements Serializable {
    /**
     * The serialisation id is fixed, so Java serialisation accepts streams from builds that share
     * this value. Change it when the fields change in ways that old streams can't fill.
     * Serialisation also needs every value in kafkaConfig and the other fields to be serialisable
     * itself.
     */
    private static final long serialVersionUID = 1732639396427903309L;

    /**
     * 应用名称
     */
    private String applicationName;

    /**
     * 计算周期（毫秒）
     */
    private int calcPeriodMs;

    /**
     * Hadoop conf
     */
    private Map<String, String> hadoopConf;

    /**
     * Kafka conf
     */
    private Map<String, Object> kafkaConfig;

    /**
     * 时间ID
     */
    private long timeId;

    /**
     * Flows per partition
     */
    private int flowsPerPartition;

    /**
     * TINYF_INV_MOBILECARRIER_SRV6_MONITOR 分区数
     */
    private int srv6MonitorPartitionNumber;

    /**
     * 阈值规则库 分区数
     */
    private int thresholdPartitionNumber;

    /**
     * NE库存表 分区数
     */
    private int nePartitionNumber;

    /**
     * interface 库存表 分区数
     */
    private int ifPartitionNumber;

    /**
     * link 库存表 分区数
     */
    private int linkPartitionNumber;

    /**
     * wire less 库存表 分区数
     */
    private int wireLessPartitionNumber;

    /**
     * region 库存表 分区数
     */
    private int regionPartitionNumber;

    /**
     * gtp流 告警阈值库
     * TINYF_ROUND_GTPFLOW_PKTLOSS_THRESHOLD 分区数
     */
    private int gtpPktLossThresholdPartitionNumber;

    /**
     * ESQM触发的IFIT资源库存表 分区数
     */
    private int ifitInsTriggerByEsqmPartitionNumber;

    /**
     * static flow 库存表 分区数
     */
    private int staticFlowPartitionNumber;

    /**
     * srv6 tunnel 隧道库存表 分区数
     */
    private int srtpTunnelPartitionNumber;

    /**
     * BS侧 static flow 库存表 分区数
     */
    private int bsStaticFlowPartitionNumber;

    /**
     * vrf 资源库存表 分区数
     */
    private int vrfPartitionNumber;

    /**
     * srv6 tunnel path信息表 分区数
     */
    private int srtpTunnelPathPartitionNumber;

    /**
     * srv6 tunnel hop信息表 分区数
     */
    private int srtpTunnelHopPartitionNumber;

    /**
     * mpls tunnel hop信息表 分区数
     */
    private int mplsTunnelHopPartitionNumber;

    /**
     * flexe Channel信息表 分区数
     */
    private int flexEChannelPartitionNumber;

    /**
     * VLL monitor 库存表 分区数
     */
    private int vllMonitorPartitionNumber;

    /**
     * 环境信息
     */
    private EnumEnv env;

    /**
     * 事件参数
     */
    private String eventParams;

    /**
     * 首包最大值校验开关
     */
    private boolean firstPktMaxCheck;

    /**
     * 原始数据转储开关
     */
    private boolean rawDataDumpOn;

    /**
     * PTN数据去重开关
     */
    private boolean ptnDataDistinctOn;

    /**
     * 是否为SUPER_IPRAN或SUPER_PTN环境
     */
    public boolean isSuper() {
        // True only for SUPER_IPRAN or SUPER_PTN. It compares enum references with ==, so a null
        // env returns false rather than throwing. Lombok makes getters, equals, hashCode and
        // toString only from fields, so this method adds nothing to them.
        return env == EnumEnv.SUPER_IPRAN || env == EnumEnv.SUPER_PTN;
    }
}
