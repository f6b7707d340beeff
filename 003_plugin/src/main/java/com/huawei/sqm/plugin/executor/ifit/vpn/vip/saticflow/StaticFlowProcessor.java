/*
 * Runs the static flow part of VPN processing. accept builds a VpnProcessContext holding the
 * driver context, two result maps and the functions specific to static flows, then hands it with
 * the grouped records to VpnProcessorFuns.process. The context supplies a filter for flows, a
 * function that derives a StaticFlowKey from a flow, and the end-to-end and hop-by-hop
 * calculators. The processor holds no state of its own.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vip.saticflow;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.SerialBiConsumer;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.vpn.VpnProcessorFuns;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StaticFlowProcessor
        implements SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>> {
    private static final long serialVersionUID = 5709160032346096610L;
    private static final Logger LOGGER = LoggerFactory.getLogger(StaticFlowProcessor.class);
    /**
     * A flow must have exactly this many heads to be processed.
     */
    private static final int HEAD_COUNT = 1;

    @Override
    public void accept(final DriverContext driverContext,
                       final Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap) {
        final VpnProcessorFuns.VpnProcessContext<StaticFlowKey> vpnProcessContext = createContext(driverContext, groupByFlowIdMap);
        VpnProcessorFuns.process(vpnProcessContext, groupByFlowIdMap);
    }

    /**
     * Both result maps are presized to the number of top-level entries in the grouped input.
     */
    private VpnProcessorFuns.VpnProcessContext<StaticFlowKey> createContext(final DriverContext driverContext,
                                                                            final Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap) {
        return new VpnProcessorFuns.VpnProcessContext<StaticFlowKey>().
                setE2eFlows(Maps.newHashMapWithExpectedSize(groupByFlowIdMap.size())).
                setHopByHopFlows(Maps.newHashMapWithExpectedSize(groupByFlowIdMap.size())).
                setFilterFun(StaticFlowProcessor::filter).
                setCreateKeyFun(StaticFlowProcessor::createKey).
                setE2eFun(StaticFlowE2eCaculator::calc).
                setHopByHopFun(StaticFlowHopByHopCaculator::calc).
                setDriverContext(driverContext);
    }

    /**
     * Accepts a flow only when it has exactly one head and at least one tail. Any other shape is
     * logged as a warning and rejected.
     */
    private static boolean filter(final Flow<RawIfit> flow) {
        if ((flow.getHeads().size() != HEAD_COUNT) || CollectionUtils.isEmpty(flow.getTails())) {
            Funs.warnLogMsgWithFlowIdAndPeriod(LOGGER, "head or tail size not right");
            return false;
        }
        return true;
    }

    private static StaticFlowKey createKey(final Flow<RawIfit> flow) {
        StaticFlowKey flowKey = StaticFlowKey.from(flow.getHeadRecords().get(0));
        // The srcNodeId taken from the record's resId is replaced by the head's NE id, so the
        // key's source node comes from the head entry rather than the record.
        flowKey.setSrcNodeId(flow.getHeads().get(0).getNeId());
        return flowKey;
    }
}
