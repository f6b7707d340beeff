/*
 * Evaluates SCTP flows for IP RAN ESQM detection and runs a normal/poor-quality/interrupt state
 * machine for the RESTRAN_RADIO indicator. convert maps the records of one flow key into a single
 * flow stored under period 0, consulting the static NORMAL_STATE_INFO_MGR. calc folds that flow's
 * samples into a GtpSctpRst, records head/tail history and hands the result to PartitionState to
 * compute the status. The STATE_FUNS handlers are registered under the "sctp" state manager, and
 * both static maps are shared by every instance.
 */
package com.huawei.sqm.plugin.executor.esqm;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.executor.DynamicFlowKey;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.bs.EnumDetectionMode;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BSFuns;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BsContext;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.EnumProtocolName;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.GtpSctpRst;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.IPRanBsFuns;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.NormalStateInfoMgr;
import com.huawei.sqm.plugin.executor.bs.state.EnumIndicator;
import com.huawei.sqm.plugin.executor.bs.state.EnumIndicatorState;
import com.huawei.sqm.plugin.executor.bs.state.PartitionState;
import com.huawei.sqm.plugin.executor.bs.state.StateContext;
import com.huawei.sqm.plugin.executor.bs.state.StateFuns;
import com.huawei.sqm.plugin.executor.bs.state.StateMgr;
import com.huawei.sqm.plugin.executor.inv.NodebMatchRst;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class SctpProccessor extends AbsEsqmProccessor<RawSctp> {
    /**
     * Filled once in the static block and passed to StateMgr in getPartitionState; only
     * RESTRAN_RADIO gets handlers.
     */
    public static final Map<EnumIndicator, Map<EnumIndicatorState, Consumer<StateContext>>>
            STATE_FUNS = new EnumMap<>(EnumIndicator.class);

    /**
     * Static, so head/tail history and cached interfaces persist across periods and instances.
     */
    private static final NormalStateInfoMgr<DynamicFlowKey, DynamicFlowKey, RawSctp>
            NORMAL_STATE_INFO_MGR = new NormalStateInfoMgr<>();

    private static final long serialVersionUID = 6945773617894317788L;

    static {

        // One handler per current state, keyed by the state it evaluates.
        Map<EnumIndicatorState, Consumer<StateContext>> pktLossFuns =
                new EnumMap<>(EnumIndicatorState.class);
        pktLossFuns.put(EnumIndicatorState.NORMAL, SctpProccessor::sctpNormalState);
        pktLossFuns.put(EnumIndicatorState.POOR_QUALITY, SctpProccessor::sctpPoorState);
        pktLossFuns.put(EnumIndicatorState.INTERRUT, SctpProccessor::sctpInterrutState);

        SctpProccessor.STATE_FUNS.put(EnumIndicator.RESTRAN_RADIO, pktLossFuns);
    }

    /**
     * A null result resets durations rather than counting toward any state. Interrupt is checked
     * before quality, so a sample with both shutdowns and retransmissions over threshold moves
     * toward INTERRUT.
     */
    private static void sctpNormalState(StateContext stateContext) {

        if (stateContext.getRst() == null) {
            stateContext.getIndicatorState().restDurations();
            return;
        }

        if (sctpInterrut(stateContext)) {// 中断
            return;
        }

        // Accumulates duration toward POOR_QUALITY, passing the pktLoss restrainCount to the state
        // helper.
        if (sctpRestranRadioOverThreshold(stateContext)) {
            StateFuns.accDurationAndSetNewStateIfNeed(
                    stateContext,
                    EnumIndicatorState.POOR_QUALITY,
                    stateContext.getPolicy().getPktLoss().getRestrainCount());
            return;
        }

        stateContext.getIndicatorState().restDurations();
    }

    /**
     * Returns true after accumulating toward INTERRUT, so callers stop further checks. Its call
     * also writes the shutdown count as the event indicator value, even when it returns false.
     */
    private static boolean sctpInterrut(StateContext stateContext) {
        if (sctpShutDownCountOverThreshold(stateContext)) {

            StateFuns.accDurationAndSetNewStateIfNeed(
                    stateContext,
                    EnumIndicatorState.INTERRUT,
                    stateContext.getPolicy().getEsqmInterrupt().getRestrainCount());

            return true;
        }

        return false;
    }

    /**
     * Overwrites the event indicator value with the max ratio before comparing, so the context
     * keeps the value of whichever check ran last.
     */
    private static boolean sctpRestranRadioOverThreshold(StateContext stateContext) {
        stateContext.setEventIndicatorValue(stateContext.getRst().getMaxRestranRadio());
        return Funs.isOverThreshold(
                stateContext.getRst().getMaxRestranRadio(),
                stateContext.getPolicy().getPktLoss().getPktLossRate());
    }

    private static boolean sctpShutDownCountOverThreshold(StateContext stateContext) {
        stateContext.setEventIndicatorValue(stateContext.getRst().getShutDownCount());

        return Funs.isOverThreshold(
                stateContext.getRst().getShutDownCount(),
                stateContext.getPolicy().getEsqmInterrupt().getShutDown());
    }

    /**
     * With a null result both checks are skipped and the period counts toward recovery to NORMAL
     * using pktLoss recoveryCount. A still-poor sample resets durations, so any partial recovery
     * restarts.
     */
    private static void sctpPoorState(StateContext stateContext) {

        if (stateContext.getRst() != null && sctpInterrut(stateContext)) {
            return;
        }

        if (stateContext.getRst() != null && sctpRestranRadioOverThreshold(stateContext)) {
            stateContext.getIndicatorState().restDurations();
            return;
        }

        StateFuns.accDurationAndSetNewStateIfNeed(
                stateContext,
                EnumIndicatorState.NORMAL,
                stateContext.getPolicy().getPktLoss().getRecoveryCount());
    }

    /**
     * Short-circuit: when shutdowns exceed the threshold the ratio is not checked and the event
     * value stays the shutdown count. Recovery uses the esqmInterrupt recoveryCount, not the
     * pktLoss one.
     */
    private static void sctpInterrutState(StateContext stateContext) {
        if (stateContext.getRst() != null
                && (sctpShutDownCountOverThreshold(stateContext)
                || sctpRestranRadioOverThreshold(stateContext))) {
            stateContext.getIndicatorState().restDurations();
            return;
        }

        StateFuns.accDurationAndSetNewStateIfNeed(
                stateContext,
                EnumIndicatorState.NORMAL,
                stateContext.getPolicy().getEsqmInterrupt().getRecoveryCount());
    }

    @Override
    protected GtpSctpRst calc(
            final BsContext<RawSctp> bsContext,
            final Map.Entry<DynamicFlowKey, Map<Long, Flow<RawSctp>>> flowsHaveSameKey,
            final NodebMatchRst nodebMatchRst,
            final PartitionState partitionState) {
        bsContext.setFlowsHaveSameKey(flowsHaveSameKey);
        bsContext.setNodebMatchRst(nodebMatchRst);

        // Takes the first flow only; convert stores its single flow under key 0, so the map is
        // expected to be non-empty.
        final Flow<RawSctp> flow = flowsHaveSameKey.getValue().values().iterator().next();
        final List<RawSctp> rawSctps = flow.getE2EDatas();

        // History is updated only when both heads and tails exist in this period.
        if (!CollectionUtils.isEmpty(flow.getHeads())
                && !CollectionUtils.isEmpty(flow.getTails())) {
            NORMAL_STATE_INFO_MGR.updateHeadTail(
                    flowsHaveSameKey.getKey(), flow.getHeads(), flow.getTails());
        }

        // The result is built in order: indicators, then NE/region path, VRF, NodeB match and IP
        // RAN fields, before the status is computed from it.
        GtpSctpRst rst = new GtpSctpRst().setProtocolName(EnumProtocolName.SCTP);
        calcAndFillIndicators(rawSctps, rst);
        IPRanBsFuns.fillNeIfRegionPath(bsContext, rst);
        fillVrf(rst, flow);
        BSFuns.fillNodeb(rst, nodebMatchRst);
        IPRanBsFuns.fillIpranSpecial(
                rst,
                flowsHaveSameKey.getKey(),
                bsContext.getDriverContext().getTimeId(),
                EnumDetectionMode.IPRAN_ESQM);

        // sctp此处无需再区分首尾端
        rst.setStatus(
                partitionState.calcHasFlowInCurrentPeriod(
                        new StateContext().setPolicyMgr(bsContext.getStatePolicyMgr()).setRst(rst)));

        return rst;
    }

    /**
     * Throws on an empty sample list because getAsDouble needs at least one value.
     */
    private void calcAndFillIndicators(final List<RawSctp> rawSctps, GtpSctpRst rst) {
        final double maxRestranRadio =
                rawSctps.stream().mapToDouble(RawSctp::getRestranRadio).max().getAsDouble();

        // Groups samples per network element and interface by the "neId,ifIndex" string.
        final Map<String, List<RawSctp>> groupByIf =
                rawSctps.stream()
                        .collect(
                                Collectors.groupingBy(sctp -> sctp.getNeId() + "," + sctp.getIfIndex()));

        // Sums shutdowns per interface and keeps the largest. For example, A,1 with two shutdown
        // samples and B,2 with one gives 2.
        final int shutDownCount =
                groupByIf.values().stream()
                        .mapToInt(sctps -> sctps.stream().mapToInt(sctp -> sctp.getShutdowncount()).sum())
                        .max()
                        .orElse(0);

        rst.setMaxRestranRadio(maxRestranRadio);
        // The average field receives the same maximum value.
        rst.setAvgRestranRadio(maxRestranRadio);
        rst.setShutDownCount(shutDownCount);
    }

    @Override
    protected String getFlowTopicName() {
        return "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_SCTPFLOW_STREAM_MIN1._DEFAULT";
    }

    /**
     * Every record of the key goes into period 0 and passes through distinct before the flow is
     * built with the driver's time id.
     */
    @Override
    protected Map<Long, Flow<RawSctp>> convert(
            final DriverContext driverContext,
            final Map.Entry<DynamicFlowKey, List<StructuredRecord>> datasHaveSameKeyEntry) {
        final Map<Long, List<StructuredRecord>> datasGroupByPeriod = new HashMap<>();
        datasGroupByPeriod.put(0L, datasHaveSameKeyEntry.getValue());
        distinct(datasGroupByPeriod);

        final Flow<RawSctp> flow =
                createFlowFromPerf(getRawPerfs(datasHaveSameKeyEntry.getValue()), driverContext.getTimeId());
        // When the manager reports false, the key yields an empty map and produces no flow.
        if (!NORMAL_STATE_INFO_MGR.fillFromHistoryIfNeed(datasHaveSameKeyEntry.getKey(), flow)) {
            return Collections.emptyMap();
        }

        Map<Long, Flow<RawSctp>> rst = new HashMap<>();

        rst.put(0L, flow);
        return rst;
    }

    private List<RawSctp> getRawPerfs(List<StructuredRecord> records) {
        return records.stream().map(RawSctp::from).collect(Collectors.toList());
    }

    /**
     * Context for keys with no flow this period, tagged SCTP and IPRAN_ESQM with the current time
     * id.
     */
    @Override
    protected StateContext getNoFlowContext(final BsContext<RawSctp> bsContext) {
        return new StateContext()
                .setPolicyMgr(bsContext.getStatePolicyMgr())
                .setTimeId(bsContext.getDriverContext().getTimeId())
                .setProtocolName(EnumProtocolName.SCTP)
                .setDetectionMode(EnumDetectionMode.IPRAN_ESQM);
    }

    /**
     * Passes the shared manager's cached interfaces into the new context.
     */
    @Override
    protected BsContext<RawSctp> createBsContext(
            final DriverContext driverContext,
            final Map<DynamicFlowKey, Map<Long, Flow<RawSctp>>> datasGroupByKeyThenByPeriod) {
        return BsContext.create(
                driverContext, datasGroupByKeyThenByPeriod, NORMAL_STATE_INFO_MGR.getCacheIfs());
    }

    /**
     * The state manager is looked up by the name "sctp" together with STATE_FUNS, the Hadoop
     * configuration and the event parameters.
     */
    @Override
    public PartitionState getPartitionState(final DriverContext driverContext) {
        return StateMgr.getInstance(
                "sctp",
                driverContext.getHadoopConf(),
                STATE_FUNS,
                driverContext.getEventParams())
                .getPartitionState();
    }
}
