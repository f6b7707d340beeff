/*
 * Specialises the processor for GTP flows. Records sharing a flow key are grouped by their
 * currIpId field, cleaned and turned into head/tail flows. Each matched key then gets indicators,
 * region, NodeB, VPN and IPRAN fields and a flow state before publishing. Packet-loss and delay
 * transitions are registered in STATE_FUNS and handed to the state manager. Static caches for
 * normal-state history and jitter are shared by every call in the JVM; the history is read while
 * converting and written when a flow's state is fully normal.
 */
package com.huawei.sqm.plugin.executor.esqm;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.executor.DynamicFlowKey;
import com.huawei.sqm.plugin.executor.FlowInfoForLog;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.bs.EnumDetectionMode;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BSFuns;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BsContext;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.EnumProtocolName;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.GtpSctpRst;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.IPRanBsFuns;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.NormalStateInfoMgr;
import com.huawei.sqm.plugin.executor.bs.state.EnumFlowState;
import com.huawei.sqm.plugin.executor.bs.state.EnumIndicator;
import com.huawei.sqm.plugin.executor.bs.state.EnumIndicatorState;
import com.huawei.sqm.plugin.executor.bs.state.EnumStateCalcRst;
import com.huawei.sqm.plugin.executor.bs.state.PartitionState;
import com.huawei.sqm.plugin.executor.bs.state.StateContext;
import com.huawei.sqm.plugin.executor.bs.state.StateFuns;
import com.huawei.sqm.plugin.executor.bs.state.StateMgr;
import com.huawei.sqm.plugin.executor.inv.NodebMatchRst;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Tuple2;

public class GtpProccessor extends AbsEsqmProccessor<RawGtp> {

    /**
     * Transition handlers keyed by indicator and then by current indicator state. It is filled
     * once in the static block with NORMAL and POOR_QUALITY entries for packet loss and delay.
     */
    public static final Map<EnumIndicator, Map<EnumIndicatorState, Consumer<StateContext>>> STATE_FUNS = new EnumMap<>(EnumIndicator.class);

    private static final Logger LOGGER = LoggerFactory.getLogger(GtpProccessor.class);

    private static final int DEDAULT_CAPACITY = 10000;

    private static final long serialVersionUID = 2442309492213045257L;

    private static final NormalStateInfoMgr<DynamicFlowKey, DynamicFlowKey, RawGtp> NORMAL_STATE_INFO_MGR = new NormalStateInfoMgr<>();

    /**
     * One static concurrent map shared by every context this class creates, so its entries outlive
     * a single batch.
     */
    private static final Map<DynamicFlowKey, Tuple2<Long, Double>> JITTER_CACHE = new ConcurrentHashMap<>(DEDAULT_CAPACITY);

    static {

        Map<EnumIndicatorState, Consumer<StateContext>> pktLossFuns = new EnumMap<>(EnumIndicatorState.class);
        pktLossFuns.put(EnumIndicatorState.NORMAL, GtpProccessor::gtpPktLossNormalState);
        pktLossFuns.put(EnumIndicatorState.POOR_QUALITY, GtpProccessor::gtpPktLossPoorState);

        Map<EnumIndicatorState, Consumer<StateContext>> delayFuns = new EnumMap<>(EnumIndicatorState.class);
        delayFuns.put(EnumIndicatorState.NORMAL, StateFuns::delayNormalState);
        delayFuns.put(EnumIndicatorState.POOR_QUALITY, StateFuns::delayPoorState);

        STATE_FUNS.put(EnumIndicator.PKTLOSS, pktLossFuns);
        STATE_FUNS.put(EnumIndicator.DELAY, delayFuns);
    }

    /**
     * In normal state, a missing result or packet loss that is not over threshold resets the
     * accumulated durations. Only over-threshold loss accumulates toward POOR_QUALITY, passing the
     * policy's restrain count.
     */
    private static void gtpPktLossNormalState(StateContext stateContext) {
        if (stateContext.getRst() == null) {
            stateContext.getIndicatorState().restDurations();
            return;
        }

        if (StateFuns.pktLoss(stateContext) == EnumStateCalcRst.OVERTHRESHOLD) {
            StateFuns.accDurationAndSetNewStateIfNeed(stateContext, EnumIndicatorState.POOR_QUALITY, stateContext.getPolicy().getPktLoss().getRestrainCount());
        } else {
            stateContext.getIndicatorState().restDurations();
        }
    }

    /**
     * In poor state, recovery toward NORMAL accumulates (with the policy's recovery count) in
     * three cases: the result is missing, the traffic-ratio check reports over threshold, or
     * packet loss is normal. The checks run in that order and stop at the first that holds, so
     * pktLoss is not evaluated when the ratio check already passed. Otherwise durations reset.
     */
    private static void gtpPktLossPoorState(StateContext stateContext) {
        if (stateContext.getRst() == null ||
                StateFuns.pktLossInvalidThenCalcTrafficRatio(stateContext, false, stateContext.getPolicy().getPktLoss().getTrafficRateRecoveryThreshold()) == EnumStateCalcRst.OVERTHRESHOLD ||
                StateFuns.pktLoss(stateContext) == EnumStateCalcRst.NORMAL) {
            StateFuns.accDurationAndSetNewStateIfNeed(stateContext, EnumIndicatorState.NORMAL, stateContext.getPolicy().getPktLoss().getRecoveryCount());
        } else {
            stateContext.getIndicatorState().restDurations();
        }
    }

