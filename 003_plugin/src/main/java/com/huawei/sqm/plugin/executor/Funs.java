/*
 * Static helpers shared by the executor code: threshold choice and comparison, warn and info
 * logging that prefixes each message with the flow id or key (and, in some variants, the period)
 * read from FlowInfoForLog, in-place deduplication and time filtering of records grouped by
 * period, and string joining. Interface indexes are derived from perf rows so that a positive
 * sub-interface index yields a child index linked to its main interface. getHopIFIndexes gathers
 * both levels for an inventory lookup, and getIf then attaches parent info, substituting
 * placeholders for anything missing. preFillFlows writes interface ids from the interface map into
 * IFIT hop records in place.
 */
package com.huawei.sqm.plugin.executor;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.inv.Dev;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.inv.IFInfo;
import com.huawei.sqm.plugin.executor.perf.Flow;
import com.huawei.sqm.plugin.executor.perf.RawPerf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * 公有处理
 */
public final class Funs {
    /**
     * Tolerance for equals: two doubles whose difference is below one millionth count as equal.
     */
    private static final double DOUBLE_PRECISION = 1e-6;

    private Funs() {
    }

    /**
     * Returns the smaller of the two, or whichever is non-null; critical 90 and major 80 gives 80,
     * and both null gives null.
     */
    public static Double getThreshold(Double critical, Double major) {
        if (critical == null) {
            return major;
        }

        if (major == null) {
            return critical;
        }
        return Math.min(critical, major);
    }

    /**
     * Either side null yields false; the test is inclusive, so value 80 against threshold 80
     * counts as over.
     */
    public static boolean isOverThreshold(Number value, Number threshold) {
        if (value == null || threshold == null) {
            return false;
        }

        return value.doubleValue() >= threshold.doubleValue();
    }

    public static void warnLogMsgWithFlowId(Logger logger, String msg) {
        logger.warn("flowid:{} {}", FlowInfoForLog.getFlowId(), msg);
    }

    /**
     * Uses the key form when FlowInfoForLog holds a key, otherwise the flow id form; both include
     * the period.
     */
    public static void warnLogMsgWithFlowKeyOrIdAndPeriod(Logger logger, String msg) {
        if (FlowInfoForLog.getKey() != null) {
            warnLogMsgWithFlowKeyAndPeriod(logger, msg);
            return;
        }
        warnLogMsgWithFlowIdAndPeriod(logger, msg);
    }

    public static void warnLogMsgWithFlowKeyAndPeriod(Logger logger, String msg) {
        logger.warn("key:{},period:{} {}", FlowInfoForLog.getKey(), FlowInfoForLog.getPeriodId(), msg);
    }

    public static void warnLogMsgWithFlowIdAndPeriod(Logger logger, String msg) {
        logger.warn("flowid:{},period:{} {}", FlowInfoForLog.getFlowId(), FlowInfoForLog.getPeriodId(), msg);
    }

    public static void warnLogMsgWithFlowKey(Logger logger, String msg) {
        logger.warn("key:{} {}", FlowInfoForLog.getKey(), msg);
    }

    public static void infoLogMsgWithFlowId(Logger logger, String msg) {
        logger.info("flowid:{} {}", FlowInfoForLog.getFlowId(), msg);
    }

    public static void infoLogMsgWithFlowIdAndPeriod(Logger logger, String msg) {
        logger.info("flowid:{},period:{} {}", FlowInfoForLog.getFlowId(), FlowInfoForLog.getPeriodId(), msg);
    }

    public static void infoLogMsgWithFlowKey(Logger logger, String msg) {
        logger.info("key:{} {}", FlowInfoForLog.getKey(), msg);
    }


    public static void infoLogMsgWithFlowKeyAndPeriod(Logger logger, String msg) {
        logger.info("key:{},period:{} {}", FlowInfoForLog.getKey(), FlowInfoForLog.getPeriodId(), msg);
    }

    /**
     * 同周期去重
     *
     * @param groupByPeriodMap
     * @param keyCols
     */
    public static void distinct(Map<Long, List<StructuredRecord>> groupByPeriodMap, final List<String> keyCols) {
        // Each period list keeps the first record per key built from keyCols and drops later ones
        // through the iterator, so the lists must support removal; equal keys in different periods
        // are all kept.
        groupByPeriodMap.values().forEach(records -> {
            Set<String> neAndIfs = new HashSet<>(records.size());
            Iterator<StructuredRecord> it = records.iterator();
            while (it.hasNext()) {
                StructuredRecord record = it.next();
                String hopKey = getHopKey(record, keyCols);
                if (!neAndIfs.add(hopKey)) {
                    it.remove();
                }
            }
        });
    }

    private static String getHopKey(StructuredRecord record, final List<String> keyCols) {
        // Values are joined with "_" after String.valueOf, so a null value becomes the text null
        // and records with nulls in the same column match on it.
        return keyCols.stream().map(key -> getStringValue(record, key)).collect(Collectors.joining("_"));
    }

    private static String getStringValue(StructuredRecord record, String key) {
        Object obj = record.get(key);
        return String.valueOf(obj);
    }

