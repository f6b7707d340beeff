/*
 * Aggregates a collection of per-period PeriodPerf samples into one AggPerf holding packet loss,
 * L1/L2 traffic rate, delay and jitter statistics, for either an end-to-end flow (calcE2E) or one
 * hop (calcHopByHop). Each entry point creates a fresh result and fills it through calc helpers in
 * a fixed order. Delay first tries per-packet totals and falls back to averaging per-period delays
 * only when that yields nothing usable. Jitter compares each period's delay with that of the
 * immediately preceding period, carrying the last (periodId, delay) pair between calls in a
 * caller-owned cache keyed per flow or hop. A field left null means no valid input existed for
 * that metric.
 */
package com.huawei.sqm.plugin.executor.perf;

import com.huawei.sqm.plugin.executor.ifit.hopbyhop.HopInv;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import scala.Tuple2;

@Data
public class AggPerf {

    /**
     * 每个报文在L1层额外占用的字节数
     */
    private static final int L1_BYTES_PERS_PKT = 20;

    private Double avgDelay;

    private Double maxDelay;

    /**
     * L1速率（以报文长度为基础+preamble(前导码）7字节+1字节(SFD or Start Frame Delimiter：帧开始界定符，占用一个字节)+IPG(Inter Packet Gap) 12字节）
     */
    private Double avgL1TrafficRate;

    private Double maxL1TrafficRate;

    /**
     * L2速率（以报文长度为基础）
     */
    private Double avgL2TrafficRate;

    private Double maxL2TrafficRate;

    /**
     * 总丢包数
     */
    private Long sumPktLossCount;

    /**
     * 平均丢包数
     */
    private Long avgPktLossCount;

    /**
     * 最大丢包数
     */
    private Long maxPktLossCount;

    /**
     * 丢包率
     */
    private Double avgPktLossRate;

    /**
     * 最大丢包率
     */
    private Double maxPktLossRate;

    private Double avgJitter;

    private Double maxJitter;

    /**
     * 计算时延的报文数
     */
    private Long pktCountDelayPerPacket;

    private Integer hopByHopIsOn;

    private Integer delayPerPacketIsOn;

    /**
     * Runs loss, traffic and delay first, then jitter. When any period has per-packet delay on,
     * jitter is skipped and the jitter cache for this key is left untouched.
     */
    public static <K> AggPerf calcE2E(Collection<PeriodPerf> perfs, int calcPeriod,
                                         Map<K, Tuple2<Long, Double>> jitterCache, K key) {
        AggPerf rst = new AggPerf();
        calcPktLoss(perfs, rst);
        calcTraffic(perfs, calcPeriod, rst);
        calcE2EDelay(perfs, rst);
        //只要有一个周期开启了逐包时延，就不计算抖动
        if (perfs.stream().anyMatch(perf -> perf.getDelayPerPktIsOn() == 1)) {
            return rst;
        }
        calcJitterAndUpdateCache(jitterCache, key, perfs);
        calcJitter(perfs, rst);
        return rst;
    }

    /**
     * Only periods passing pktLossValid contribute, and all loss fields stay null when none do.
     * The average loss rate is a percentage of the summed real packet counts: 5 lost out of 200
     * packets gives 2.5. It stays null when those counts sum to zero. The max rate is the largest
     * valid per-period rate.
     */
    private static void calcPktLoss(Collection<PeriodPerf> perfs, AggPerf rst) {
        Double maxPktLossRate = null;
        long pktLossCount = 0;
        long pktCount = 0;
        for (PeriodPerf periodPerf : perfs) {
            if (pktLossValid(periodPerf)) {
                // A null maxPktLossRate marks that no valid period has been seen yet, which lets
                // the later check tell "no data" apart from a real 0 rate.
                maxPktLossRate = Math.max(null == maxPktLossRate ? 0 : maxPktLossRate, periodPerf.getPktLossRate());
                pktLossCount += periodPerf.getPktLossCount();
                //统计真实总包数用于计算丢包率
                pktCount += null == periodPerf.getPktCount() ? 0 : periodPerf.getPktCount();
            }
        }
        if (null == maxPktLossRate) {
            return;
        }
        rst.sumPktLossCount = pktLossCount;
        // avg、max与sum取相同的值
        rst.avgPktLossCount = pktLossCount;
        rst.maxPktLossCount = pktLossCount;
        if (pktCount > 0) {
            rst.avgPktLossRate = pktLossCount * 100D / pktCount;
        }
        rst.maxPktLossRate = maxPktLossRate;
    }

