/*
 * Static helpers that turn one flow's records into Flow objects and clean them before analysis.
 * Records are split into head, tail and transit parts per period. The first-period and duplicate
 * records are dropped. Hop-by-hop periods are kept only when their path matches the longest and
 * latest one. Other helpers decode per-packet delay values and detect whether a per-packet delay
 * measure mode is active.
 */
package com.huawei.sqm.plugin.executor.ifit;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.perf.EnumDirection;
import com.huawei.sqm.plugin.executor.perf.Flow;
import com.huawei.sqm.plugin.executor.perf.RawPerf;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IfitFuns {
    private static final Logger LOGGER = LoggerFactory.getLogger(IfitFuns.class);

    /**
     * Columns that Funs.distinct uses to decide which records count as duplicates.
     */
    private static final List<String> DISTINCT_KEY_COLS = Arrays.asList("resId", "ifIndex", "direction");
    private static final int US_LEGNTH = 32;
    private static final int RADIX_TWO = 2;
    private static final long SECOND_TO_US = 1000000L;

    private IfitFuns() {}

    public static long getFlowId(StructuredRecord record) {
        return record.getLong("flowId");
    }

    /**
     * Each record lands in exactly one of heads, tails or transits according to its direction. The
     * flow interval is taken from the last head record seen. The transits list is created only
     * when the first transit record appears, so it stays null for a flow with no transit hops.
     */
    public static Flow<RawIfit> from(List<StructuredRecord> records, long timeId) {
        Flow<RawIfit> flow = new Flow<>();
        flow.setTimeId(timeId);
        for (StructuredRecord record : records) {
            RawIfit data = RawIfit.from(record);
            if (EnumDirection.isHead(record)) {
                flow.getHeadRecords().add(record);
                flow.setInterval(record.getInt("interval"));
                flow.getHeads().add(data);
            } else if (EnumDirection.isTail(record)) {
                flow.getTails().add(data);
            } else {
                if (flow.getTransits() == null) {
                    flow.setTransits(new ArrayList<>());
                }
                flow.getTransits().add(data);
            }
        }
        return flow;
    }

    /**
     * Mutates the map in place: records with the first-period bit set are removed, and any period
     * left empty is removed too. hopErrorInfo is preferred, and errorInfo is used only when
     * hopErrorInfo is null.
     */
    public static void removeFirstPeriod(Map<Long, List<StructuredRecord>> groupByPeriodMap) {
        Iterator<Entry<Long, List<StructuredRecord>>> periodIt = groupByPeriodMap.entrySet().iterator();
        while (periodIt.hasNext()) {
            Entry<Long, List<StructuredRecord>> periodEntry = periodIt.next();
            periodEntry.getValue().removeIf(record -> {
                Integer errorInfo = record.getInt("hopErrorInfo");
                if (errorInfo == null) {
                    errorInfo = record.getInt("errorInfo");
                }
                return ErrorInfoUtils.firstPeriod(errorInfo);
            });
            if (periodEntry.getValue().isEmpty()) {
                periodIt.remove();
            }
        }
    }

    public static void distinct(Map<Long, List<StructuredRecord>> groupByPeriodMap) {
        Funs.distinct(groupByPeriodMap, IfitFuns.DISTINCT_KEY_COLS);
    }

    /**
     * Keeps only periods that have at least one transit record; isNotEmpty also treats a null
     * transits list as empty. The result is a new map, and the input is left unchanged.
     */
    public static Map<Long, Flow<RawIfit>> getHopByHops(Map<Long, Flow<RawIfit>> groupByPeriodIdFlows) {

        return groupByPeriodIdFlows.entrySet().stream()
            .filter(periodFlowEntry -> CollectionUtils.isNotEmpty(periodFlowEntry.getValue().getTransits()))
            .collect(Collectors.toMap(periodFlowEntry -> periodFlowEntry.getKey(),
                periodFlowEntry -> periodFlowEntry.getValue()));
    }

    /**
     * Mutates hopbyhopFlows in two passes. First, any period with fewer hop-by-hop entries than
     * the longest period is dropped. Then each remaining period's hops are reduced to sorted
     * neId_ifIndex_subIfIndex strings and compared with the path of the highest period id.
     * Example: periods 1, 2 and 3 with 3, 2 and 3 hops: period 2 is dropped, and period 1 is also
     * dropped if its hop set differs from period 3.
     */
    public static void removeDifferentPath(Map<Long, Flow<RawIfit>> hopbyhopFlows) {
        TreeMap<Long, List<String>> sortedHops = new TreeMap<>();
        int maxPathLen = hopbyhopFlows.values().stream().mapToInt(flow -> flow.getHopByHopDatas().size()).max()
            .orElse(0);
        Iterator<Entry<Long, Flow<RawIfit>>> it = hopbyhopFlows.entrySet().iterator();
        while (it.hasNext()) {
            Entry<Long, Flow<RawIfit>> periodEntry = it.next();

            if (periodEntry.getValue().getHopByHopDatas().size() < maxPathLen) {
                it.remove();
                Funs.warnLogMsgWithFlowKey(LOGGER,
                    MessageFormat.format("period:{0,number,#} hops:{1} size <{2}", periodEntry.getKey(),
                        periodEntry.getValue().getHopByHopDatas().size(), maxPathLen));
                continue;
            }
            List<String> hops = periodEntry.getValue().getHopByHopDatas().stream()
                .sorted(Comparator.comparing(RawPerf::getNeId).thenComparingLong(RawPerf::getIfIndex)
                    .thenComparingLong(RawPerf::getSubIfIndex))
                .map(ifit -> String.join("_", ifit.getNeId(), String.valueOf(ifit.getIfIndex()),
                    String.valueOf(ifit.getSubIfIndex())))
                .collect(Collectors.toList());
            sortedHops.put(periodEntry.getKey(), hops);
        }

        // The TreeMap is ordered by period id, so lastEntry is the newest period, which serves as
        // the reference path.
        List<String> lastPath = sortedHops.lastEntry().getValue();
        sortedHops.forEach((periodId, path) -> {
            // isEqualCollection compares elements with their counts and ignores order; removal
            // goes to hopbyhopFlows, not to the map being iterated.
            if (!CollectionUtils.isEqualCollection(path, lastPath)) {
                Funs.warnLogMsgWithFlowKey(LOGGER,
                    MessageFormat.format("periodId:{0,number,#},path:{1},lastPath:{2}", periodId, path, lastPath));
                hopbyhopFlows.remove(periodId);
            }
        });
    }

    /**
     * The low 32 bits of the binary string hold the microseconds; a shorter string is taken whole.
     */
    private static long getDelayUsPerPacket(String binary) {
        int startIndex = binary.length() > US_LEGNTH ? binary.length() - US_LEGNTH : 0;
        String stringUs = binary.substring(startIndex);
        return Long.parseLong(stringUs, RADIX_TWO);
    }

    /**
     * The bits above the low 32 hold the seconds; when there are 32 bits or fewer, seconds are
     * zero.
     */
    private static long getDelaySecPerPacket(String binary) {
        if (binary.length() > US_LEGNTH) {
            int endIndex = binary.length() - US_LEGNTH;
            String stringS = binary.substring(0, endIndex);
            return Long.parseLong(stringS, RADIX_TWO);
        }
        return 0L;
    }

    /**
     * Splits the raw value into a seconds field (high bits) and a microseconds field (low 32 bits)
     * and returns total microseconds. Example: (3 << 32) + 500 gives sec 3 and us 500, so the
     * result is 3000500.
     */
    public static long getDelayPerPacketTotalDelay(long totalDelay) {
        String binaryDelay = Long.toBinaryString(totalDelay);
        long sec = getDelaySecPerPacket(binaryDelay);
        long us = getDelayUsPerPacket(binaryDelay);
        return sec * SECOND_TO_US + us;
    }

    /**
     * Returns 1 if any RawIfit in the list has a per-packet delay measure mode (5 or 6). Otherwise
     * it returns 0. Non-RawIfit entries and null modes are ignored, and an empty list gives 0.
     */
    public static int calcDelayPerPacketIsOn(List<? extends RawPerf> perfs) {
        List<Integer> measureModes = perfs.stream().filter(perf -> perf instanceof RawIfit)
            .map(perf -> ((RawIfit)perf).getMeasureMode()).filter(Objects::nonNull).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(measureModes)) {
            return EnumMeasureMode.calDelayPerPacketOn(measureModes);
        } else {
            return 0;
        }
    }

    /**
     * Modes are matched by modeIndex, not by ordinal. BASIC is in none of the three groups, so
     * every check returns false for 0.
     */
    public enum EnumMeasureMode {
        BASIC(0), E2E_BASIC(1), HOPBYHOP_BASIC(2), E2E_EXTEND(3), HOPBYHOP_EXTEND(4), E2E_DELAY_PER_PACKET(
            5), HOPBYHOP_DELAY_PER_PACKET(6);

        private static final List<EnumMeasureMode> E2EMODES =
            Arrays.asList(E2E_BASIC, E2E_EXTEND, E2E_DELAY_PER_PACKET);
        private static final List<EnumMeasureMode> HOPBYHOPMODES =
            Arrays.asList(HOPBYHOP_BASIC, HOPBYHOP_EXTEND, HOPBYHOP_DELAY_PER_PACKET);
        private static final List<EnumMeasureMode> DELAY_PER_PACKET_MODES =
            Arrays.asList(E2E_DELAY_PER_PACKET, HOPBYHOP_DELAY_PER_PACKET);
        private final int modeIndex;

        EnumMeasureMode(int modeIndex) {
            this.modeIndex = modeIndex;
        }

        public static boolean isE2E(int modeIndex) {
            return E2EMODES.stream().anyMatch(mode -> mode.modeIndex == modeIndex);
        }

        public static boolean isHopByHop(int modeIndex) {
            return HOPBYHOPMODES.stream().anyMatch(mode -> mode.modeIndex == modeIndex);
        }

        public static boolean isDelayPerPacketOn(int modeIndex) {
            return DELAY_PER_PACKET_MODES.stream().anyMatch(mode -> mode.modeIndex == modeIndex);
        }

        /**
         * Returns 1 if any mode in the list is a hop-by-hop mode (2, 4 or 6), otherwise 0; an
         * empty list gives 0.
         */
        public static Integer calHopByHop(List<Integer> measureModes) {
            return measureModes.stream().anyMatch(EnumMeasureMode::isHopByHop) ? 1 : 0;
        }

        public static Integer calDelayPerPacketOn(List<Integer> measureModes) {
            return measureModes.stream().anyMatch(EnumMeasureMode::isDelayPerPacketOn) ? 1 : 0;
        }
    }

}
