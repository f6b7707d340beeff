/*
 * Holds the string keys under which IFIT raw measurement records keep their fields: flow, period,
 * timestamps, packet and byte counters, delay statistics and addressing data. RawDataDump reads
 * record values through these keys when it turns each record into a CSV line. Each key is a public
 * static final String, so changing a value changes which record field is looked up wherever the
 * constant is used. Most keys are camelCase, but VPWS_INSTANCE_ID and CFG_ID are hyphenated and
 * TNLIFINDEX is all lower case, so key strings must be copied exactly and not derived from the
 * constant names. PERIOD and INTERVAL share the same description but are distinct keys, period and
 * interval, and RawDataDump writes them to separate columns.
 */
package com.huawei.sqm.plugin.debug;

/**
 * IFIT原始数据字段
 *
 */
public final class IfitRawDataFields {

    /**
     * 时间
     */
    public static final String TIMEID = "timeId";

    /**
     * 周期
     */
    public static final String PERIOD = "period";

    /**
     * 资源ID
     */
    public static final String RESID = "resId";

    /**
     * 流ID
     */
    public static final String FLOWID = "flowId";

    /**
     * 转发方向
     */
    public static final String DIRECTION = "direction";

    /**
     * 地址簇
     */
    public static final String ADDRESSFAMILY = "addressFamily";

    /**
     * 源IP
     */
    public static final String SOURCEIP = "sourceIp";

    /**
     * 目的IP
     */
    public static final String DESTINATIONIP = "destinationIp";

    /**
     * 源前缀
     */
    public static final String SOURCEMASK = "sourceMask";

    /**
     * 目的前缀
     */
    public static final String DESTINATIONMASK = "destinationMask";

    /**
     * 源端口
     */
    public static final String SOURCEPORT = "sourcePort";

    /**
     * 目的端口
     */
    public static final String DESTINATIONPORT = "destinationPort";

    /**
     * 协议
     */
    public static final String PROTOCOL = "protocol";

    /**
     * vpn实例名称
     */
    public static final String VPNNAME = "vpnName";

    /**
     * 入端口索引
     */
    public static final String IFINDEX = "ifIndex";

    /**
     * 周期
     */
    public static final String INTERVAL = "interval";

    /**
     * 周期id
     */
    public static final String PERIODID = "periodId";

    /**
     * 包数量
     */
    public static final String PACKETCOUNT = "packetCount";

    /**
     * 字节数
     */
    public static final String BYTECOUNT = "byteCount";

    /**
     * 跳包数量
     */
    public static final String HOPPACKETCOUNT = "hopPacketCount";

    /**
     * 跳字节数
     */
    public static final String HOPBYTECOUNT = "hopByteCount";

    /**
     * 时间戳秒位
     */
    public static final String TIMESTAMPSECOND = "timestampSecond";

    /**
     * 时间戳纳秒位
     */
    public static final String TIMESTAMPNANOSECOND = "timestampNanosecond";

    /**
     * iOAM环回方向
     */
    public static final String DIRECTIONIOAM = "directionIOAM";

    /**
     * DSCP
     */
    public static final String DSCP = "dscp";

    /**
     * vlan
     */
    public static final String VLAN = "vlan";

    /**
     * 接口名称
     */
    public static final String IFNAME = "ifName";

    /**
     * 时间间隔名称
     */
    public static final String INTERVALNAME = "intervalName";

    /**
     * 秒
     */
    public static final String SECONDS = "seconds";

    /**
     * 纳秒
     */
    public static final String NANOSECONDS = "nanoseconds";

    /**
     * TTL 生存时间
     */
    public static final String TTL = "ttl";

    /**
     * errorInfo,误码率
     */
    public static final String ERRORINFO = "errorInfo";

    /**
     * hopErrorInfo,跳误码率
     */
    public static final String HOPERRORINFO = "hopErrorInfo";

    /**
     * 测量模式
     * 0: UNKNOWN
     * 1: MEASURED_LOSS
     * 2: INFERRED_LOSS
     */
    public static final String MEASURE_MODE = "measureMode";

    /**
     * 延时,最大值
     */
    public static final String MAXIMUM_DELAY = "maximumDelay";

    /**
     * 延时,最小值
     */
    public static final String MINIMUM_DELAY = "minimumDelay";

    /**
     * 延时,总值
     */
    public static final String TOTAL_DELAY = "totalDelay";

    /**
     * 延时,个数
     */
    public static final String TOTAL_COUNT = "totalCount";

    /**
     * vpws实例id
     */
    public static final String VPWS_INSTANCE_ID = "vpws-instance-id";

    /**
     * cfg-id
     */
    public static final String CFG_ID = "cfg-id";

    /**
     * locator前缀
     */
    public static final String LOCATOR_PREFIX = "locatorPrefix";

    /**
     *隧道索引
     */
    public static final String TNLIFINDEX = "tnlifindex";

    /**
     * The private, empty constructor and the final class together stop instantiation and
     * subclassing, so the keys are only used as static constants such as IfitRawDataFields.FLOWID.
     */
    private IfitRawDataFields() {
    }
}
