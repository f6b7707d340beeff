/*
 * Runs one batch of IFIT records, grouped by flow id and then by period id, through the steps held
 * in BsProcessContext. For each flow, the convert-and-filter function turns its period groups into
 * Flow objects. A DynamicFlowKey is then taken from head records or from the history cache. The
 * split function places the flow into the context's e2e and hop-by-hop maps, and once every flow
 * is split the raw data is dumped and both calculators run. The context is mutable and shared: its
 * groupByPeriodIdFlows and key fields are rewritten for each flow before splitFun reads them.
 */
package com.huawei.sqm.plugin.executor.ifit.basedation;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.debug.RawDataDump;
import com.huawei.sqm.plugin.executor.DynamicFlowKey;
import com.huawei.sqm.plugin.executor.FlowInfoForLog;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.ifit.IfitFuns;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.experimental.Accessors;
import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

@UtilityClass
@Slf4j
public final class BsProcessorFuns {
    /**
     * 入口方法，处理所有的Flow
     *
     * @param bsProcessContext 上下文
     * @param groupByFlowIdMap 待处理Flow
     */
    public static void process(BsProcessContext bsProcessContext,
        Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap) {

        // 拆分为e2e和hophop
        split(bsProcessContext, groupByFlowIdMap);

        // raw data dump
        RawDataDump.dumpRawData(bsProcessContext.getDriverContext(), groupByFlowIdMap);

        // 计算e2eFlow
        bsProcessContext.getE2eFun().accept(bsProcessContext.getDriverContext(), bsProcessContext.getE2eFlows());

        // 调用hopByHop计算
        if (!bsProcessContext.getHopByHopFlows().isEmpty()) {
            // The e2e function runs even when its map is empty, but the hop-by-hop function is
            // skipped when split collected nothing for it.
            bsProcessContext.getHopByHopFun()
                .accept(bsProcessContext.getDriverContext(), bsProcessContext.getHopByHopFlows());
        }
    }

    private static void split(BsProcessContext bsProcessContext,
        Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap) {

        // 转换为flow并过滤，然后对每个flow进行拆分
        for (Iterator<Map.Entry<Long, Map<Long, List<StructuredRecord>>>> flowIt = groupByFlowIdMap.entrySet()
            .iterator(); flowIt.hasNext(); ) {
            Map.Entry<Long, Map<Long, List<StructuredRecord>>> flowEntry = flowIt.next();

            // Unless raw data dump is on, each entry is removed from the caller's map as it is
            // read, which leaves the map empty; with dumping on, the entries stay for the dump
            // step in process.
            if (!bsProcessContext.getDriverContext().isRawDataDumpOn()) {
                flowIt.remove();
            }

            // Sets the log context for this flow, and clears the key so warnings do not carry the
            // previous flow's key.
            FlowInfoForLog.setFlowId(flowEntry.getKey());
            FlowInfoForLog.setKey(null);

            Map<Long, Flow<RawIfit>> groupByPeriodIdFlows =
                bsProcessContext.getConvertAndFilterFun().apply(bsProcessContext, flowEntry);
            if (groupByPeriodIdFlows.isEmpty()) {
                Funs.warnLogMsgWithFlowId(log, "all data are filtered");
                continue;
            }

            // A flow with no usable key is dropped here, since getDynamicFlowKey already logged
            // why; the per-flow context fields are set just before splitFun reads them.
            getDynamicFlowKey(flowEntry, groupByPeriodIdFlows).ifPresent(key -> {
                bsProcessContext.setGroupByPeriodIdFlows(groupByPeriodIdFlows);
                bsProcessContext.setKey(key);
                bsProcessContext.getSplitFun().accept(bsProcessContext);
            });
        }
    }


    private static Optional<DynamicFlowKey> getDynamicFlowKey(
        Map.Entry<Long, Map<Long, List<StructuredRecord>>> flowEntry,
        Map<Long, Flow<RawIfit>> groupByPeriodIdFlows) {

        // Only the first period's flow decides the key; with the TreeMap built by the IPRAN
        // convert function that is the lowest period id. The map is non-empty because split skips
        // empty results.
        Flow<RawIfit> flow = groupByPeriodIdFlows.values().iterator().next();
        if (flow.getHeads().isEmpty()) {
            // 没有首报文时从历史缓存中拿
            Optional<DynamicFlowKey> keyOp = BsE2eFuns.getNormalStateInfoMgr().getBk(flowEntry.getKey());
            if (!keyOp.isPresent()) {
                Funs.warnLogMsgWithFlowIdAndPeriod(log, "no head and not find key from history");
                return Optional.empty();
            }
            return keyOp;
        } else {
            // Heads that map to equal keys collapse under distinct, so several heads agreeing on
            // one key are accepted, while two different keys make the flow ambiguous and it is
            // skipped.
            List<DynamicFlowKey> keys = flow.getHeadRecords()
                .stream()
                .map(DynamicFlowKey::fromIfit)
                .distinct()
                .collect(Collectors.toList());
            if (keys.size() > 1) {
                Funs.warnLogMsgWithFlowIdAndPeriod(log, MessageFormat.format("too much keys {0}", keys));
                return Optional.empty();
            }
            return Optional.of(keys.get(0));
        }
    }

    /**
     * A period whose Flow fails valid() is logged and returned empty, so the caller leaves that
     * period out.
     */
    public static Optional<Flow<RawIfit>> getFlow(List<StructuredRecord> records, long timeId) {
        Flow<RawIfit> flow = IfitFuns.from(records, timeId);
        if (!flow.valid()) {
            Funs.warnLogMsgWithFlowIdAndPeriod(log, "no head and tail, or all firstPeriod discard");
            return Optional.empty();
        }
        return Optional.of(flow);
    }


    @Data
    @Accessors(chain = true)
    public static class BsProcessContext {
        private Map<DynamicFlowKey, Map<Long, Flow<RawIfit>>> e2eFlows;
        private Map<DynamicFlowKey, Map<Long, Flow<RawIfit>>> hopByHopFlows;
        private BiConsumer<DriverContext, Map<DynamicFlowKey, Map<Long, Flow<RawIfit>>>> e2eFun;
        private BiConsumer<DriverContext, Map<DynamicFlowKey, Map<Long, Flow<RawIfit>>>> hopByHopFun;
        private DriverContext driverContext;


        /**
         * These are per-flow scratch fields, overwritten for each flow in split, while the fields
         * above last for the whole batch.
         */
        private Map<Long, Flow<RawIfit>> groupByPeriodIdFlows;
        private DynamicFlowKey key;
        private Consumer<BsProcessContext> splitFun;
        private BiFunction<BsProcessContext, Map.Entry<Long, Map<Long, List<StructuredRecord>>>, Map<Long, Flow<RawIfit>>> convertAndFilterFun;


        /**
         * Defaults to an empty set, so the contains check in split returns false when no trigger
         * list was set.
         */
        private Set<String> insTriggerByEsqm = Collections.emptySet();
    }
}
