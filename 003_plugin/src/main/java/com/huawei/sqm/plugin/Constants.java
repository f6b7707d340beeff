/*
 * Gathers the plugin's fixed values as static constants: partition sizes, per-VPN, per-link and
 * per-flow capacity limits, unit conversion factors, Kafka topic names for one-minute flow
 * streams, and folders of inventory and threshold datasets. Nothing is computed at run time, since
 * every field is a primitive or string compile-time constant, and Java inlines such constants into
 * the classes that reference them, so changing a value means recompiling those classes. The time
 * factors agree: ONE_MIN of 60000 equals PERIOD_1MIN 60 times SECOND_TO_MS 1000, and 2500 ns
 * divided by NS_TO_US gives 2.5 microseconds. SPLIT_LIMIT of -1 is the negative limit that makes
 * String.split keep trailing empty fields, so a record ending in a separator still yields its last
 * empty column.
 */
package com.huawei.sqm.plugin;

/**
 * 常量定义
 */
public final class Constants {

    /**
     * The private constructor keeps this final class from being instantiated, because it carries
     * only static fields.
     */
    private Constants() {
    }

    /**
     * 每多少个vpn并行做一次计算
     */
    public static final int VPN_PER_PARTITION = 2000;

    /**
     * 每多少个flow并行做一次计算
     */
    public static final int FLOWS_PER_PARTITION = 8000;

    /**
     * 每个vpn最多可以挂载多少个监视器
     */
    public static final int MONITOR_PER_VPN = 10;

    /**
     * 每个vpn的链路数
     */
    public static final int LINK_PER_VPN = 10;

    /**
     * 每一条链路最多可以挂载多少监视器
     */
    public static final int MONITOR_PER_LINK = 10;

    /**
     * 时间段数量
     */
    public static final int PERIODS = 8;

    /**
     * 每条flow的数据数量
     */
    public static final int DATAS_PER_FLOW = 10;

    /**
     * 每条flow每个周期的跳数
     */
    public static final int HOPS_PER_FLOW_PER_PERIOD = 30;

    /**
     * 每条flow所有周期的跳数
     */
    public static final int HOPS_PER_FLOW_ALL_PERIOD = 100;

    /**
     * 纳秒转微秒的进率
     */
    public static final double NS_TO_US = 1000;

    /**
     * 秒转纳秒的进率
     */
    public static final long SECOND_TO_NS = 1000000000L;

    /**
     * 秒转毫秒的进率
     */
    public static final int SECOND_TO_MS = 1000;


    /**
     * 字节转比特的进率
     */
    public static final double BYTE_TO_BIT = 8;

    /**
     * 百分比
     */
    public static final double PERCENT = 100;

    /**
     * 一分钟的秒数
     */
    public static final int PERIOD_1MIN = 60;

    /**
     * sctp flow kafka topic for data source
     */
    public static final String TOPIC_SCTP_FLOW_MIN1 =
        "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_SCTPFLOW_STREAM_MIN1._DEFAULT";

    /**
     * vpnifitflow kafka topic for data source
     */
    public static final String TOPIC_VPNIFITFLOW_FROM_5G_MIN1 =
        "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_VPNIFITFLOW_STREAM_MIN1._DEFAULT";

    /**
     * gtpflow kafka topic for data source
     */
    public static final String TOPIC_GTP_FLOW_MIN1 =
        "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_GTPFLOW_STREAM_MIN1._DEFAULT";

    /**
     * GTP丢包阈值表的路径
     */
    public static final String GTP_PKTLOSS_THRESHOLD_INV_FOLDER =
        "/srv/bigdata/datasets/_DEFAULT/TINYF_ROUND_GTPFLOW_PKTLOSS_THRESHOLD/number_partition";

    /**
     * ne inventory folder
     */
    public static final String NE_INV_FOLDER =
        "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_NODE/number_partition";

    /**
     * region inventory folder
     */
    public static final String REGION_INV_FOLDER =
        "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_REGION/number_partition";

    /**
     * interface inventory folder
     */
    public static final String IF_INV_FOLDER =
        "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_INTERFACE/number_partition";