    /**
     * 按时间过滤, 只保留最大kafkaTime处于[startTimeMs, endTimeMs)内的周期
     *
     * @param groupByPeriodMap
     * @param startTimeMs
     * @param endTimeMs
     */
    public static void filterByTime(Map<Long, List<StructuredRecord>> groupByPeriodMap, final long startTimeMs,
                                    final long endTimeMs) {
        // A period stays only if its latest kafkaTime is in [startTimeMs, endTimeMs); with 1000
        // and 2000, a max of 1999 stays and 2000 is removed. An empty list gets max 0, so it
        // survives only if the range contains 0.
        Iterator<Map.Entry<Long, List<StructuredRecord>>> periodIt = groupByPeriodMap.entrySet().iterator();
        while (periodIt.hasNext()) {
            long maxTime = periodIt.next().getValue().stream().mapToLong(record -> record.getLong("kafkaTime"))
                    .max().orElse(0);
            if (maxTime < startTimeMs || maxTime >= endTimeMs) {
                periodIt.remove();
            }
        }
    }

    /**
     * 去重并拼接
     *
     * @param stream
     * @return
     */
    public static String distinctJoin(Stream<String> stream) {
        // Null and empty strings are dropped, then repeats after the first; "a", "", "a", "b"
        // gives "a,b".
        return stream.filter(StringUtils::isNoneEmpty).distinct().collect(Collectors.joining(","));
    }

    /**
     * Same filtering as distinctJoin, but repeated values are kept.
     */
    public static String join(Stream<String> stream) {
        return stream.filter(StringUtils::isNoneEmpty).collect(Collectors.joining(","));
    }

    /**
     * Never returns null: a missing interface or parent becomes an IFInfo.noExist placeholder.
     * setParent is called on the object taken from the map when one is found.
     */
    public static IFInfo getIf(IFIndex ifIndex, Map<IFIndex, IFInfo> ifMap) {
        IFInfo devIf = ifMap.get(ifIndex);
        if (devIf == null) {
            devIf = IFInfo.noExist(ifIndex.getNeId(), ifIndex.getIndex());
        }
        IFIndex parentIndex = ifIndex.getParent();
        if (parentIndex != null) {
            IFInfo parent = ifMap.get(parentIndex);
            if (parent == null) {
                parent = IFInfo.noExist(parentIndex.getNeId(), parentIndex.getIndex());
            }
            devIf.setParent(parent);
        }
        return devIf;
    }

    public static Dev getDev(Map<String, Dev> neMap, String neId) {
        // Missing devices are replaced by a Dev.noExist placeholder instead of null.
        Dev ne = neMap.get(neId);
        if (ne == null) {
            ne = Dev.noExist(neId);
        }
        return ne;
    }

    public static Set<IFIndex> getIfIndexes(List<? extends RawPerf> perfs) {
        return perfs.stream().map(perf -> getIfIndex(perf)).collect(Collectors.toSet());
    }

    public static IFIndex getIfIndex(RawPerf perf) {
        IFIndex mainIf = new IFIndex(perf.getNeId(), perf.getIfIndex());
        // A positive sub-interface index makes the sub-interface the result, with the main
        // interface as its parent; neId n1, ifIndex 5, subIfIndex 7 gives (n1, 7) with parent (n1,
        // 5).
        if (perf.getSubIfIndex() > 0) {
            IFIndex subIf = new IFIndex(perf.getNeId(), perf.getSubIfIndex());
            subIf.setParent(mainIf);
            return subIf;
        }
        return mainIf;
    }

    /**
     * Both null are equal and one null is not; otherwise the tolerance applies, so 1.0 and
     * 1.0000005 are equal.
     */
    public static boolean equals(Double one, Double another) {
        if (one == null && another == null) {
            return true;
        } else if (one != null && another != null) {
            return Math.abs(one.doubleValue() - another.doubleValue()) < DOUBLE_PRECISION;
        } else {
            return false;
        }
    }

    public static <P extends RawPerf> Set<IFIndex> getHopIFIndexes(Map<?, Map<Long, Flow<P>>> datasGroupByKeyThenByPeriod) {
        // Walks every flow of every key and period and maps each hop-by-hop row to its interface
        // index.
        return datasGroupByKeyThenByPeriod.values().stream()
                .flatMap(flowMap -> flowMap.values().stream())
                .flatMap(flow -> flow.getHopByHopDatas().stream())
                .map(perf -> getIfIndex(perf))
                .flatMap(index -> {
                    // The parent is added alongside a sub-interface, so a lookup with this set
                    // also loads the main interfaces that getIf attaches as parents.
                    if (index.getParent() != null) {
                        return Arrays.asList(index.getParent(), index).stream();
                    } else {
                        return Arrays.asList(index).stream();
                    }
                })
                .collect(Collectors.toSet());
    }

    public static void preFillFlows(Map<IFIndex, IFInfo> ifMap, Map<?, Map<Long, Flow<RawIfit>>> datasGroupByKeyThenByPeriod) {
        // Mutates the IFIT hop records in place; records whose interface is not in ifMap keep
        // their current interface id.
        datasGroupByKeyThenByPeriod.values().stream()
                .flatMap(flowMap -> flowMap.values().stream())
                .flatMap(flow -> flow.getHopByHopDatas().stream())
                .iterator()
                .forEachRemaining(rawIfit -> {
                    fillRawIfit(ifMap, rawIfit);
                });
    }

    private static void fillRawIfit(Map<IFIndex, IFInfo> ifMap, RawIfit rawIfit) {
        // The lookup uses the record's ifIndex and neId only, with no parent link.
        IFInfo ifInfo = ifMap.get(new IFIndex(rawIfit.getNeId(), rawIfit.getIfIndex()));
        if (ifInfo != null) {
            rawIfit.setInterfaceId(ifInfo.getId());
        }
    }

}
