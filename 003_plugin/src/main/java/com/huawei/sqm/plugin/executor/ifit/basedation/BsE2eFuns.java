/*
 * Computes the per-period state of end-to-end iFIT flows, which are grouped by dynamic flow key,
 * and publishes the per-flow results. calcE2e loads GTP and SCTP partition state and matches each
 * key's source and destination IPs to a base-station device. It runs the context's per-flow
 * function on each match and routes the result to a GTP or SCTP Kafka saver. It then settles keys
 * that had no flow, persists changed state and learns NodeBs. Static tables are shared across
 * periods through the BsContext built by createBsContext: the transition functions, the
 * normal-state history and the jitter cache. The packet-loss transitions weigh loss rate, average
 * L2 traffic rate and traffic ratio against policy thresholds to choose normal, poor quality or
 * interrupt.
 */
package com.huawei.sqm.plugin.executor.ifit.basedation;

import com.huawei.sqm.odae.plugin.kafka.producer.KafkaSaver;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.executor.DynamicFlowKey;
import com.huawei.sqm.plugin.executor.FlowInfoForLog;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BSFuns;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BsContext;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.EnumProtocolName;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.GtpSctpRst;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.NormalStateInfoMgr;
import com.huawei.sqm.plugin.executor.bs.state.EnumFlowState;
import com.huawei.sqm.plugin.executor.bs.state.EnumIndicator;
import com.huawei.sqm.plugin.executor.bs.state.EnumIndicatorState;
import com.huawei.sqm.plugin.executor.bs.state.EnumStateCalcRst;
import com.huawei.sqm.plugin.executor.bs.state.PartitionState;
import com.huawei.sqm.plugin.executor.bs.state.StateContext;
import com.huawei.sqm.plugin.executor.bs.state.StateFuns;
import com.huawei.sqm.plugin.executor.bs.state.StateMgr;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.inv.NodebMatchRst;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import scala.Tuple2;

/**
 * Holds only static state and functions, so all callers in the process share the same history
 * manager and jitter cache.
 */
public final class BsE2eFuns
{
    /**
     * 各指标连续性计算函数集合
     */
    public static final Map<EnumIndicator, Map<EnumIndicatorState, Consumer<StateContext>>> STATE_FUNS =
        new EnumMap<>(EnumIndicator.class);

    /** 缓存初始容量 */
    private static final int DEDAULT_CAPACITY = 10000;

    /**
     * 用于维护历史正常数据流 历史特征统计信息 用于保留正常数据流
     */
    private static final NormalStateInfoMgr<Long, DynamicFlowKey, RawIfit> NORMAL_STATE_INFO_MGR =
        new NormalStateInfoMgr<>();

    /** 抖动值缓存 */
    private static final Map<DynamicFlowKey, Tuple2<Long, Double>> JITTER_CACHE =
        new ConcurrentHashMap<>(DEDAULT_CAPACITY);

    /**
     * Packet loss registers handlers for three states, using the local iFIT functions below. Delay
     * registers only NORMAL and POOR_QUALITY, using the generic StateFuns handlers, so no
     * interrupt handler exists for delay in this table.
     */
    static
    {
        // 丢包处理连续性函数
        Map<EnumIndicatorState, Consumer<StateContext>> pktLossFuns = new EnumMap<>(EnumIndicatorState.class);
        pktLossFuns.put(EnumIndicatorState.NORMAL, BsE2eFuns::ifitPktLossNormalState);
        pktLossFuns.put(EnumIndicatorState.POOR_QUALITY, BsE2eFuns::ifitPktLossPoorState);
        pktLossFuns.put(EnumIndicatorState.INTERRUT, BsE2eFuns::ifitPktLossInterrutState);

        // 时延连续性处理函数
        Map<EnumIndicatorState, Consumer<StateContext>> delayFuns = new EnumMap<>(EnumIndicatorState.class);
        delayFuns.put(EnumIndicatorState.NORMAL, StateFuns::delayNormalState);
        delayFuns.put(EnumIndicatorState.POOR_QUALITY, StateFuns::delayPoorState);

        // 各指标连续性添加到总函数集合中
        STATE_FUNS.put(EnumIndicator.PKTLOSS, pktLossFuns);
        STATE_FUNS.put(EnumIndicator.DELAY, delayFuns);
    }