    @Override
    protected BsContext<RawGtp> createBsContext(DriverContext driverContext, Map<DynamicFlowKey, Map<Long, Flow<RawGtp>>> datasGroupByKeyThenByPeriod) {
        // The shared manager's history caches feed the context, and the callback below writes each
        // normal flow's heads and tails back into that manager.
        BsContext<RawGtp> bsContext = BsContext.create(driverContext, datasGroupByKeyThenByPeriod, NORMAL_STATE_INFO_MGR.getCacheIfs());
        bsContext.setJitterCache(JITTER_CACHE);
        bsContext.setNormalStateCallBackFun((key, flow) -> NORMAL_STATE_INFO_MGR.updateHeadTail(key, flow.getHeads(), flow.getTails()));
        bsContext.setGtpRoundPktlossThreshold(getGtpRoundPktlossThreshold(driverContext));
        // Per-period hook: loss counts at or below the threshold are treated as no loss. For
        // example, with threshold 2 a count of 2 becomes 0 with rate 0, while 3 is kept. A null
        // count is left as is.
        bsContext.setCaclPeriodFun((dynamicFlowKey, periodPerf) -> {
            if (periodPerf.getPktLossCount() != null && periodPerf.getPktLossCount() <= bsContext.getGtpRoundPktlossThreshold()) {
                periodPerf.setPktLossCount(0L);
                periodPerf.setPktLossRate(0D);
            }
        });
        return bsContext;
    }

