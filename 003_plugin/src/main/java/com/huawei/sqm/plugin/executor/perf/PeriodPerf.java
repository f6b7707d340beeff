/*
 * Holds one measurement period of a flow (traffic, packet loss, delay and per-packet delay
 * aggregates) and builds it from raw head (ingress) and tail (egress) records. calcBSE2E checks
 * three cases in order: no tails, then no heads or zero head bytes, then both present. Each case
 * fills traffic and, where the data allows, loss and delay. calcHopByHop compares separate source
 * and destination record lists, while calcVPNE2E fills traffic, loss and delay without case
 * checks. Delay work goes to PeriodPerfDelayFuns, whose common-delay step does nothing once a
 * destination per-packet aggregate is set, so every builder runs the per-packet step first.
 */
package com.huawei.sqm.plugin.executor.perf;

import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.ifit.IfitFuns;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This entity Used to store the calculate result
 */
@Data
@Accessors(chain = true)
public class PeriodPerf {
    private static final Logger LOGGER = LoggerFactory.getLogger(PeriodPerf.class);

    /**
     * 时延 us
     */
    private Double delay;
    /**
     * 报文数量
     */
    private Long pktCount;
    /**
     * 丢包数量
     */
    private Long pktLossCount;
    /**
     * 流量总字节数　Bytes
     */
    private Long packetBytes;
    /**
     * 丢包率
     */
    private Double pktLossRate;
    /**
     * 抖动 us
     */
    private Double jitter;
    /**
     * 周期id
     */
    private long periodId;
    /**
     * 周期长度(秒)
     */
    private int interval;

    // Ifit 逐跳测量指标
    /**
     * 目的端单包最大时延
     */
    private Double dstMaxDelayPerPacket;
    /**
     * 目的端单包总时延
     */
    private Long dstTotalDelayPerPacket;
    /**
     * 目的端逐包延时测量总包数
     */
    private Long dstPktCountDelayPerPacket;
    /**
     * 源端逐包延时统计值
     */
    private DelayPerPacketModel srcDelayPerPacket;
    /**
     * 目的端逐包延时统计值
     */
    private DelayPerPacketModel dstDelayPerPacket;
    //宿节点是否开启了ifit逐包时延测量
    private int delayPerPktIsOn;

    /**
     * Each early return hands back a partly filled object whose unset fields stay null; only
     * periodId and interval are always set. With no tails, head traffic is reported; with heads
     * missing or carrying zero bytes, tail traffic stands in.
     */
    public static PeriodPerf calcBSE2E(Flow<? extends RawPerf> flow, long periodId) {
        PeriodPerf periodPerf = new PeriodPerf();
        periodPerf.setPeriodId(periodId);
        periodPerf.setInterval(flow.getInterval());

        if (noTail(flow, periodPerf)) {
            return periodPerf;
        }

        if (noHeadOrHeadPktIsZero(flow, periodPerf)) {
            return periodPerf;
        }

        hasHeadAndTail(flow, periodPerf);
        return periodPerf;
    }

    /**
     * Returns true after storing the head byte and packet sums as traffic, so loss and delay stay
     * null for a flow seen only at ingress.
     */
    private static boolean noTail(Flow<? extends RawPerf> flow, PeriodPerf periodPerf) {
        if (flow.getTails().isEmpty()) {
            Funs.warnLogMsgWithFlowKey(LOGGER, "no tail");
            PeriodPerf.calcTraffic(periodPerf, getHeadPacketBytes(flow), getHeadPktCount(flow));
            return true;
        }
        return false;
    }

    /**
     * Destination per-packet delay is taken from the tails before the head check, so even the
     * tail-only result can carry it.
     */
    private static boolean noHeadOrHeadPktIsZero(Flow<? extends RawPerf> flow, PeriodPerf periodPerf) {
        PeriodPerfDelayFuns.calcE2EDelayPerPacket(periodPerf, flow.getTails());

        // Head records whose byte sum is zero are treated the same as having no head records at
        // all.
        if (flow.getHeads().isEmpty() || (PeriodPerf.getHeadPacketBytes(flow) == 0)) {
            Funs.warnLogMsgWithFlowKey(LOGGER, "no head or head pkt ==0");
            PeriodPerf.calcTraffic(periodPerf, getTailPacketBytes(flow), getTailPktCount(flow));
            return true;
        }
        return false;
    }