    /**
     * Periods count as valid only when byte and packet counts are both present and positive. If
     * none is valid but some period carries both counts, all four rates are set to 0; if no period
     * carries them, the rates stay null.
     */
    private static void calcTraffic(Collection<PeriodPerf> perfs, int calcPeriod, AggPerf rst) {
        List<PeriodPerf> validPerfs = perfs.stream().filter(perf -> pktValid(perf)).collect(Collectors.toList());
        if (validPerfs.isEmpty()) {
            boolean hasZeroPkt = perfs.stream().anyMatch(perf -> pktIsNotNull(perf));
            if (hasZeroPkt) {
                rst.avgL1TrafficRate = 0D;
                rst.avgL2TrafficRate = 0D;
                rst.maxL1TrafficRate = 0D;
                rst.maxL2TrafficRate = 0D;
            }
            return;
        }
        // Per-period rates are used only when every period, valid or not, has a positive interval.
        // Example: 1000 bytes, 10 packets, interval 2 gives an L2 rate of 1000 * 8 / 2 = 4000 and
        // an L1 rate of 1200 * 8 / 2 = 4800.
        boolean hasInterval = perfs.stream().allMatch(perf -> perf.getInterval() > 0);
        if (hasInterval) {
            DoubleSummaryStatistics l2Traffic = validPerfs.stream()
                    .filter(perf -> perf.getInterval() > 0)
                    .mapToDouble(perf -> perf.getPacketBytes() * 8D / perf.getInterval()).summaryStatistics();

            DoubleSummaryStatistics l1Traffic = validPerfs.stream()
                    .filter(perf -> perf.getInterval() > 0)
                    .mapToDouble(perf -> (perf.getPacketBytes() + (L1_BYTES_PERS_PKT * perf.getPktCount())) * 8D / perf.getInterval())
                    .summaryStatistics();

            rst.avgL1TrafficRate = l1Traffic.getAverage();
            rst.avgL2TrafficRate = l2Traffic.getAverage();
            rst.maxL1TrafficRate = l1Traffic.getMax();
            rst.maxL2TrafficRate = l2Traffic.getMax();
        } else {
            // Otherwise bytes from all valid periods are summed over calcPeriod, so avg and max
            // are equal. For example, 500 + 1500 bytes with calcPeriod 10 gives an L2 rate of
            // 1600.
            rst.avgL1TrafficRate = validPerfs.stream()
                    .mapToLong(perf -> perf.getPacketBytes() + (L1_BYTES_PERS_PKT * perf.getPktCount())).sum() * 8D / calcPeriod;
            rst.avgL2TrafficRate = validPerfs.stream()
                    .mapToLong(PeriodPerf::getPacketBytes).sum() * 8D / calcPeriod;
            rst.maxL1TrafficRate = rst.avgL1TrafficRate;
            rst.maxL2TrafficRate = rst.avgL2TrafficRate;
        }
    }

    /**
     * Averages only non-negative delays. When none exists, the result's delay fields are left as
     * they were, so values set by an earlier step survive.
     */
    private static void calCommonDelay(Collection<PeriodPerf> periodicPerfs, AggPerf rst) {
        DoubleSummaryStatistics delaySta = periodicPerfs.stream()
                .filter(perf -> perf.getDelay() != null && perf.getDelay() >= 0D)
                .mapToDouble(PeriodPerf::getDelay).summaryStatistics();
        if (delaySta.getCount() > 0) {
            rst.setAvgDelay(delaySta.getAverage());
            rst.setMaxDelay(delaySta.getMax());
        }
    }