    /**
     * Returns 0 without reading when the configured partition number is 0, and also when the read
     * yields nothing. Otherwise the content of the matching files is trimmed and parsed as an int.
     * An IOException becomes an IllegalStateException naming the folder.
     */
    private int getGtpRoundPktlossThreshold(DriverContext driverContext) {
        String paraPath = "/srv/bigdata/datasets/_DEFAULT/TINYF_ROUND_GTPFLOW_PKTLOSS_THRESHOLD/number_partition";
        try {
            if (driverContext.getGtpPktLossThresholdPartitionNumber() == 0) {
                return 0;
            }
            return HdfsReader.INSTANCE.read(HdfsParam.<Integer>builder()
                    .folder(paraPath)
                    .fileName(".*.json")
                    .hadoopConf(driverContext.getHadoopConf())
                    .readAllFun(s -> Integer.parseInt(s.trim()))
                    .partitionNumber(driverContext.getGtpPktLossThresholdPartitionNumber())
                    .build())
                    .orElse(0);
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format("read {0} error", paraPath));
        }
    }

    @Override
    protected PartitionState getPartitionState(DriverContext driverContext) {
        // The state manager is built with the GTP handlers from STATE_FUNS and the driver's event
        // parameters.
        return StateMgr.getInstance("gtp", driverContext.getHadoopConf(), STATE_FUNS, driverContext.getEventParams()).getPartitionState();
    }

    @Override
    protected GtpSctpRst calc(BsContext<RawGtp> bsContext, Map.Entry<DynamicFlowKey, Map<Long, Flow<RawGtp>>> flowsHaveSameKey, NodebMatchRst nodebMatchRst, PartitionState partitionState) {
        // bsFlow 计算指标
        bsContext.setFlowsHaveSameKey(flowsHaveSameKey);
        // The key's flows and match result are set on the shared context before calcIndicators,
        // because that call receives only the context.
        bsContext.setNodebMatchRst(nodebMatchRst);
        GtpSctpRst rst = BSFuns.calcIndicators(bsContext);
        // Jitter fields are cleared, so GTP results carry no jitter.
        rst.setMaxJitter(null);
        rst.setAvgJitter(null);
        // 补全设备的地市信息
        IPRanBsFuns.fillNeIfRegionPath(bsContext, rst);
        rst.setProtocolName(EnumProtocolName.GTP);

        // 填充 NodeB 信息
        BSFuns.fillNodeb(rst, nodebMatchRst);
        // Uses the first period's flow. The map comes from convert as a TreeMap, so this is the
        // lowest currIpId.
        fillVrf(rst, flowsHaveSameKey.getValue().values().iterator().next());
        DynamicFlowKey dynamicFlowKey = flowsHaveSameKey.getKey();
        IPRanBsFuns.fillIpranSpecial(rst, dynamicFlowKey, bsContext.getDriverContext().getTimeId(), EnumDetectionMode.IPRAN_ESQM);
        // State is calculated last, after the fields of rst it may read have been filled.
        calcState(bsContext, partitionState, rst, dynamicFlowKey);
        return rst;
    }

    /**
     * The new status is stored on rst. Only a fully normal delay-and-loss status with a known
     * average L2 traffic rate refreshes the stored historic rate for this key, which later state
     * contexts for the key receive.
     */
    private void calcState(BsContext<RawGtp> bsContext, PartitionState partitionState, GtpSctpRst rst, DynamicFlowKey dynamicFlowKey) {
        // 状态计算
        rst.setStatus(partitionState.calcHasFlowInCurrentPeriod(new StateContext()
                .setPolicyMgr(bsContext.getStatePolicyMgr())
                .setRst(rst)
                .setHistoricTrafficRate(NORMAL_STATE_INFO_MGR.getTrafficRate(dynamicFlowKey))));

        // 状态正常时更新历史流量
        if (rst.getStatus() == EnumFlowState.DELAY_NORMAL_LOSS_NORMAL.getState() && rst.getAvgL2TrafficRate() != null) {
            NORMAL_STATE_INFO_MGR.updateTrafficRate(dynamicFlowKey, rst.getAvgL2TrafficRate());
        }
    }

    @Override
    protected StateContext getNoFlowContext(BsContext<RawGtp> bsContext) {
        // The no-flow context carries the policy, batch time, protocol and detection mode but no
        // result.
        return new StateContext().setPolicyMgr(bsContext.getStatePolicyMgr())
                .setTimeId(bsContext.getDriverContext().getTimeId())
                .setProtocolName(EnumProtocolName.GTP)
                .setDetectionMode(EnumDetectionMode.IPRAN_ESQM);
    }

    @Override
    protected String getFlowTopicName() {
        return "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_GTPFLOW_STREAM_MIN1._DEFAULT";
    }

    @Override
    protected Map<Long, Flow<RawGtp>> convert(DriverContext driverContext, Map.Entry<DynamicFlowKey, List<StructuredRecord>> datasHaveSameKeyEntry) {
        // groupByPeriod
        Map<Long, List<StructuredRecord>> datasGroupByPeriod = datasHaveSameKeyEntry.getValue()
                .stream()
                .collect(Collectors.groupingBy(this::getCurrIpId));
        distinct(datasGroupByPeriod);
        // Keeps only records that Funs.filterByTime accepts for the window starting at the batch
        // timeId and lasting calcPeriodMs.
        Funs.filterByTime(datasGroupByPeriod, driverContext.getTimeId(), driverContext.getTimeId() + driverContext.getCalcPeriodMs());
        // filter invalid
        Map<Long, Flow<RawGtp>> rsts = new TreeMap<>(Long::compareTo);
        for (Map.Entry<Long, List<StructuredRecord>> entry : datasGroupByPeriod.entrySet()) {
            // Groups whose records disagree on lastIpId are dropped before conversion.
            if (!isLastIpIdValid(entry.getValue())) {
                continue;
            }
            FlowInfoForLog.setPeriodId(entry.getKey());
            List<RawGtp> rawPerfs = entry.getValue().stream().map(RawGtp::from).collect(Collectors.toList());
            Flow<RawGtp> f = createFlowFromPerf(rawPerfs, driverContext.getTimeId());
            if (!f.valid()) {
                Funs.warnLogMsgWithFlowIdAndPeriod(LOGGER, "no head and tail");
                continue;
            }
            // Short-circuit: the history fill only runs for flows that passed the packet check,
            // and a false return from it also drops the period.
            if (!isPktValid(driverContext, f) || !NORMAL_STATE_INFO_MGR.fillFromHistoryIfNeed(datasHaveSameKeyEntry.getKey(), f)) {
                continue;
            }
            rsts.put(entry.getKey(), f);
        }
        return rsts;
    }

    // 以 currIpId 作为分组周期标识
    private long getCurrIpId(StructuredRecord data) {
        // The int field is widened to long so it matches the Long keys of the grouped map.
        return data.getInt("currIpId");
    }

    private boolean isLastIpIdValid(List<StructuredRecord> datas) {
        // Counts distinct lastIpId values, and exactly one is valid. For example, 7,7,7 passes,
        // while 7,8 is logged with count 2 and rejected. An empty list counts 0 and is rejected.
        long lstIpIdsSize = datas.stream().mapToInt(data -> data.getInt("lastIpId")).distinct().count();
        boolean valid = lstIpIdsSize == 1;
        if (!valid) {
            LOGGER.info("RawGtp flow discard,lstIpIds.size() :{}", lstIpIdsSize);
        }
        return valid;
    }

    private boolean isPktValid(DriverContext driverContext, Flow<RawGtp> flow) {
        // 首节点的包数应该是最大的，否则丢弃该流
        if (flow.getHeads().isEmpty() || flow.getTails().isEmpty() || !driverContext.isFirstPktMaxCheck()) {
            return true;
        }
        long tailPktCount = flow.getTails().stream().mapToLong(RawGtp::getPktCount).sum();
        long headPktCount = flow.getHeads().stream().mapToLong(RawGtp::getPktCount).sum();
        // Equal sums pass; heads totalling 100 with tails totalling 120 discard the period.
        if (tailPktCount > headPktCount) {
            LOGGER.warn("key {} period {} GTP flow discard,headPktCount not max", FlowInfoForLog.getKey(), FlowInfoForLog.getPeriodId());
            return false;
        }
        return true;
    }
}