    private static void hasHeadAndTail(Flow<? extends RawPerf> flow, PeriodPerf periodPerf) {
        PeriodPerfDelayFuns.calcE2EDelayPerPacket(periodPerf, flow.getTails());
        long srcPktCount = getHeadPktCount(flow);
        long dstPktCount = getTailPktCount(flow);
        // With no ingress packets no loss rate can be derived. If egress packets exist, only delay
        // is attempted and traffic stays null; otherwise traffic is recorded as zero bytes and
        // zero packets.
        if (srcPktCount == 0) {
            if (dstPktCount != 0) {
                PeriodPerfDelayFuns.calcCommonDelay(periodPerf, flow.getHeads(), flow.getTails());
                Funs.warnLogMsgWithFlowKey(LOGGER, "ingress = 0 and egress != 0");
            } else {
                PeriodPerf.calcTraffic(periodPerf, 0L, 0L);
            }
            return;
        }

        // Loss is ingress minus egress: 200 sent and 150 received give a count of 50 and a rate of
        // 200 minus 150, times 100, over 200, which is 25.0 percent. More received than sent
        // yields a negative count and rate.
        periodPerf.setPktLossCount(srcPktCount - dstPktCount);
        periodPerf.setPktLossRate((srcPktCount - dstPktCount) * 100D / srcPktCount);

        PeriodPerf.calcTraffic(periodPerf, getHeadPacketBytes(flow), getHeadPktCount(flow));

        PeriodPerfDelayFuns.calcCommonDelay(periodPerf, flow.getHeads(), flow.getTails());

        // The corrections are checked in this order. Zero tail bytes means all packets were lost
        // (rate 100). A rate above 100 is cleared to null. A positive loss is not trusted while
        // the head or tail set changed, so it is cleared.
        if (getTailPacketBytes(flow) == 0) {
            periodPerf.setPktLossCount(srcPktCount);
            periodPerf.setPktLossRate(100D);
        } else if (periodPerf.getPktLossRate() > 100) {
            periodPerf.setPktLossCount(null);
            periodPerf.setPktLossRate(null);
            Funs.infoLogMsgWithFlowId(LOGGER, "pktLossRate >100");
        } else if (periodPerf.getPktLossCount() != null && periodPerf.getPktLossCount() > 0) {
            // When the head set shrank, tail traffic replaces the head traffic set earlier.
            if (flow.getHeadChange() == EnumChange.LESS) {
                PeriodPerf.calcTraffic(periodPerf, getTailPacketBytes(flow), getTailPktCount(flow));
            }
            if (flow.getHeadChange() != EnumChange.NO_CHANGE || flow.getTailChange() != EnumChange.NO_CHANGE) {
                periodPerf.setPktLossCount(null);
                periodPerf.setPktLossRate(null);
                Funs.warnLogMsgWithFlowKey(LOGGER, "has pktLoss and head or tail change");
            }
        }
    }

    /**
     * Either list being empty leaves everything but periodId null. The hop-by-hop per-packet step
     * sets the destination aggregate, which makes calcCommonDelay skip its device-time delay.
     */
    public static PeriodPerf calcHopByHop(long periodId, List<RawIfit> srcs, List<RawIfit> dsts) {
        PeriodPerf periodPerf = new PeriodPerf();
        periodPerf.setPeriodId(periodId);
        if (CollectionUtils.isEmpty(srcs) || CollectionUtils.isEmpty(dsts)) {
            LOGGER.warn("calcHopByHop srcs or dsts empty");
            return periodPerf;
        }

        calcPktLoss(periodPerf, getPktCount(srcs), getPktCount(dsts));
        PeriodPerfDelayFuns.calcHopByHopDelayPerPacket(periodPerf, srcs, dsts);
        PeriodPerfDelayFuns.calcCommonDelay(periodPerf, srcs, dsts);

        return periodPerf;
    }

    /**
     * With zero source packets and zero destination packets, count, loss and rate are all zero.
     * With zero source packets but some destination packets, these fields are left untouched.
     * Otherwise, for example, 1000 source and 990 destination packets give a loss of 10 and a rate
     * of 1.0.
     */
    private static void calcPktLoss(PeriodPerf periodPerf, long srcPktCount, long dstPktCount) {
        if (srcPktCount == 0) {
            if (dstPktCount != 0) {
                Funs.warnLogMsgWithFlowKey(LOGGER, "ingress = 0 and egress != 0");
            } else {
                periodPerf.setPktCount(0L);
                periodPerf.setPktLossCount(0L);
                periodPerf.setPktLossRate(0.0D);
            }
            return;
        }
        periodPerf.setPktCount(srcPktCount);
        periodPerf.setPktLossCount(srcPktCount - dstPktCount);
        periodPerf.setPktLossRate((srcPktCount - dstPktCount) * 100D / srcPktCount);

    }

    /**
     * Sums the packet counts of all records; an empty list gives 0.
     */
    private static long getPktCount(List<? extends RawPerf> perfs) {
        return perfs.stream().mapToLong(RawPerf::getPktCount).sum();
    }

    /**
     * Traffic and loss come from the heads without the fallbacks of calcBSE2E. Per-packet delay
     * comes from the tails and is computed before the common delay, which then applies only if no
     * aggregate was produced.
     */
    public static PeriodPerf calcVPNE2E(Flow<RawIfit> flow, long periodId) {
        PeriodPerf periodPerf = new PeriodPerf();
        periodPerf.setPeriodId(periodId);
        periodPerf.setInterval(flow.getInterval());
        // 是否开启了逐包延时测量
        periodPerf.setDelayPerPktIsOn(IfitFuns.calcDelayPerPacketIsOn(flow.getHeads()));

        calcTraffic(periodPerf, getHeadPacketBytes(flow), getHeadPktCount(flow));

        calcPktLoss(periodPerf, getHeadPktCount(flow), getTailPktCount(flow));

        PeriodPerfDelayFuns.calcE2EDelayPerPacket(periodPerf, flow.getTails());

        PeriodPerfDelayFuns.calcCommonDelay(periodPerf, flow.getHeads(), flow.getTails());

        return periodPerf;
    }

    private static void calcTraffic(PeriodPerf periodPerf, long packetBytes, long pktCount) {
        periodPerf.setPacketBytes(packetBytes);
        periodPerf.setPktCount(pktCount);
    }

    private static long getHeadPacketBytes(Flow<? extends RawPerf> flow) {
        return getPacketBytes(flow.getHeads());
    }

    private static long getHeadPktCount(Flow<? extends RawPerf> flow) {
        return getPktCount(flow.getHeads());
    }

    private static long getTailPktCount(Flow<? extends RawPerf> flow) {
        return getPktCount(flow.getTails());
    }

    /**
     * Sums the byte counts of all records; an empty list gives 0.
     */
    private static long getPacketBytes(List<? extends RawPerf> perfs) {
        return perfs.stream().mapToLong(RawPerf::getPacketBytes).sum();
    }

    /**
     * hasHeadAndTail reads a zero result here as total loss.
     */
    private static long getTailPacketBytes(Flow<? extends RawPerf> flow) {
        return getPacketBytes(flow.getTails());
    }
}