    /**
     * Not instantiable; every member is static.
     */
    private BsE2eFuns()
    {
    }

    /**
     * Order matters: state is loaded and initialised before any flow is evaluated, both Kafka
     * savers are closed before the no-flow pass, and state is written to disk after both passes
     * have changed it.
     */
    public static void calcE2e(BsContext<RawIfit> bsContext, Map<DynamicFlowKey, Map<Long, Flow<RawIfit>>> e2eFlows)
    {
        Map<EnumProtocolName, PartitionState> partitionStateMap = getPartitionState(bsContext);
        iniState(partitionStateMap, bsContext.getDriverContext().getKafkaConfig());

        // 计算每条流
        try (KafkaSaver gtpKafkaSaver = new KafkaSaver(bsContext.getDriverContext().getKafkaConfig(),
            "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_GTPFLOW_STREAM_MIN1._DEFAULT", BSFuns::getNodebName);
            KafkaSaver sctpKafkaSaver = new KafkaSaver(bsContext.getDriverContext().getKafkaConfig(),
                "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_SCTPFLOW_STREAM_MIN1._DEFAULT", BSFuns::getNodebName))
        {
            // An explicit iterator is used so that each entry can be removed as it is handled,
            // draining e2eFlows as the loop runs.
            Iterator<Map.Entry<DynamicFlowKey, Map<Long, Flow<RawIfit>>>> it = e2eFlows.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<DynamicFlowKey, Map<Long, Flow<RawIfit>>> flowsHaveSameKey = it.next();
                DynamicFlowKey dynamicFlowKey = flowsHaveSameKey.getKey();
                // Records the current key for log context before the device match and calculation
                // that follow.
                FlowInfoForLog.setKey(dynamicFlowKey.toString());

                // Both IPs are matched against the learned devices; an empty result means the flow
                // has no base station and is skipped.
                Optional<NodebMatchRst> matchOptional = bsContext.getWireLessDevMgr().match(bsContext.getLearnedDevs(),
                    dynamicFlowKey.getSrcIpAddr(),
                    dynamicFlowKey.getDstIpAddr(),
                    bsContext.getNodeBMatchCallBack());
                // If the match is empty, or if the per-flow function returns null, Optional.map
                // yields empty and nothing is saved for this key.
                matchOptional.map(matchRst -> calcOneFlow(bsContext, partitionStateMap, flowsHaveSameKey, matchRst))
                    .ifPresent(rst -> save(gtpKafkaSaver, sctpKafkaSaver, rst, flowsHaveSameKey.getKey()));
                // The entry is removed whether or not it matched, so unmatched keys are not
                // carried into the next period through this map.
                it.remove();
            }
        }

        // Runs after the try block, so the savers are already closed; this pass updates keys that
        // produced no flow this period.
        calcNoFlowInCurrentPeriod(bsContext, partitionStateMap);

        save2DiskIfChange(partitionStateMap);

