/*
 * Holds three per-packet delay figures: the largest delay, the summed delay and the number of
 * packets counted. They are set through the constructor and can be overwritten by setters, with no
 * checks on sign or consistency.
 */
package com.huawei.sqm.plugin.executor.perf;

/**
 * 单包的最大报文时延,总时延,单包数量
 */
public class DelayPerPacketModel {
    private long maxDelayPerPacket;

    private long totalDelayPerPacket;

    private long pktCountDelayPerPacket;


    public long getMaxDelayPerPacket() {
        return maxDelayPerPacket;
    }

    public long getTotalDelayPerPacket() {
        return totalDelayPerPacket;
    }

    public long getPktCountDelayPerPacket() {
        return pktCountDelayPerPacket;
    }

    public void setMaxDelayPerPacket(long maxDelayPerPacket) {
        this.maxDelayPerPacket = maxDelayPerPacket;
    }

    public void setTotalDelayPerPacket(long totalDelayPerPacket) {
        this.totalDelayPerPacket = totalDelayPerPacket;
    }

    public void setPktCountDelayPerPacket(long pktCountDelayPerPacket) {
        this.pktCountDelayPerPacket = pktCountDelayPerPacket;
    }

    /**
     * The arguments run in the order max, total, count. All three are plain longs, so swapping two
     * of them still compiles.
     */
    public DelayPerPacketModel(long maxDelayPerPacket, long totalDelayPerPacket, long pktCountDelayPerPacket) {
        this.maxDelayPerPacket = maxDelayPerPacket;
        this.totalDelayPerPacket = totalDelayPerPacket;
        this.pktCountDelayPerPacket = pktCountDelayPerPacket;
    }
}
