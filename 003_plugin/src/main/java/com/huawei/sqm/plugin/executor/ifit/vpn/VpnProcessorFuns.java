/*
 * Turns iFIT records, grouped by flow id and then period id, into period-ordered Flow maps per
 * flow. It splits each flow into an end-to-end map and a hop-by-hop map, keyed by a caller-chosen
 * key, and hands both maps to caller-supplied consumers. process drives the steps: split converts
 * and filters, the raw input is dumped, then the consumers run. VpnProcessContext carries the
 * callbacks and the two output maps. In super environments SuperNeIdMapper rewrites hop NE ids
 * before filtering.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.debug.RawDataDump;
import com.huawei.sqm.plugin.executor.FlowInfoForLog;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.ifit.IfitFuns;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.inv.NeMgr;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.experimental.Accessors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VpnProcessorFuns {
    private static final Logger LOGGER = LoggerFactory.getLogger(com.huawei.sqm.plugin.executor.ifit.vpn.VpnProcessorFuns.class);

    private VpnProcessorFuns() {
    }

    /**
     * Every context field except filterByTime must be set, and e2eFlows and hopByHopFlows must be
     * mutable maps, since split writes into them.
     */
    public static <K> void process(VpnProcessContext<K> vpnProcessContext, Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap) {

        split(vpnProcessContext, groupByFlowIdMap);

        // Runs after split, which removes each processed flow from groupByFlowIdMap unless
        // raw-data dumping is on, so the dump only sees data when dumping is enabled.
        RawDataDump.dumpRawData(vpnProcessContext.getDriverContext(), groupByFlowIdMap);

        // The end-to-end consumer runs even when every flow was filtered out and its map is empty,
        // while the hop-by-hop consumer is skipped when its map is empty.
        vpnProcessContext.getE2eFun().accept(vpnProcessContext.getDriverContext(), vpnProcessContext.getE2eFlows());
        if (!vpnProcessContext.getHopByHopFlows().isEmpty()) {
            vpnProcessContext.getHopByHopFun().accept(vpnProcessContext.getDriverContext(), vpnProcessContext.getHopByHopFlows());
        }
    }

    //Split every flow to E2E and HopByHop
    private static <K> void split(VpnProcessContext<K> vpnProcessContext, Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap) {
        // Built before the loop because it reads resIds from the records of all flows, which the
        // removals below drop when dumping is off.
        SuperNeIdMapper idMapper = SuperNeIdMapper.getNeIdMapper(vpnProcessContext.getDriverContext(), groupByFlowIdMap);
        Iterator<Map.Entry<Long, Map<Long, List<StructuredRecord>>>> flowIt = groupByFlowIdMap.entrySet().iterator();
        while (flowIt.hasNext()) {
            Map.Entry<Long, Map<Long, List<StructuredRecord>>> flowEntry = flowIt.next();
            // Removal goes through the iterator so iteration can continue, and flowEntry keeps its
            // value, so the flow is still processed below.
            if (!vpnProcessContext.getDriverContext().isRawDataDumpOn()) {
                flowIt.remove();
            }
            FlowInfoForLog.setFlowId(flowEntry.getKey());

            Map<Long, List<StructuredRecord>> groupByPeriodIdMap = flowEntry.getValue();

            Map<Long, Flow<RawIfit>> groupByPeriodIdFlows = convertAndFilter(vpnProcessContext.getDriverContext(), idMapper, groupByPeriodIdMap, vpnProcessContext.getFilterFun(), vpnProcessContext);
            if (groupByPeriodIdFlows.isEmpty()) {
                Funs.warnLogMsgWithFlowId(LOGGER, "all data are filtered");
                continue;
            }

            // Periods are in ascending order, so the key comes from the earliest kept period; a
            // later flow yielding an equal key replaces the earlier entry in e2eFlows.
            K key = vpnProcessContext.getCreateKeyFun().apply(groupByPeriodIdFlows.values().iterator().next());

            vpnProcessContext.getE2eFlows().put(key, groupByPeriodIdFlows);

            Map<Long, Flow<RawIfit>> groupByPeriodIdHopFlows = IfitFuns.getHopByHops(groupByPeriodIdFlows);
            if (!groupByPeriodIdHopFlows.isEmpty()) {
                vpnProcessContext.getHopByHopFlows().put(key, groupByPeriodIdHopFlows);
            }
        }

    }

    private static <K> Map<Long, Flow<RawIfit>> convertAndFilter(DriverContext context, SuperNeIdMapper idMapper, Map<Long, List<StructuredRecord>> groupByPeriodIdMap, Predicate<Flow<RawIfit>> filterFun, VpnProcessContext<K> vpnProcessContext) {
        // Distinct, the time filter and first-period removal change the raw map in place, in this
        // order, before anything is converted.
        IfitFuns.distinct(groupByPeriodIdMap);
        // Without a custom filterByTime, records are kept from timeId to timeId plus calcPeriodMs;
        // for example, timeId 600000 with a 300000 ms period gives a window ending at 900000.
        if (null == vpnProcessContext.getFilterByTime()) {
            Funs.filterByTime(groupByPeriodIdMap, context.getTimeId(), context.getTimeId() + context.getCalcPeriodMs());
        } else {
            vpnProcessContext.getFilterByTime().accept(context, groupByPeriodIdMap);
        }
        //discard the first period
        IfitFuns.removeFirstPeriod(groupByPeriodIdMap);

        // TreeMap keeps period ids ascending, which split relies on when it builds the key, and
        // periods whose flow is rejected are simply absent.
        Map<Long, Flow<RawIfit>> datasGroupByPeriodId = new TreeMap<>(Long::compareTo);
        for (Map.Entry<Long, List<StructuredRecord>> periodEntry : groupByPeriodIdMap.entrySet()) {
            FlowInfoForLog.setPeriodId(periodEntry.getKey());
            getFlow(idMapper, periodEntry.getValue(), context.getTimeId(), filterFun)
                    .ifPresent(flow -> datasGroupByPeriodId.put(periodEntry.getKey(), flow));
        }

        return datasGroupByPeriodId;
    }

    private static Optional<Flow<RawIfit>> getFlow(SuperNeIdMapper idMapper, List<StructuredRecord> records, long timeId, Predicate<Flow<RawIfit>> filterFun) {
        // NE ids are mapped before filterFun runs, so the filter sees mapped ids, and a failure in
        // either step rejects the whole period.
        Flow<RawIfit> flow = IfitFuns.from(records, timeId);

        if (!idMapper.mapNeIdIfSuper(flow)) {
            return Optional.empty();
        }

        if (!filterFun.test(flow)) {
            return Optional.empty();
        }
        return Optional.of(flow);
    }

    /**
     * Outside super mode every flow passes unchanged; in super mode each hop's NE id is looked up
     * in neIdMap.
     */
    private static class SuperNeIdMapper {
        private static final Logger LOGGER = LoggerFactory.getLogger(com.huawei.sqm.plugin.executor.ifit.vpn.VpnProcessorFuns.SuperNeIdMapper.class);

        private final boolean superEnv;
        private final Map<String, String> neIdMap;

        public static SuperNeIdMapper getNeIdMapper(DriverContext context, Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap) {
            if (context.isSuper()) {
                Set<String> resIds =
                        groupByFlowIdMap.values().stream().
                                flatMap(map -> map.values().stream()).
                                flatMap(Collection::stream).
                                map(record -> record.getString("resId")).
                                collect(Collectors.toSet());
                return new SuperNeIdMapper(true, NeMgr.getSuperLJIdByIPLJId(context.getHadoopConf(), context.getNePartitionNumber(), resIds));
            }
            return new SuperNeIdMapper(false, Collections.emptyMap());
        }

        public boolean mapNeIdIfSuper(Flow<RawIfit> flow) {
            if (!superEnv) {
                return true;
            }
            List<RawIfit> datas = flow.getHopByHopDatas();
            for (RawIfit data : datas) {
                // Ids are rewritten in place hop by hop, so when a later hop has no mapping, the
                // earlier hops are already changed; the caller then drops the flow.
                String ljId = neIdMap.get(data.getNeId());
                if (null == ljId) {
                    Funs.warnLogMsgWithFlowIdAndPeriod(LOGGER, MessageFormat.format("not find super longjing id {0} discard", data.getNeId()));
                    return false;
                }
                data.setNeId(ljId);
            }
            return true;
        }

        @java.lang.SuppressWarnings("all")
        private SuperNeIdMapper(final boolean superEnv, final Map<String, String> neIdMap) {
            this.superEnv = superEnv;
            this.neIdMap = neIdMap;
        }
    }

    /**
     * Lombok generates getters and setters, and the setters are chained so that each returns this.
     */
    @Data
    @Accessors(chain = true)
    public static class VpnProcessContext<K> {
        private Function<Flow<RawIfit>, K> createKeyFun;
        private Predicate<Flow<RawIfit>> filterFun;
        private Map<K, Map<Long, Flow<RawIfit>>> e2eFlows;
        private Map<K, Map<Long, Flow<RawIfit>>> hopByHopFlows;
        private BiConsumer<DriverContext, Map<K, Map<Long, Flow<RawIfit>>>> e2eFun;
        private BiConsumer<DriverContext, Map<K, Map<Long, Flow<RawIfit>>>> hopByHopFun;
        private DriverContext driverContext;
        /**
         * Optional; when it is null, convertAndFilter applies the default time-window filter
         * instead.
         */
        private BiConsumer<DriverContext, Map<Long, List<StructuredRecord>>> filterByTime;
    }
}