    /**
     * Sums destination per-packet totals and counts across periods: a total of 300 over 100
     * packets gives an average of 3.0. The max is the largest per-period max, starting from 0.
     * Nothing is set when no packet was counted.
     */
    private static void calE2EDelayPerPacket(Collection<PeriodPerf> periodicPerfs, AggPerf rst) {
        long dstTotalDelayPerPacket = 0;
        long dstPktCountDelayPerPacket = 0;
        long dstMaxDelayPerPacket = 0;
        for (PeriodPerf periodPerf : periodicPerfs) {
            if (periodPerf.getDstDelayPerPacket() != null) {
                dstTotalDelayPerPacket += periodPerf.getDstDelayPerPacket().getTotalDelayPerPacket();
                dstPktCountDelayPerPacket += periodPerf.getDstDelayPerPacket().getPktCountDelayPerPacket();
                dstMaxDelayPerPacket = Math.max(periodPerf.getDstDelayPerPacket().getMaxDelayPerPacket(), dstMaxDelayPerPacket);
            }
        }
        if (dstPktCountDelayPerPacket == 0) {
            return;
        }
        rst.setAvgDelay((double) dstTotalDelayPerPacket / dstPktCountDelayPerPacket);
        rst.setMaxDelay((double) dstMaxDelayPerPacket);
        rst.setPktCountDelayPerPacket(dstPktCountDelayPerPacket);
    }

    /**
     * The result is fresh here, so a non-null average can only come from the per-packet step.
     */
    private static void calcE2EDelay(Collection<PeriodPerf> periodicPerfs, AggPerf rst) {
        //优先计算端到端逐包时延
        calE2EDelayPerPacket(periodicPerfs, rst);
        if (rst.getAvgDelay() != null) {
            return;
        }
        //若计算失败则计算端到端平均时延
        calCommonDelay(periodicPerfs, rst);
    }

    /**
     * Only periods with both source and destination per-packet data contribute. The delay is the
     * destination mean minus the source mean: 500/100 - 200/100 = 3.0. The max subtracts the
     * source mean, not the source max, from the destination max.
     */
    private static void calHopByHopDelayPerPacket(Collection<PeriodPerf> periodicPerfs, AggPerf rst) {
        long srcTotalDelayPerPacket = 0;
        long srcPktCountDelayPerPacket = 0;
        long srcMaxDelayPerPacket = 0;
        long dstTotalDelayPerPacket = 0;
        long dstPktCountDelayPerPacket = 0;
        long dstMaxDelayPerPacket = 0;
        for (PeriodPerf periodPerf : periodicPerfs) {
            if (periodPerf.getSrcDelayPerPacket() == null || periodPerf.getDstDelayPerPacket() == null) {
                continue;
            } else {
                srcTotalDelayPerPacket += periodPerf.getSrcDelayPerPacket().getTotalDelayPerPacket();
                srcPktCountDelayPerPacket += periodPerf.getSrcDelayPerPacket().getPktCountDelayPerPacket();
                srcMaxDelayPerPacket = Math.max(periodPerf.getSrcDelayPerPacket().getMaxDelayPerPacket(), srcMaxDelayPerPacket);
                dstTotalDelayPerPacket += periodPerf.getDstDelayPerPacket().getTotalDelayPerPacket();
                dstPktCountDelayPerPacket += periodPerf.getDstDelayPerPacket().getPktCountDelayPerPacket();
                dstMaxDelayPerPacket = Math.max(periodPerf.getDstDelayPerPacket().getMaxDelayPerPacket(), dstMaxDelayPerPacket);
            }
        }
        if (srcPktCountDelayPerPacket == 0 || dstPktCountDelayPerPacket == 0) {
            return;
        }
        double avgDelay = (double) dstTotalDelayPerPacket / dstPktCountDelayPerPacket - (double) srcTotalDelayPerPacket / srcPktCountDelayPerPacket;
        double maxDelay = dstMaxDelayPerPacket - (double) srcTotalDelayPerPacket / srcPktCountDelayPerPacket;
        //不展示负数的时延结果
        if (avgDelay >= 0) {
            rst.setAvgDelay(avgDelay);
        }
        if (maxDelay >= 0) {
            rst.setMaxDelay(maxDelay);
        }
        rst.setPktCountDelayPerPacket(dstPktCountDelayPerPacket);
    }

    private static void calcHopByHopDelay(Collection<PeriodPerf> periodicPerfs, AggPerf rst) {
        calHopByHopDelayPerPacket(periodicPerfs, rst);
        //当前逐跳时延计算后可能得到负数结果，不展示。此时重新计算逐跳普通平均时延。
        if (rst.getAvgDelay() != null && rst.getPktCountDelayPerPacket() > 0) {
            return;
        }
        calCommonDelay(periodicPerfs, rst);
    }

