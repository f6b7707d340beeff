/*
 * Plugs IPRAN-specific steps into the shared pipeline in BsProcessorFuns for one batch of flows.
 * Each call builds a fresh context with empty e2e and hop-by-hop maps, the IPRAN calculators and
 * the ESQM-triggered instance set read from HDFS. Its convert function cleans each flow's periods
 * and turns them into Flow objects. Its split function decides whether a flow feeds the e2e
 * calculation, the hop-by-hop calculation, or both.
 */
package com.huawei.sqm.plugin.executor.ifit.basedation;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.SerialBiConsumer;
import com.huawei.sqm.plugin.executor.FlowInfoForLog;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BSFuns;
import com.huawei.sqm.plugin.executor.ifit.IfitFuns;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.basedation.BsProcessorFuns.BsProcessContext;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IpranBsProcessor implements SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>> {
    private static final long serialVersionUID = -1720363458756925875L;

    @Override
    public void accept(DriverContext driverContext, Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap) {
        BsProcessContext bsProcessContext = createContext(driverContext, groupByFlowIdMap);
        // 入口方法，处理所有的Flow
        BsProcessorFuns.process(bsProcessContext, groupByFlowIdMap);
    }

    private BsProcessContext createContext(DriverContext driverContext,
        Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap) {
        // Both maps are pre-sized to the flow count, since split adds at most one key per flow to
        // each; the trigger set is read from HDFS on every call.
        return new BsProcessContext().setDriverContext(driverContext)
            .setE2eFlows(Maps.newHashMapWithExpectedSize(groupByFlowIdMap.size()))
            .setHopByHopFlows(Maps.newHashMapWithExpectedSize(groupByFlowIdMap.size()))
            .setE2eFun(IpranE2eCaculator::calcE2e)
            .setHopByHopFun(IpranHopByHopCaculator::calcHopByHop)
            .setSplitFun(IpranBsProcessor::split)
            .setInsTriggerByEsqm(InsTriggerByEsqmMgr.get(driverContext.getHadoopConf(),
                driverContext.getIfitInsTriggerByEsqmPartitionNumber()))
            .setConvertAndFilterFun(IpranBsProcessor::convertAndFilter);
    }

    private static void split(BsProcessContext bsProcessContext) {
        // An instance triggered by ESQM skips e2e and takes its esqmId as its id, going only to
        // hop-by-hop; any other instance needs a period with both head and tail to enter e2e.
        if (!bsProcessContext.getInsTriggerByEsqm().contains(bsProcessContext.getKey().getEsqmId())) {
            // 去掉无首或无尾的分区
            BSFuns.removeIfNoHeadOrNoTail(bsProcessContext);

            if (bsProcessContext.getGroupByPeriodIdFlows().isEmpty()) {
                // A flow left with no complete period is dropped entirely, so it gets no
                // hop-by-hop entry either.
                return;
            }

            // 放入待计算的e2e Flow
            bsProcessContext.getE2eFlows().put(bsProcessContext.getKey(), bsProcessContext.getGroupByPeriodIdFlows());
        } else {
            // 由ESQM触发的实例，用esqmId作为id
            bsProcessContext.getKey().setId(bsProcessContext.getKey().getEsqmId());
        }

        // 提取逐跳Flow
        Map<Long, Flow<RawIfit>> groupByPeriodIdHopFlows = IfitFuns.getHopByHops(
            bsProcessContext.getGroupByPeriodIdFlows());
        if (!groupByPeriodIdHopFlows.isEmpty()) {
            bsProcessContext.getHopByHopFlows()
                .put(bsProcessContext.getKey(), groupByPeriodIdHopFlows);
            // This key object was stored in e2eFlows above, so setting the flag here is what the
            // e2e result reports as hop-by-hop on.
            bsProcessContext.getKey().setHopByHop(true);
        }
    }

    private static Map<Long, Flow<RawIfit>> convertAndFilter(BsProcessContext bsProcessContext,
        Map.Entry<Long, Map<Long, List<StructuredRecord>>> flowEntry) {
        Map<Long, List<StructuredRecord>> groupByPeriodIdMap = flowEntry.getValue();
        // 去重
        IfitFuns.distinct(groupByPeriodIdMap);
        // 过滤时间
        Funs.filterByTime(groupByPeriodIdMap,
            bsProcessContext.getDriverContext().getTimeId(),
            bsProcessContext.getDriverContext().getTimeId() + bsProcessContext
                .getDriverContext()
                .getCalcPeriodMs());

        // 过滤首分区
        IfitFuns.removeFirstPeriod(groupByPeriodIdMap);

        // 转换成Flow
        Map<Long, Flow<RawIfit>> datasGroupByPeriodId = new TreeMap<>(Long::compareTo);
        for (Map.Entry<Long, List<StructuredRecord>> periodEntry : groupByPeriodIdMap.entrySet()) {
            FlowInfoForLog.setPeriodId(periodEntry.getKey());
            BsProcessorFuns.getFlow(periodEntry.getValue(), bsProcessContext.getDriverContext().getTimeId())
                .ifPresent(flow -> datasGroupByPeriodId.put(periodEntry.getKey(), flow));
        }

        return datasGroupByPeriodId;
    }
}
