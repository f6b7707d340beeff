/*
 * Computes delay values onto a PeriodPerf from raw records. One path aggregates per-packet delay
 * (maximum, total, packet count) from RawIfit records. The other derives a common delay from the
 * latest valid device timestamps of destination and source. calcCommonDelay returns early once a
 * destination per-packet aggregate exists, so callers run the per-packet methods before it.
 * Results are written straight onto the given object, and no state is kept between calls.
 */
package com.huawei.sqm.plugin.executor.perf;

import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.ifit.IfitFuns;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PeriodPerfDelayFuns {
    private static final Logger LOGGER = LoggerFactory.getLogger(PeriodPerfDelayFuns.class);

    // 无效的设备时间标记值
    private static final long INVALID_TIME_NS = -1879048191L;

    private PeriodPerfDelayFuns() {
    }

    /**
     * An absent aggregate leaves any value set earlier in place.
     */
    public static void calcE2EDelayPerPacket(PeriodPerf periodPerf, List<? extends RawPerf> rawPerfs) {
        Optional<DelayPerPacketModel> delayPerPacketModelOptional = calcDelayPerPacket(rawPerfs);

        delayPerPacketModelOptional.ifPresent(
            delayPerPacketModel -> periodPerf.setDstDelayPerPacket(delayPerPacketModelOptional.get()));
    }

    /**
     * A list qualifies only if its first element is a RawIfit; later elements of other types are
     * skipped. Only records passing validAvgDelayData are counted. For example, valid records with
     * counts 4 and 6 give a pktCount of 10 and the larger of their two maxima.
     */
    private static Optional<DelayPerPacketModel> calcDelayPerPacket(List<? extends RawPerf> rawPerfs) {
        if (rawPerfs.isEmpty() || !(rawPerfs.get(0) instanceof RawIfit)) {
            return Optional.empty();
        }

        long pktCount = 0;
        long total = 0;
        long max = 0;
        for (RawPerf rawPerf : rawPerfs) {
            if (!(rawPerf instanceof RawIfit)) {
                continue;
            }

            RawIfit rawIfit = (RawIfit) rawPerf;
            if (validAvgDelayData(rawIfit)) {
                total += IfitFuns.getDelayPerPacketTotalDelay(rawIfit.getTotalDelay());
                pktCount += rawIfit.getTotalCount();
                max = Math.max(rawIfit.getMaximumDelay(), max);
            }
        }

        // With no counted packets, an aggregate with zero max and total and a count of 1 is still
        // returned when the destination measure modes report per-packet measurement on. That keeps
        // calcCommonDelay from filling a device-time delay. Otherwise the result is empty.
        if (pktCount == 0L) {
            //汇聚节点没有数据就要去查目的端的测量模式
            List<Integer> modes = rawPerfs.stream()
                    .map(rawPerf -> ((RawIfit) rawPerf).getMeasureMode())
                    .filter(measureMode -> measureMode != null)
                    .collect(Collectors.toList());

            if (modes.isEmpty() || 1 != IfitFuns.EnumMeasureMode.calDelayPerPacketOn(modes)) {
                return Optional.empty();
            } else {
                pktCount = 1L;
            }
        }

        return Optional.of(new DelayPerPacketModel(max, total, pktCount));
    }

    /**
     * A record is valid when its count is non-null and non-zero and both delay fields are
     * non-null.
     */
    private static boolean validAvgDelayData(RawIfit rawIfit) {
        return rawIfit.getTotalCount() != null && rawIfit.getTotalCount() != 0
                && rawIfit.getTotalDelay() != null && rawIfit.getMaximumDelay() != null;
    }

    /**
     * Both sides must yield an aggregate; if either is empty neither is set, and calcCommonDelay
     * falls back to device-time delay.
     */
    public static void calcHopByHopDelayPerPacket(PeriodPerf periodPerf, List<? extends RawPerf> srcs,
                                                  List<? extends RawPerf> dsts) {
        Optional<DelayPerPacketModel> srcDelayPerPacketModelOptional = calcDelayPerPacket(srcs);
        if (!srcDelayPerPacketModelOptional.isPresent()) {
            return;
        }

        Optional<DelayPerPacketModel> dstDelayPerPacketModelOptional = calcDelayPerPacket(dsts);
        if (!dstDelayPerPacketModelOptional.isPresent()) {
            return;
        }

        periodPerf.setSrcDelayPerPacket(srcDelayPerPacketModelOptional.get());
        periodPerf.setDstDelayPerPacket(dstDelayPerPacketModelOptional.get());
    }

    public static void calcCommonDelay(PeriodPerf periodPerf, List<? extends RawPerf> srcs,
                                       List<? extends RawPerf> dsts) {
        // ifit 逐包延时测量是以最后一个节点的时延为准
        if (periodPerf.getDstDelayPerPacket() != null) {
            return;
        }

        // Each side uses the latest (maximum) device time among its valid records.
        long srcNS = getValidDevTimeNS(srcs);

        long dstNS = getValidDevTimeNS(dsts);

        if (srcNS == INVALID_TIME_NS || dstNS == INVALID_TIME_NS || srcNS == 0 || dstNS == 0) {
            Funs.infoLogMsgWithFlowKey(LOGGER, "delay invalid");
            return;
        }

        // For example, dst 5,000,000 ns and src 3,000,000 ns give 2000.0 us.
        periodPerf.setDelay((dstNS - srcNS) / 1000D);

        // A negative delay, meaning the destination time is before the source time, is cleared to
        // null.
        if (periodPerf.getDelay() < 0) {
            periodPerf.setDelay(null);
            Funs.infoLogMsgWithFlowKey(LOGGER, "delay<0");
        }
    }

    /**
     * An empty list, or one where no record is valid, gives INVALID_TIME_NS.
     */
    private static long getValidDevTimeNS(List<? extends RawPerf> perfs) {
        return perfs.stream()
                .filter(RawPerf::isDelayValid)
                .mapToLong(RawPerf::getDevTimeNS)
                .max()
                .orElse(INVALID_TIME_NS);
    }

}