        // Uses the learned devices that the match calls above may have added to.
        BSFuns.learnNodebsIfNeed(bsContext.getDriverContext().getKafkaConfig(), bsContext.getLearnedDevs());
    }

    /**
     * Both protocols get their own StateMgr instance, under separate names, but share the same
     * STATE_FUNS table.
     */
    private static Map<EnumProtocolName, PartitionState> getPartitionState(BsContext<RawIfit> bsContext)
    {
        Map<EnumProtocolName, PartitionState> partitionStateEnumMap = new EnumMap<>(EnumProtocolName.class);
        partitionStateEnumMap.put(EnumProtocolName.GTP,
            StateMgr.getInstance("ifitGtp",
                bsContext.getDriverContext().getHadoopConf(),
                STATE_FUNS,
                bsContext.getDriverContext().getEventParams())
                .getPartitionState());

        partitionStateEnumMap.put(EnumProtocolName.SCTP,
            StateMgr.getInstance("ifitSctp",
                bsContext.getDriverContext().getHadoopConf(),
                STATE_FUNS,
                bsContext.getDriverContext().getEventParams())
                .getPartitionState());
        return partitionStateEnumMap;
    }

    /**
     * Each partition state receives the Kafka configuration map before any calculation uses it.
     */
    private static void iniState(Map<EnumProtocolName, PartitionState> partitionStateMap,
        Map<String, Object> conf)
    {
        for (PartitionState partitionState : partitionStateMap.values())
        {
            partitionState.ini(conf);
        }
    }

    /**
     * 将某条流进行计算
     * 
     * @param bsContext 用于将数据传输给算子的容器
     * @param partitionStateMap 分区状态缓存
     * @param flowsHaveSameKey key相等的流
     * @param matchRst nodeB匹配结果
     * @return 计算结果
     */
    private static GtpSctpRst calcOneFlow(BsContext<RawIfit> bsContext,
        Map<EnumProtocolName, PartitionState> partitionStateMap,
        Map.Entry<DynamicFlowKey, Map<Long, Flow<RawIfit>>> flowsHaveSameKey,
        NodebMatchRst matchRst)
    {
        // The same bsContext is reused for every key, so these setters overwrite the previous
        // key's flows, match result and state map before the per-flow function reads them.
        bsContext.setFlowsHaveSameKey(flowsHaveSameKey);
        bsContext.setNodebMatchRst(matchRst);
        bsContext.setPartitionStateMap(partitionStateMap);
        return bsContext.getCalcOneFlowFun().apply(bsContext);
    }

    /**
     * Routes by protocol: only keys reporting SCTP go to the SCTP saver, and every other key goes
     * to the GTP saver.
     */
    private static void save(KafkaSaver gtpKafkaSaver, KafkaSaver sctpKafkaSaver, GtpSctpRst rst, DynamicFlowKey key)
    {
        if (key.isSctp())
        {
            sctpKafkaSaver.save(rst);
        }
        else
        {
            gtpKafkaSaver.save(rst);
        }
    }

    /**
     * The context built here carries a time id and protocol name but no result, so handlers see a
     * null rst for these keys.
     */
    private static void calcNoFlowInCurrentPeriod(BsContext<RawIfit> bsContext,
        Map<EnumProtocolName, PartitionState> partitionStateMap)
    {
        for (Map.Entry<EnumProtocolName, PartitionState> entry : partitionStateMap.entrySet())
        {
            entry.getValue()
                .calcNoFlowInCurrentPeriod(new StateContext().setPolicyMgr(bsContext.getStatePolicyMgr())
                    .setTimeId(bsContext.getDriverContext().getTimeId())
                    .setProtocolName(entry.getKey()));
        }
    }

    private static void save2DiskIfChange(Map<EnumProtocolName, PartitionState> partitionStateMap)
    {
        for (PartitionState partitionState : partitionStateMap.values())
        {
            partitionState.save2DiskIfChange();
        }
    }

    /**
     * 创建BsContext，并装饰部分算子
     * 
     * @param driverContext 上下文
     * @param e2eFlows 端到端流
     * @return BsContext
     */
    public static BsContext<RawIfit> createBsContext(DriverContext driverContext,
        Map<DynamicFlowKey, Map<Long, Flow<RawIfit>>> e2eFlows)
    {
        // The context is given the normal-state manager's cache and the shared jitter cache, so
        // history survives from one period to the next.
        BsContext<RawIfit> bsContext = BsContext.create(driverContext, e2eFlows, NORMAL_STATE_INFO_MGR.getCacheIfs());
        bsContext.setJitterCache(JITTER_CACHE);
        // Called back when a flow is judged normal; it stores heads, tails and the business key
        // under the flow id.
        bsContext.setNormalStateCallBackFun((key, flow) ->
        {
            NORMAL_STATE_INFO_MGR.updateHeadTail(key.getFlowId(), flow.getHeads(), flow.getTails());
            NORMAL_STATE_INFO_MGR.updateBusinessKey(key.getFlowId(), key);
        });
        return bsContext;
    }

    /**
     * 计算原始流经过连续性以后的具体状态
     * 
     * @param bsContext 算子
     * @param flowsHaveSameKey 相同key的流
     * @param partitionState 连续性状态管理
     * @param rst 计算结果
     */
    public static void calcState(BsContext<RawIfit> bsContext,
        Map.Entry<DynamicFlowKey, Map<Long, Flow<RawIfit>>> flowsHaveSameKey, PartitionState partitionState,
        GtpSctpRst rst)
    {
        // The stored historic traffic rate for this flow id is passed in so that the transition
        // handlers can compare this period's traffic against it.
        rst.setStatus(partitionState.calcHasFlowInCurrentPeriod(new StateContext()
            .setPolicyMgr(bsContext.getStatePolicyMgr())
            .setRst(rst)
            .setHistoricTrafficRate(
                NORMAL_STATE_INFO_MGR.getTrafficRate(flowsHaveSameKey.getKey().getFlowId()))));
        // 状态正常且有平均流量时更新历史流量率
        if (rst.getStatus() == EnumFlowState.DELAY_NORMAL_LOSS_NORMAL.getState() && rst.getAvgL2TrafficRate() != null)
        {
            NORMAL_STATE_INFO_MGR.updateTrafficRate(flowsHaveSameKey.getKey().getFlowId(), rst.getAvgL2TrafficRate());
        }
    }

    /**
     * Exposes the shared static manager itself, not a copy.
     */
    public static NormalStateInfoMgr<Long, DynamicFlowKey, RawIfit> getNormalStateInfoMgr()
    {
        return NORMAL_STATE_INFO_MGR;
    }

    /**
     * 丢包处于质差状态：1-恢复正常 2-进入中断 3-保持质差
     * 
     * @param stateContext 上下文
     */
    private static void ifitPktLossPoorState(StateContext stateContext)
    {
        // Recovery is tested first, with the poor-quality recovery count and threshold, and
        // isInterRutRecovery is false because this is not an interrupt state.
        if (ifitNormal(stateContext,
            stateContext.getPolicy().getPktLoss().getRecoveryCount(),
            false,
            stateContext.getPolicy().getPktLoss().getTrafficRateRecoveryThreshold()))
        {
            return;
        }

        // 判断是否进入没流量
        if (stateContext.getRst() != null && trafficInterrut(stateContext))
        {
            return;
        }

        // Neither recovery nor interrupt applied, so the flow stays poor and any partial progress
        // toward another state is cleared.
        stateContext.getIndicatorState().restDurations();
    }

    /**
     * 判断流量率是否正常
     * 
     * @param stateContext 上下文
     * @param recoveryCount 恢复所需周期数
     * @param isInterRutRecovery 是否中断恢复
     * @param trafficRateRecoveryThreshold 恢复阈值
     * @return 流量率是否正常
     */
    private static boolean ifitNormal(StateContext stateContext, int recoveryCount, boolean isInterRutRecovery,
        Double trafficRateRecoveryThreshold)
    {
        // 可以恢复
        if (stateContext.getRst() == null
            || StateFuns.pktLossInvalidThenCalcTrafficRatio(stateContext,
                isInterRutRecovery,
                trafficRateRecoveryThreshold) == EnumStateCalcRst.OVERTHRESHOLD
            || StateFuns.pktLoss(stateContext) == EnumStateCalcRst.NORMAL)
        {
            // A recovery period is counted toward NORMAL with recoveryCount as the limit. True
            // means only that the period was counted, which tells callers to stop checking further
            // transitions.
            StateFuns.accDurationAndSetNewStateIfNeed(stateContext, EnumIndicatorState.NORMAL, recoveryCount);
            return true;
        }
        return false;
    }

    /**
     * 判断有流量率是否有流量，没有流量会进入中断
     * 
     * @param stateContext 上下文
     * @return 是否中断
     */
    private static boolean trafficInterrut(StateContext stateContext)
    {
        // Periods still needed before interrupt. Example: restrainCount 3 with 2 already counted
        // gives 1, and with none counted gives 3.
        int leftDuration = stateContext.getPolicy().getIfitInterrupt().getRestrainCount()
            - stateContext.getIndicatorState()
                .getTargetStateDurations()
                .getOrDefault(EnumIndicatorState.INTERRUT, 0);
        // 仅剩最后一个周期即将进入中断时，才校验流量比是否低于中断阈值
        boolean trafficLowerThenThreshold = true;
        // The traffic-ratio check runs only on the last remaining period; otherwise
        // trafficLowerThenThreshold stays true.
        if (leftDuration == 1)
        {
            trafficLowerThenThreshold = StateFuns.trafficRatioOverThreshold(stateContext,
                stateContext.getPolicy().getIfitInterrupt().getTrafficRateInterruptThreshold())
                == EnumStateCalcRst.NORMAL;
        }
        // 平均流量低于阈值，或丢包率为100且流量比满足条件时，累计中断时长
        boolean lossRate100PercentsInvalid = Funs.equals(stateContext.getRst().getMaxPktLossRate(), 100.0);
        // A period counts toward interrupt if the average rate is at or below threshold on its
        // own, or if max loss is 100 and, on the last period, the ratio check returned NORMAL.
        // Example: restrainCount 3 with 0 counted and 100 percent loss counts at once, with no
        // ratio check.
        if (trafficLowerThenThreshold(stateContext)
            || (lossRate100PercentsInvalid && trafficLowerThenThreshold))
        {
            StateFuns.accDurationAndSetNewStateIfNeed(stateContext,
                EnumIndicatorState.INTERRUT,
                stateContext.getPolicy().getIfitInterrupt().getRestrainCount());
            return true;
        }
        return false;
    }

    private static boolean trafficLowerThenThreshold(StateContext stateContext)
    {
        Double avgL2TrafficRateThreshold =
            stateContext.getPolicy().getIfitInterrupt().getAvgL2TrafficRateThreshold();
        Double avgL2TrafficRate = stateContext.getRst().getAvgL2TrafficRate();
        // Returns false when either the threshold or the rate is missing, which disables this
        // test. The comparison is inclusive: a rate of 10.0 against a threshold of 10.0 gives
        // true.
        return avgL2TrafficRateThreshold != null && avgL2TrafficRate != null
                               && avgL2TrafficRate <= avgL2TrafficRateThreshold;
    }

    /**
     * 丢包处于正常：1-中断 2-质差 3-正常
     * 
     * @param stateContext 上下文
     */
    private static void ifitPktLossNormalState(StateContext stateContext)
    {
        // With no result this period, a normal flow stays normal and any counted progress is
        // cleared.
        if (stateContext.getRst() == null)
        {
            stateContext.getIndicatorState().restDurations();
            return;
        }

        // Low traffic is checked before loss, so a period that meets both conditions counts toward
        // interrupt, not poor quality.
        if (trafficLowerThenThreshold(stateContext))
        {
            StateFuns.accDurationAndSetNewStateIfNeed(stateContext,
                EnumIndicatorState.INTERRUT,
                stateContext.getPolicy().getIfitInterrupt().getRestrainCount());
            return;
        }
        if (StateFuns.pktLoss(stateContext) == EnumStateCalcRst.OVERTHRESHOLD)
        {
            StateFuns.accDurationAndSetNewStateIfNeed(stateContext,
                EnumIndicatorState.POOR_QUALITY,
                stateContext.getPolicy().getPktLoss().getRestrainCount());
            return;
        }
        // Neither condition held, so the flow remains normal and counters restart.
        stateContext.getIndicatorState().restDurations();
    }

    /**
     * 丢包处理中断状态：1-保持中断 2-恢复正常
     * 
     * @param stateContext 上下文
     */
    private static void ifitPktLossInterrutState(StateContext stateContext)
    {
        // Uses the interrupt recovery count and threshold. The interrupt-recovery flag is set only
        // when a result exists and its max loss equals 100.
        if (ifitNormal(stateContext,
            stateContext.getPolicy().getIfitInterrupt().getRecoveryCount(),
            stateContext.getRst() != null && Funs.equals(stateContext.getRst().getMaxPktLossRate(), 100.0),
            stateContext.getPolicy().getIfitInterrupt().getTrafficRateRecoveryThreshold()))
        {
            return;
        }
        // No recovery this period, so the flow stays interrupted and partial recovery progress is
        // cleared.
        stateContext.getIndicatorState().restDurations();
    }
}
