/*
 * Turns one batch of records grouped by flow key into per-period flows. For each key whose source
 * and destination addresses match a learned base-station device, it computes a result and
 * publishes it to a Kafka topic. accept sets the order: convert each key through the subclass's
 * convert, build the shared context, initialise partition state, calc each matched key, update
 * state for the no-flow case, persist state and learn devices. Subclasses supply the context,
 * state, topic name, conversion and per-key calculation. Both input maps are drained as keys are
 * handled.
 */
package com.huawei.sqm.plugin.executor.esqm;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.odae.plugin.kafka.producer.KafkaSaver;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.SerialBiConsumer;
import com.huawei.sqm.plugin.executor.DynamicFlowKey;
import com.huawei.sqm.plugin.executor.FlowInfoForLog;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BSFuns;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BsContext;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.GtpSctpRst;
import com.huawei.sqm.plugin.executor.bs.state.PartitionState;
import com.huawei.sqm.plugin.executor.bs.state.StateContext;
import com.huawei.sqm.plugin.executor.inv.NodebMatchRst;
import com.huawei.sqm.plugin.executor.perf.EnumPosition;
import com.huawei.sqm.plugin.executor.perf.Flow;
import com.huawei.sqm.plugin.executor.perf.RawPerf;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsEsqmProccessor<P extends RawPerf> implements SerialBiConsumer<DriverContext, Map<DynamicFlowKey, List<StructuredRecord>>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbsEsqmProccessor.class);

    private static final long serialVersionUID = 309966932906988525L;

    /**
     * Columns that identify duplicate records within one period; distinct passes them to
     * Funs.distinct.
     */
    private static final List<String> DISTINCT_KEY_COLS = Arrays.asList("resId", "portIfIndex", "flowDirection");

    /**
     * Assumes the flow's E2E data list is non-empty. The VRF of its first entry becomes the
     * result's VPN, with "_public_" turned into an empty string.
     */
    protected static <P extends RawPerf> void fillVrf(GtpSctpRst rst, Flow<P> flow) {
        String vrf = flow.getE2EDatas().get(0).getVrf();
        vrf = StringUtils.equals(vrf, "_public_") ? "" : vrf;
        rst.setVpn(vrf);
    }

    protected static void distinct(Map<Long, List<StructuredRecord>> groupByPeriodMap) {
        Funs.distinct(groupByPeriodMap, DISTINCT_KEY_COLS);
    }

    @Override
    public void accept(DriverContext driverContext, Map<DynamicFlowKey, List<StructuredRecord>> datasGroupByKey) {
        Map<DynamicFlowKey, Map<Long, Flow<P>>> datasGroupByKeyThenByPeriod = groupByKeyAndPeriod(driverContext, datasGroupByKey);
        BsContext<P> bsContext = createBsContext(driverContext, datasGroupByKeyThenByPeriod);
        PartitionState partitionState = getPartitionState(driverContext);
        // State is initialised here, before any calc call below reads or updates it.
        partitionState.ini(driverContext.getKafkaConfig());
        // The saver is closed when the loop ends, before the no-flow state pass and the disk save
        // run.
        try (KafkaSaver kafkaSaver = new KafkaSaver(driverContext.getKafkaConfig(), getFlowTopicName(), BSFuns::getNodebName)) {
            // bsFlows groupByKey
            for (Iterator<Map.Entry<DynamicFlowKey, Map<Long, Flow<P>>>> it = datasGroupByKeyThenByPeriod.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<DynamicFlowKey, Map<Long, Flow<P>>> flowsHaveSameKey = it.next();
                DynamicFlowKey dynamicFlowKey = flowsHaveSameKey.getKey();
                FlowInfoForLog.setKey(dynamicFlowKey.toString());
                // Keys with no device match produce no result, yet they are still removed from the
                // map below.
                bsContext.getWireLessDevMgr().match(bsContext.getLearnedDevs(), dynamicFlowKey.getSrcIpAddr(), dynamicFlowKey.getDstIpAddr(), bsContext.getNodeBMatchCallBack())
                        .ifPresent(matchRst -> kafkaSaver.save(calc(bsContext, flowsHaveSameKey, matchRst, partitionState)));
                it.remove();
            }
        }
        // Runs only after every matched key has been calculated, with a context built by the
        // subclass.
        partitionState.calcNoFlowInCurrentPeriod(getNoFlowContext(bsContext));
        partitionState.save2DiskIfChange();
        BSFuns.learnNodebsIfNeed(driverContext.getKafkaConfig(), bsContext.getLearnedDevs());
    }

    /**
     * Each key's records are converted into per-period flows. Keys whose conversion comes back
     * empty are logged and left in the input map. Converted keys are removed from it.
     */
    private Map<DynamicFlowKey, Map<Long, Flow<P>>> groupByKeyAndPeriod(DriverContext driverContext, Map<DynamicFlowKey, List<StructuredRecord>> datasGroupByKey) {
        Map<DynamicFlowKey, Map<Long, Flow<P>>> datasGroupByKeyAndPeriod = Maps.newHashMapWithExpectedSize(datasGroupByKey.size());
        for (Iterator<Map.Entry<DynamicFlowKey, List<StructuredRecord>>> it = datasGroupByKey.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<DynamicFlowKey, List<StructuredRecord>> entry = it.next();
            DynamicFlowKey dynamicFlowKey = entry.getKey();
            FlowInfoForLog.setKey(dynamicFlowKey.toString());
            Map<Long, Flow<P>> flows = convert(driverContext, entry);
            if (flows.isEmpty()) {
                Funs.warnLogMsgWithFlowKey(LOGGER, "is empty after convert and filter");
                continue;
            }
            datasGroupByKeyAndPeriod.put(dynamicFlowKey, flows);
            it.remove();
        }
        return datasGroupByKeyAndPeriod;
    }

    protected abstract BsContext<P> createBsContext(DriverContext driverContext, Map<DynamicFlowKey, Map<Long, Flow<P>>> datasGroupByKeyThenByPeriod);

    protected abstract PartitionState getPartitionState(DriverContext driverContext);

    protected abstract String getFlowTopicName();

    protected abstract GtpSctpRst calc(BsContext<P> bsContext, Map.Entry<DynamicFlowKey, Map<Long, Flow<P>>> flowsHaveSameKey, NodebMatchRst nodebMatchRst, PartitionState partitionState);

    protected abstract StateContext getNoFlowContext(BsContext<P> bsContext);

    protected abstract Map<Long, Flow<P>> convert(DriverContext driverContext, Map.Entry<DynamicFlowKey, List<StructuredRecord>> datasHaveSameKeyEntry);

    /**
     * Splits raw records into heads and tails and skips transit records. Any record whose position
     * is not HEAD counts as a tail. Tails from a device already present as a head are then
     * dropped: for example, heads on device A and tails on A and B leave only the B tail. The
     * flow's time id is the given one, not the period key.
     */
    protected Flow<P> createFlowFromPerf(List<P> rawPerfs, long timeId) {
        Flow<P> f = new Flow<>();
        f.setTimeId(timeId);

        for (P data : rawPerfs) {
            if (data.isTransitx()) {
                continue;
            }

            if (data.getPosition() == EnumPosition.HEAD) {
                f.getHeads().add(data);
            } else {
                f.getTails().add(data);
            }
        }
        Set<String> headNeIds = f.getHeads().stream().map(RawPerf::getNeId).collect(Collectors.toSet());
        f.getTails().removeIf(perf -> headNeIds.contains(perf.getNeId()));
        return f;
    }
}
