/*
 * Maps one iFit StructuredRecord into a RawIfit, which extends RawPerf with iFit error, TTL, delay
 * and tunnel fields. The from factory picks head-side or hop-side counters by direction and then
 * fills the shared fields. isDelayValid later judges the delay data from the stored error bits.
 */
package com.huawei.sqm.plugin.executor.ifit;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.executor.perf.EnumDirection;
import com.huawei.sqm.plugin.executor.perf.RawPerf;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 原始iFit指标对象类
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class RawIfit extends RawPerf {
    private static final long serialVersionUID = 7547343568705188776L;

    /**
     * Error bit field. It holds errorInfo for head records and hopErrorInfo for all others, and
     * isDelayValid reads it.
     */
    private int errorInfo;
    private int ttl;
    private Long maximumDelay;
    private Long minimumDelay;
    private Long totalDelay;
    private Long totalCount;

    /**
     * vpwsInstanceId, cfgId and interfaceId are not filled by from and stay null until set through
     * their setters.
     */
    private Long vpwsInstanceId;

    private Integer cfgId;
    private String interfaceId;
    private String tunnelIfIndexList;
    private Integer measureMode;

    public static RawIfit from(StructuredRecord record) {
        RawIfit ifit = new RawIfit();
        // Head records carry their own packet, byte and error fields plus the VPN name. Other
        // records use the hop-prefixed fields and leave vrf unset.
        if (EnumDirection.isHead(record)) {
            ifit.setPktCount(record.getLong("packetCount"));
            ifit.setErrorInfo(record.getInt("errorInfo"));
            ifit.setPacketBytes(record.getLong("byteCount"));
            ifit.setVrf(record.getString("vpnName"));
        } else {
            ifit.setPktCount(record.getLong("hopPacketCount"));
            ifit.setErrorInfo(record.getInt("hopErrorInfo"));
            ifit.setPacketBytes(record.getLong("hopByteCount"));
        }
        // Combines seconds and nanoseconds into one nanosecond timestamp; for example, 2 s and 500
        // ns give 2,000,000,500.
        ifit.setDevTimeNS(record.getLong("timestampSecond") * 1000000000L
            + record.getLong("timestampNanosecond"));
        ifit.setNceTime(record.getLong("kafkaTime"));
        ifit.setNeId(record.getString("resId"));
        ifit.setDirection(EnumDirection.getDirection(record));
        ifit.setIfIndex(record.getLong("ifIndex"));
        ifit.setTtl(record.getInt("ttl"));
        ifit.setMaximumDelay(record.getLong("maximumDelay"));
        ifit.setMinimumDelay(record.getLong("minimumDelay"));
        ifit.setTotalDelay(record.getLong("totalDelay"));
        ifit.setTotalCount(record.getLong("totalCount"));
        ifit.setTunnelIfIndexList(record.getString("tnlifindex"));
        ifit.setMeasureMode(record.getInt("measureMode"));
        ifit.setTransitx(EnumDirection.isTransitx(record));
        return ifit;
    }

    @Override
    public boolean isDelayValid() {
        // Delay counts as valid only when both the delayValid and syc1588 checks pass on the same
        // error bits.
        return ErrorInfoUtils.delayValid(getErrorInfo()) && ErrorInfoUtils.syc1588(getErrorInfo());
    }
}
