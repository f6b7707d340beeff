/*
 * Turns grouped iFIT records for VLL services into end-to-end and hop-by-hop results. It returns
 * early when the driver context reports no VLL monitor partitions. Otherwise it builds a
 * VpnProcessContext and passes it, with the grouped records, to the shared VPN processing routine.
 * The context supplies the VLL-specific steps: a flow filter, key creation, the two calculators
 * and a time filter.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.SerialBiConsumer;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.ifit.PtnIfitFuns;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.vpn.VpnProcessorFuns;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes VLL flows into end-to-end and hop-by-hop results.
 */
public final class VllProcessor implements SerialBiConsumer<DriverContext,
    Map<Long, Map<Long, List<StructuredRecord>>>> {
    /**
     * Kept fixed because instances pass through SerialBiConsumer and may be serialized.
     */
    private static final long serialVersionUID = 8954775952685638188L;

    private static final Logger LOGGER = LoggerFactory.getLogger(VllProcessor.class);

    /**
     * The filter accepts a VLL flow only when it has exactly this many heads and exactly
     * TAIL_COUNT tails.
     */
    private static final int HEAD_COUNT = 1;

    private static final int TAIL_COUNT = 1;

    @Override
    public void accept(
        DriverContext driverContext,
        Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap) {
        final int vllMonitorPartitionNumber = driverContext.getVllMonitorPartitionNumber();
        // Zero partitions means there is no VLL monitor inventory, so the method logs a warning
        // and returns before any context or map is allocated.
        if (vllMonitorPartitionNumber == 0) {
            LOGGER.warn("no vll monitor inv");
            return;
        }

        final VpnProcessorFuns.VpnProcessContext<VllMonitorKey> vpnProcessContext = createContext(
            driverContext,
            groupByFlowIdMap);

        VpnProcessorFuns.process(
            vpnProcessContext,
            groupByFlowIdMap);
    }

    private VpnProcessorFuns.VpnProcessContext<VllMonitorKey> createContext(
        DriverContext driverContext,
        Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap) {
        // Both result maps are presized to the number of outer groups, so 40 groups leave room for
        // 40 entries without rehashing.
        return new VpnProcessorFuns.VpnProcessContext<VllMonitorKey>()
            .setE2eFlows(Maps.newHashMapWithExpectedSize(groupByFlowIdMap.size()))
            .setHopByHopFlows(Maps.newHashMapWithExpectedSize(groupByFlowIdMap.size()))
            .setFilterFun(VllProcessor::filter)
            .setCreateKeyFun(VllMonitorKey::createKey)
            .setE2eFun(VllE2eCaculator::calc)
            .setHopByHopFun(VllHopByHopCaculator::calc)
            .setFilterByTime(PtnIfitFuns::filterByTimeFunc)
            .setDriverContext(driverContext);
    }

    /**
     * A flow with one head and two tails returns false and logs a warning, which keeps it out of
     * both calculations.
     */
    private static boolean filter(Flow<RawIfit> flow) {
        if (flow.getHeads().size() == HEAD_COUNT
            && flow.getTails().size() == TAIL_COUNT) {
            return true;
        } else {
            Funs.warnLogMsgWithFlowIdAndPeriod(LOGGER, "head or tail size != 1");
            return false;
        }
    }
}
