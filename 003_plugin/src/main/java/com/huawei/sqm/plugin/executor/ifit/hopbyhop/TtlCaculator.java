/*
 * Computes hop-by-hop performance for one iFIT flow across several periods. The hop order is taken
 * from the flow of the latest period. Each period whose TTL-sorted hop list matches that order is
 * split into adjacent node pairs, and each pair gets a PeriodPerf. The per-period results are
 * gathered under their HopInv key in hop order and finally reduced to one AggPerf each, using the
 * caller's flowJitterCache.
 */
package com.huawei.sqm.plugin.executor.ifit.hopbyhop;

import com.huawei.sqm.plugin.executor.FlowInfoForLog;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.perf.AggPerf;
import com.huawei.sqm.plugin.executor.perf.Flow;
import com.huawei.sqm.plugin.executor.perf.PeriodPerf;
import com.huawei.sqm.plugin.executor.perf.RawPerf;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Tuple2;

/**
 * TTL计算
 *
 */
public final class TtlCaculator {
    private static final Logger LOGGER = LoggerFactory.getLogger(TtlCaculator.class);

    private TtlCaculator() {

    }

    /**
     * TTL 计算
     *
     * @param flowJitterCache 流一上一个周期的缓存值
     * @param hopbyhopFlows 所有周期的流信息(周期号-->流信息) ，每个流信息中包含所有的ttl
     * @return List<Tuple2 < HopInv, AggPerf>> 每跳信息key,及其值
     */
    public static List<Tuple2<HopInv, AggPerf>> calc(Map<HopInv, Tuple2<Long, Double>> flowJitterCache,
            Map<Long, Flow<RawIfit>> hopbyhopFlows) {
        // The entry with the largest period key supplies the reference hop order; an empty
        // hopbyhopFlows makes get() throw NoSuchElementException.
        Flow<RawIfit> lastFlow = hopbyhopFlows.entrySet()
                .stream()
                .max(Comparator.comparingLong(Map.Entry::getKey))
                .get()
                .getValue();

        // 只选取最新一个周期的flow，近似认为最终一个ifit flow跳数和顺序是固定的。
        List<IFIndex> lastSortedHops = getSortedHops(lastFlow);

        // 组装数据的key、值
        Map<HopInv, List<PeriodPerf>> sortedInvAndPerfs =
                new LinkedHashMap<>(lastSortedHops.size());
        // The order of the PeriodPerf lists follows the iteration order of the map passed in.
        for (Map.Entry<Long, Flow<RawIfit>> datasInSamePeriodEntry : hopbyhopFlows.entrySet()) {
            // Records the current period before any warning for it can be logged.
            FlowInfoForLog.setPeriodId(datasInSamePeriodEntry.getKey());
            // 针对单周期和单ttl进行切分和计算
            List<IFIndex> sortedHops = getSortedHops(datasInSamePeriodEntry.getValue());
            // List equality checks both the nodes and their order, so a period whose hops were
            // reordered is skipped. This keeps the HopInv keys of every accepted period aligned
            // with the latest one.
            if (!lastSortedHops.equals(sortedHops)) {
                Funs.warnLogMsgWithFlowKey(LOGGER, "has not same hop");
                continue;
            }
            Map<HopInv, PeriodPerf> periodSortedInvAndPerfs = createSortedHops(sortedHops,
                    datasInSamePeriodEntry);
            periodSortedInvAndPerfs.entrySet()
                    .forEach(invAndPerfEntry -> sortedInvAndPerfs.computeIfAbsent(
                            invAndPerfEntry.getKey(), key -> new ArrayList<>())
                            .add(invAndPerfEntry.getValue()));
        }

        // 计算结果
        return sortedInvAndPerfs.entrySet()
                .stream()
                .map(entry -> new Tuple2<>(entry.getKey(),
                        AggPerf.calcHopByHop(flowJitterCache, entry)))
                .collect(Collectors.toList());
    }

    /**
     * 单个流，按ttl降序，再按方向排序，获取网元，所有网元组成一个list返回。
     *
     * @param flow 单个流
     * @return 排序后的网元
     */
    private static List<IFIndex> getSortedHops(Flow<RawIfit> flow) {
        // Sorts by TTL from highest to lowest, breaking ties by direction, so the first entry is
        // the hop nearest the source. For example, TTLs 255, 254, 253 on nodes A, B, C give [A, B,
        // C].
        return flow.getHopByHopDatas()
                .stream()
                .sorted(Comparator.comparingInt(RawIfit::getTtl)
                        .reversed()
                        .thenComparing(RawPerf::getDirection))
                .map(ifit -> new IFIndex(ifit.getNeId(), ifit.getIfIndex()))
                .collect(Collectors.toList());
    }

    /**
     * Pairs each hop with the next one in sortedHops. For [A, B, C] this yields (A,B) with index 0
     * and (B,C) with index 1, and the map keeps that order.
     */
    private static Map<HopInv, PeriodPerf> createSortedHops(List<IFIndex> sortedHops,
            Map.Entry<Long, Flow<RawIfit>> datasInSamePeriodEntry) {
        // When one node appears in several records, the merge function keeps the first record, so
        // later TTL records for that node are ignored.
        Flow<RawIfit> flow = datasInSamePeriodEntry.getValue();
        // 单周期流的网元 ttl 性能，以网元为key(可能一个网元有多个ttl)
        Map<IFIndex, RawIfit> datasGroupByHop = flow.getHopByHopDatas().stream()
                .collect(Collectors.toMap(data -> new IFIndex(data.getNeId(), data.getIfIndex()),
                        data -> data, (oldVal, newVal) -> oldVal, LinkedHashMap::new));
        // 结果，逐跳组装的网元 性能数据
        LinkedHashMap<HopInv, PeriodPerf> invAndPers = new LinkedHashMap<>(
                datasGroupByHop.size());
        // 后项节点不能为最后一个
        for (int index = 0; index < sortedHops.size() - 1; index++) {
            // 找到前后的两个节点进行计算
            IFIndex src = sortedHops.get(index);
            IFIndex dst = sortedHops.get(index + 1);
            RawIfit srcData = datasGroupByHop.get(src);
            RawIfit dstData = datasGroupByHop.get(dst);
            // A pair missing either record is logged and dropped, while the remaining pairs keep
            // their original index.
            if (srcData == null || dstData == null) {
                Funs.warnLogMsgWithFlowIdAndPeriod(LOGGER,
                        MessageFormat.format("not find data for src:{0}, or dst :{1}", src, dst));
                continue;
            }

            // Each side is wrapped as a single-element list for the list-based calls below.
            List<RawIfit> srcs = Arrays.asList(srcData);
            List<RawIfit> dsts = Arrays.asList(dstData);
            PeriodPerf perf = PeriodPerf
                    .calcHopByHop(datasInSamePeriodEntry.getKey(), srcs, dsts);
            // The position index becomes part of the key, so the same node pair at different
            // positions gives distinct keys.
            HopInv inv = HopInv.from(Funs.getIfIndexes(srcs), Funs.getIfIndexes(dsts), index);
            invAndPers.put(inv, perf);
        }
        return invAndPers;
    }
}