    /**
     * wire less inventory folder
     */
    public static final String WIRE_LESS_INV_FOLDER =
        "/srv/bigdata/datasets/_DEFAULT/csv_inventory_res_rncif_nodeb/default";

    /**
     * link inventory folder
     */
    public static final String LINK_INV_FOLDER =
        "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_POINT2POINTLINK/number_partition";

    /**
     * SRv6 monitor inventory folder
     */
    public static final String SRV6_MONITOR_INV_FOLDER =
        "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_SRV6_MONITOR/default";

    /**
     * 阈值规则库
     */
    public static final String THRESHOLD_INV_FOLDER =
        "/srv/bigdata/datasets/_DEFAULT/threshold_rule_anly_mobilecarrier/number";

    /**
     * ESQM触发的IFIT资源库存表
     */
    public static final String IFIT_RES_TRIGGER_BY_ESQM_FOLDER =
        "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_IFIT_RES_TRIGGER_BY_ESQM/number_partition";

    /**
     * static flow inventory folder
     */
    public static final String STATIC_FLOW_INV_FOLDER =
        "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_STATIC_FLOW_MONITOR/default";

    /**
     * 现网静态流监控集合
     */
    public static final String BS_STATIC_FLOW_INV_FOLDER =
        "/srv/bigdata/datasets/_DEFAULT/csv_inventory_res_static_flow/default";

    /**
     * srv6 tunnel inventory
     */
    public static final String SRV6_TUNNEL_DIR =
        "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_TUNNEL/number_partition";

    /**
     * vrf inventory
     */
    public static final String VRF_INV_FOLDER =
        "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_VRF/number_partition";

    /**
     * srv6 tunnel path inventory
     */
    public static final String SRV6_TUNNEL_PATH_DIR =
        "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_TUNNELPATH/number_partition";

    /**
     * srv6 tunnel hop inventory
     */
    public static final String SRV6_TUNNEL_HOP_DIR =
        "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_TUNNELHOP/number_partition";

    /**
     * mpls tunnel hop inventory
     */
    public static final String MPLS_TUNNEL_HOP_DIR =
        "/srv/bigdata/datasets/_DEFAULT/csv_inventory_res_5009/default";

    /**
     * flexE Channel inventory
     */
    public static final String FLEXE_CHANNEL_DIR =
        "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_FLEXECHANNEL/number_partition";

    /**
     * IFITFLOW HOPBYHOP kafka topic
     */
    public static final String IFIT_FLOW_HOPBYHOP_TOPIC =
            "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_IFITFLOW_STREAM._DEFAULT";

    /**
     * for invalid value
     */
    public static final long INVALID_VALUE = -1879048191L;

    /**
     * 一分钟毫秒数
     */
    public static final int ONE_MIN = 60000;

    /**
     * sctp protocol 132
     */
    public static final int SCTP_PROTOCOL = 132;

    /**
     * SPLIT_LIMIT 全分割
     */
    public static final int SPLIT_LIMIT = -1;

    /**
     * 开关打开
     */
    public static final int IS_ON = 1;

    /**
     * 开关关闭
     */
    public static final int IS_OFF = 0;

    /**
     * Lowercase PTN domain label; String.equals is case-sensitive, so a value compared with equals
     * must use this exact lowercase spelling to match.
     */
    public static final String DOMAIN_PTN = "ptn";

    /**
     * Upper-case L2VPN type label; its casing differs from DOMAIN_PTN, so with String.equals each
     * label matches only when written in its own case.
     */
    public static final String L2VPN_TYPE = "L2VPN";

    /**
     * PTN原始数据1分钟粒度目录
     */
    public static final String RAW_DATA_MIN1 =
            "/srv/bigdata/datasets/_DEFAULT/TINYF_MET_MOBILECARRIER_PTN_RAW_DATA_MIN1/time_partition/";

    /**
     * VLL monitor inventory folder
     */
    public static final String VLL_MONITOR_INV_FOLDER =
            "/srv/bigdata/datasets/_DEFAULT/TINYF_INV_MOBILECARRIER_VLL_MONITOR/default";
}