    /**
     * Sorts a copy by periodId and sets jitter on each PeriodPerf as the absolute delay difference
     * from the previous period, only when that period's id is exactly one less. A null delay
     * breaks the chain. The cached pair seeds the chain. Example: cache (7, 4.0), then period 8
     * with delay 5.5 and period 10 with delay 6.0: period 8 gets jitter 1.5, period 10 gets none
     * because of the gap, and the cache ends at (10, 6.0).
     */
    public static <K> void calcJitterAndUpdateCache(Map<K, Tuple2<Long, Double>> cache, K key, Collection<PeriodPerf> periodPerfs) {
        Tuple2<Long, Double> lastPeriodJitterTuple = cache.get(key);

        List<PeriodPerf> perfsList = new ArrayList<>(periodPerfs);
        // 按时间周期升序排列
        perfsList.sort(Comparator.comparingLong(PeriodPerf::getPeriodId));

        for (PeriodPerf perf : perfsList) {
            if (perf.getDelay() == null) {
                lastPeriodJitterTuple = null;
                continue;
            }
            // Duplicate period ids give a difference of 0, so they get no jitter, but the later
            // one still replaces the carried pair.
            if (lastPeriodJitterTuple != null && perf.getPeriodId() - lastPeriodJitterTuple._1 == 1) {
                perf.setJitter(Math.abs(perf.getDelay() - lastPeriodJitterTuple._2));
            }
            lastPeriodJitterTuple = new Tuple2<>(perf.getPeriodId(), perf.getDelay());
        }

        // The entry is removed when the last sorted period has no delay, so the next call starts
        // without a predecessor. An empty collection re-puts the existing value.
        if (lastPeriodJitterTuple == null) {
            cache.remove(key);
        } else {
            cache.put(key, lastPeriodJitterTuple);
        }
    }

    /**
     * Reads jitter from the PeriodPerf objects, including values just written by
     * calcJitterAndUpdateCache, and keeps only non-negative ones.
     */
    private static void calcJitter(Collection<PeriodPerf> periodicPerfs, AggPerf rst) {
        DoubleSummaryStatistics jitterSta = periodicPerfs.stream()
                .filter(perf -> perf.getJitter() != null && perf.getJitter() >= 0D)
                .mapToDouble(PeriodPerf::getJitter).summaryStatistics();
        if (jitterSta.getCount() > 0) {
            rst.avgJitter = jitterSta.getAverage();
            rst.maxJitter = jitterSta.getMax();
        }
    }

    /**
     * A period counts for loss only when its count is non-negative and its rate lies within 0 to
     * 100 inclusive.
     */
    private static boolean pktLossValid(PeriodPerf periodPerf) {
        boolean pktLossCountValid = periodPerf.getPktLossCount() != null && periodPerf.getPktLossCount() >= 0;
        boolean pktLossRateValid = periodPerf.getPktLossRate() != null && (0 <= periodPerf.getPktLossRate()) && (periodPerf.getPktLossRate() <= 100);
        return pktLossCountValid && pktLossRateValid;
    }

    private static boolean pktValid(PeriodPerf perf) {
        return pktIsNotNull(perf) && pktGreaterThanZero(perf);
    }

    /**
     * Also used on its own in calcTraffic to detect periods that report traffic counts of zero.
     */
    private static boolean pktIsNotNull(PeriodPerf perf) {
        return perf.getPacketBytes() != null && perf.getPktCount() != null;
    }

    private static boolean pktGreaterThanZero(PeriodPerf perf) {
        return perf.getPacketBytes() > 0 && perf.getPktCount() > 0;
    }

    /**
     * Mirrors calcE2E without traffic rates, using hop-by-hop delay and the entry's HopInv as the
     * jitter cache key.
     */
    public static AggPerf calcHopByHop(Map<HopInv, Tuple2<Long, Double>> flowJitterCache, Map.Entry<HopInv, List<PeriodPerf>> entry) {
        AggPerf rst = new AggPerf();
        List<PeriodPerf> periodPerfs = entry.getValue();
        calcPktLoss(periodPerfs, rst);
        calcHopByHopDelay(periodPerfs, rst);
        if (periodPerfs.stream().anyMatch(perf -> perf.getDelayPerPktIsOn() == 1)) {
            return rst;
        }
        calcJitterAndUpdateCache(flowJitterCache, entry.getKey(), periodPerfs);
        calcJitter(periodPerfs, rst);
        return rst;
    }
}
