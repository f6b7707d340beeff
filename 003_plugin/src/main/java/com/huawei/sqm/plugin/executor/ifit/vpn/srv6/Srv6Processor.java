/*
 * Feeds SRv6 flow records into the shared VPN processing pipeline. accept drops the whole batch
 * with a warning when the driver context reports zero SRv6 monitor partitions. Otherwise it builds
 * a VpnProcessContext and passes it, with the grouped records, to VpnProcessorFuns.process. The
 * context bundles a flow filter, a monitor-key builder, the SRv6 end-to-end and hop-by-hop
 * calculators, and two empty flow maps. The filter admits only flows with exactly one head and one
 * tail, and createKey reads the first head, tail and head record, which matches that shape.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.srv6;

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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Srv6Processor implements SerialBiConsumer<DriverContext, Map<Long, Map<Long, List<StructuredRecord>>>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(Srv6Processor.class);

    private static final long serialVersionUID = 8954775952685638188L;

    /**
     * Exact number of heads a flow must have to pass filter, so a flow with two heads or none is
     * rejected.
     */
    private static final int HEAD_COUNT = 1;

    /**
     * Exact number of tails a flow must have to pass filter.
     */
    private static final int TAIL_COUNT = 1;

    @Override
    public void accept(DriverContext driverContext, Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap) {
        // 过滤掉未传INV记录
        int srv6MonitorPartitionNumber = driverContext.getSrv6MonitorPartitionNumber();

        // A partition count of zero is read as no SRv6 monitor inventory being supplied, so
        // nothing is built or processed for this batch.
        if (srv6MonitorPartitionNumber == 0) {
            LOGGER.warn("no srv6 monitor inv");
            return;
        }

        VpnProcessorFuns.VpnProcessContext<Srv6MonitorKey> vpnProcessContext = createContext(driverContext, groupByFlowIdMap);

        VpnProcessorFuns.process(vpnProcessContext, groupByFlowIdMap);
    }

    /**
     * Both flow maps start empty and are presized to the number of outer groups in the input.
     */
    private VpnProcessorFuns.VpnProcessContext<Srv6MonitorKey> createContext(DriverContext driverContext, Map<Long, Map<Long, List<StructuredRecord>>> groupByFlowIdMap) {
        return new VpnProcessorFuns.VpnProcessContext<Srv6MonitorKey>()
                .setE2eFlows(Maps.newHashMapWithExpectedSize(groupByFlowIdMap.size()))
                .setHopByHopFlows(Maps.newHashMapWithExpectedSize(groupByFlowIdMap.size()))
                .setFilterFun(Srv6Processor::filter)
                .setCreateKeyFun(Srv6Processor::createKey)
                .setE2eFun(Srv6E2eCaculator::calc)
                .setHopByHopFun(Srv6HopByHopCaculator::calc)
                .setDriverContext(driverContext);
    }

    /**
     * Returns true only for one head and one tail; any other combination, such as one head with
     * two tails, logs a warning and returns false.
     */
    private static boolean filter(Flow<RawIfit> flow) {
        if (flow.getHeads().size() == HEAD_COUNT && flow.getTails().size() == TAIL_COUNT) {
            return true;
        }

        Funs.warnLogMsgWithFlowIdAndPeriod(LOGGER, "head or tail size != 1");
        return false;
    }

    /**
     * The key takes source NE and interface from the head, destination NE from the tail, and
     * locatorPrefix and flowId from the first head record.
     */
    private static Srv6MonitorKey createKey(Flow<RawIfit> flow) {
        StructuredRecord headRecord = flow.getHeadRecords().get(0);
        RawIfit head = flow.getHeads().get(0);
        RawIfit tail = flow.getTails().get(0);

        Srv6MonitorKey key = new Srv6MonitorKey()
                .setSrcNodeId(head.getNeId())
                .setSrcIfIndex(head.getIfIndex())
                .setPeerLocatorAddr(headRecord.getString("locatorPrefix"))
                .setDstNodeId(tail.getNeId())
                .setFlowId(headRecord.getLong("flowId"));

        String vpnType = headRecord.getString("vpnType");
        // A vpnType containing VPWS in any letter case sets evplId; any other value, including
        // null, sets vrf from vpnName, so this method sets exactly one of the two.
        if (StringUtils.containsIgnoreCase(vpnType, "VPWS")) {
            key.setEvplId(headRecord.getString("evplId"));
        } else {
            key.setVrf(headRecord.getString("vpnName"));
        }

        return key;
    }
}
