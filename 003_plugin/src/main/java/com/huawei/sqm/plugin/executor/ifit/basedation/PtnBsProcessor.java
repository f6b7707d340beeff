/*
 * Prepares IFIT PTN records for the shared processing in BsProcessorFuns. accept builds a
 * BsProcessContext whose callbacks are this class's conversion and split steps plus the PTN
 * end-to-end and hop-by-hop calculators, and then hands everything to BsProcessorFuns.process.
 * convertAndFilter turns one flow's records, grouped by period id, into one Flow per period. split
 * files the resulting flows into the end-to-end and hop-by-hop maps that the calculators consume.
 */
package com.huawei.sqm.plugin.executor.ifit.basedation;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.SerialBiConsumer;
import com.huawei.sqm.plugin.executor.FlowInfoForLog;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BSFuns;
import com.huawei.sqm.plugin.executor.ifit.IfitFuns;
import com.huawei.sqm.plugin.executor.ifit.PtnIfitFuns;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.basedation.BsProcessorFuns.BsProcessContext;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * Serializable consumer; the outer map key identifies a flow and the inner map groups that flow's
 * records by period id.
 */
public class PtnBsProcessor implements SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>> {
    private static final long serialVersionUID = -1720363458756925875L;
    
    @Override
    public void accept(DriverContext driverContext, Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap) {
        BsProcessContext bsProcessContext = createContext(driverContext, groupByFlowIdMap);
        BsProcessorFuns.process(bsProcessContext, groupByFlowIdMap);
    }
    
    /**
     * Both output maps are presized to the number of incoming flows, since each flow adds at most
     * one entry to each.
     */
    private BsProcessContext createContext(DriverContext driverContext,
                                                  Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap) {
        return new BsProcessContext().setDriverContext(driverContext)
            .setE2eFlows(Maps.newHashMapWithExpectedSize(groupByFlowIdMap.size()))
            .setHopByHopFlows(Maps.newHashMapWithExpectedSize(groupByFlowIdMap.size()))
            .setE2eFun(PtnE2eCalculator::calcE2e)
            .setHopByHopFun(PtnHopByHopCalculator::calcHopByHop)
            .setSplitFun(PtnBsProcessor::split)
            .setConvertAndFilterFun(PtnBsProcessor::convertAndFilter);
    }
    
    /**
     * Drops flows lacking head or tail records, and a flow left with no period goes into neither
     * map. Otherwise all its periods go to the end-to-end map, and the hop-by-hop map gets the
     * flow only when IfitFuns.getHopByHops finds hop data.
     */
    private static void split(BsProcessContext bsProcessContext) {
        BSFuns.removeIfNoHeadOrNoTail(bsProcessContext);
        if (bsProcessContext.getGroupByPeriodIdFlows().isEmpty()) {
            return;
        }
        bsProcessContext.getE2eFlows().put(bsProcessContext.getKey(), bsProcessContext.getGroupByPeriodIdFlows());
        Map<Long, Flow<RawIfit>> groupByPeriodIdHopFlows = IfitFuns.getHopByHops(
            bsProcessContext.getGroupByPeriodIdFlows());
        if (!groupByPeriodIdHopFlows.isEmpty()) {
            bsProcessContext.getHopByHopFlows().put(bsProcessContext.getKey(), groupByPeriodIdHopFlows);
        }
    }
    
    private static Map<Long, Flow<RawIfit>> convertAndFilter(BsProcessContext bsProcessContext,
                                                             Entry<Long, Map<Long, List<StructuredRecord>>> flowEntry) {
        Map<Long, List<StructuredRecord>> groupByPeriodIdMap = flowEntry.getValue();
        // De-duplication is applied only when the driver context enables it for PTN data.
        if (bsProcessContext.getDriverContext().isPtnDataDistinctOn()) {
            IfitFuns.distinct(groupByPeriodIdMap);
        }
        // The time window runs from the batch time id to one calculation period later; for
        // example, a time id of 60000 with a 60000 ms period gives an end time of 120000.
        long endTime = bsProcessContext.getDriverContext().getTimeId() + bsProcessContext.getDriverContext().getCalcPeriodMs();
        PtnIfitFuns.filterByTime(groupByPeriodIdMap, bsProcessContext.getDriverContext().getCalcPeriodMs(),
                                 bsProcessContext.getDriverContext().getTimeId(), endTime);
        // The first period is dropped only after time filtering, so it refers to the first period
        // left inside the window.
        PtnIfitFuns.removeFirstPeriod(groupByPeriodIdMap);
        /*
         * 将本批次的数据按period_id分割
         * Key:period_id
         * Value:该流某个period_id的所有记录
         */
        Map<Long, Flow<RawIfit>> datasGroupByPeriodId = new TreeMap<>(Long::compareTo);
        // The TreeMap keeps periods in ascending id order, and a period whose records yield no
        // Flow is left out.
        for (Entry<Long, List<StructuredRecord>> periodEntry : groupByPeriodIdMap.entrySet()) {
            FlowInfoForLog.setPeriodId(periodEntry.getKey());
            BsProcessorFuns.getFlow(periodEntry.getValue(), bsProcessContext.getDriverContext().getTimeId())
                .ifPresent(flow -> datasGroupByPeriodId.put(periodEntry.getKey(), flow));
        }
        return datasGroupByPeriodId;
    }
}
