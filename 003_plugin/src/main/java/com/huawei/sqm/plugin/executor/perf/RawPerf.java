/*
 * Holds one raw traffic sample for an interface of a network element: device, interface and VRF
 * identifiers, direction, CE/PE position, packet and byte counters, and two timestamps, one
 * reported by the device in nanoseconds and one taken when the report is received. Callers fill it
 * through the setters and read it through the getters. No method checks or derives values, and
 * isDelayValid returns a constant.
 */
package com.huawei.sqm.plugin.executor.perf;

import lombok.Data;

/**
 * Lombok skips the accessors already written below and still generates equals, hashCode and
 * toString over every instance field, so two samples holding the same values compare equal.
 */
@Data
public class RawPerf {

    /**
     * As a static field it is left out of the generated equals, hashCode and toString.
     */
    private static final long serialVersionUID = 2666070618376062332L;
    /**
     * The reference fields neId, vrf, direction and position stay null until set. The long and
     * boolean fields default to 0 and false, so an unset counter reads the same as a real zero
     * count.
     */
    private String neId;
    private long ifIndex;
    private String vrf;
    private EnumDirection direction;
    
    /**
     * nce收取上报设备时间的时间戳
     */
    private long nceTime;
    /**
     * 设备上报时间（纳秒）
     */
    private long devTimeNS;
    /**
     * 流量数据包个数
     */
    private long pktCount;
    /**
     * 流量数据包字节数
     */
    private long packetBytes;
    /**
     * CE/PE
     */
    private EnumPosition position;
    /**
     * 链路带宽字段
     */
    private boolean transitx;
    /**
     * 子接口ID
     */
    private long subIfIndex;

    /**
     * Returns true for every record, whatever its field values, so a caller filtering on it keeps
     * all samples.
     */
    public boolean isDelayValid() {
        return true;
    }

    public String getNeId() {
        return neId;
    }

    public long getIfIndex() {
        return ifIndex;
    }

    public String getVrf() {
        return vrf;
    }

    public EnumDirection getDirection() {
        return direction;
    }

    public long getNceTime() {
        return nceTime;
    }

    public long getDevTimeNS() {
        return devTimeNS;
    }

    public long getPktCount() {
        return pktCount;
    }

    public long getPacketBytes() {
        return packetBytes;
    }

    public EnumPosition getPosition() {
        return position;
    }

    public boolean isTransitx() {
        return transitx;
    }

    public long getSubIfIndex() {
        return subIfIndex;
    }

    public void setNeId(String neId) {
        this.neId = neId;
    }

    public void setIfIndex(long ifIndex) {
        this.ifIndex = ifIndex;
    }

    public void setVrf(String vrf) {
        this.vrf = vrf;
    }

    public void setDirection(EnumDirection direction) {
        this.direction = direction;
    }

    public void setNceTime(long nceTime) {
        this.nceTime = nceTime;
    }

    public void setDevTimeNS(long devTimeNS) {
        this.devTimeNS = devTimeNS;
    }

    public void setPktCount(long pktCount) {
        this.pktCount = pktCount;
    }

    public void setPacketBytes(long packetBytes) {
        this.packetBytes = packetBytes;
    }

    public void setPosition(EnumPosition position) {
        this.position = position;
    }

    public void setTransitx(boolean transitx) {
        this.transitx = transitx;
    }

    public void setSubIfIndex(long subIfIndex) {
        this.subIfIndex = subIfIndex;
    }

}
