/*
 * Holds the shared inputs for evaluating base-station GTP and SCTP flows in one batch: inventory
 * lookups, thresholds, caches, callbacks and the flow group now being handled. The static factory
 * builds a context from the Hadoop configuration and partition counts in the driver context. It
 * loads the wireless device, region and state-policy managers in full. It loads network elements
 * and interfaces only for the interface indexes it needs. Every other field stays null until its
 * setter is called, except learnedDevs, which starts empty, and nodeBMatchCallBack, which returns
 * its input.
 */
package com.huawei.sqm.plugin.executor.bs.gtpsctp;

import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.executor.DynamicFlowKey;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.bs.state.PartitionState;
import com.huawei.sqm.plugin.executor.inv.BsStaticFlowMgr;
import com.huawei.sqm.plugin.executor.inv.Dev;
import com.huawei.sqm.plugin.executor.inv.EnumLinkType;
import com.huawei.sqm.plugin.executor.inv.FlexEChannelMgr;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.inv.IFInfo;
import com.huawei.sqm.plugin.executor.inv.IFMgr;
import com.huawei.sqm.plugin.executor.inv.LearnedDev;
import com.huawei.sqm.plugin.executor.inv.NeMgr;
import com.huawei.sqm.plugin.executor.inv.NodebMatchRst;
import com.huawei.sqm.plugin.executor.inv.RegionMgr;
import com.huawei.sqm.plugin.executor.inv.StatePolicy;
import com.huawei.sqm.plugin.executor.inv.ThresholdMgr;
import com.huawei.sqm.plugin.executor.inv.ThresholdReader;
import com.huawei.sqm.plugin.executor.inv.TunnelHopModel;
import com.huawei.sqm.plugin.executor.inv.VpnInfo;
import com.huawei.sqm.plugin.executor.inv.VrfKey;
import com.huawei.sqm.plugin.executor.inv.WireLessDevMgr;
import com.huawei.sqm.plugin.executor.perf.Flow;
import com.huawei.sqm.plugin.executor.perf.PeriodPerf;
import com.huawei.sqm.plugin.executor.perf.RawPerf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import scala.Tuple2;

/**
 * Lombok builds getters, setters, equals, hashCode and toString over every field, including the
 * maps and function-valued fields, so two contexts are equal only when these match as well.
 */
@Setter
@Getter
@EqualsAndHashCode
@ToString
public class BsContext<P extends RawPerf> {
    private DriverContext driverContext;

    private WireLessDevMgr wireLessDevMgr;

    private RegionMgr regionMgr;

    private BsStaticFlowMgr bsStaticFlowMgr;

    /**
     * @see NeMgr#getOnDemand
     */
    private Map<String, Dev> neMap;

    /**
     * @see IFMgr#getOnDemandByIndex
     */
    private Map<IFIndex, IFInfo> ifMap;

    private Map<IFIndex, String> tunnelIfIndex2IdMap;

    private Map<String, List<TunnelHopModel>> tunnelId2HopsMap;

    private Map<String, Map<EnumLinkType, Set<String>>> linkMap;

    /**
     * Starts as an empty map rather than null, so callers can read or add entries without first
     * setting it.
     */
    private Map<String, LearnedDev> learnedDevs = new HashMap<>();

    private int gtpRoundPktlossThreshold;


    /**
     * Called with a flow key and its flow.
     */
    private BiConsumer<DynamicFlowKey, Flow<P>> normalStateCallBackFun;

    /**
     * <flow key,<timestamp,max<jitter>>>
     */
    private Map<DynamicFlowKey, Tuple2<Long, Double>> jitterCache;

    /**
     * 校验周期性的正确性
     */
    private BiConsumer<DynamicFlowKey, PeriodPerf> caclPeriodFun;

    /**
     * 校验测量模式
     */
    private BiConsumer<Flow<P>, PeriodPerf> calMeasureModeFun;

    private ThresholdMgr<StatePolicy> statePolicyMgr;

    /**
     * vrf key -> vpn info
     */
    private Map<VrfKey, VpnInfo> vrfMap;

    private FlexEChannelMgr flexEChannelMgr;

    /**
     * 此次同一批次key,聚合之后对应flows
     */
    private Map.Entry<DynamicFlowKey, Map<Long, Flow<P>>> flowsHaveSameKey;

    /**
     * 同一核心网中，不同基站匹配到的对象
     */
    private NodebMatchRst nodebMatchRst;

    /**
     * 从检测开始到检测时刻整个时间段内的数据及state
     */
    private Map<EnumProtocolName, PartitionState> partitionStateMap;

    /**
     * Takes a whole context, so the function can read the current flowsHaveSameKey together with
     * any loaded map.
     */
    private Function<BsContext<P>, GtpSctpRst> calcOneFlowFun;
    
    /**
     * Post-processes the NodeB match result; identity by default.
     */
    private Function<Optional<NodebMatchRst>, Optional<NodebMatchRst>> nodeBMatchCallBack = value -> value;

    /**
     * The manager loads run in a fixed order, and each one uses its own partition count from the
     * driver context. The flow map is used only to collect hop interfaces; it is not stored in
     * flowsHaveSameKey.
     */
    public static <P extends RawPerf> BsContext<P> create(
            DriverContext driverContext,
            Map<DynamicFlowKey, Map<Long, Flow<P>>> flowsGroupByKeyThenByPeriod,
            Set<IFIndex> cachedIfs
    ) {
        BsContext<P> bsContext = new BsContext<>();
        bsContext.setDriverContext(driverContext);
        bsContext.setWireLessDevMgr(WireLessDevMgr.get(
                driverContext.getHadoopConf(),
                driverContext.getWireLessPartitionNumber()
        ));
        bsContext.setRegionMgr(RegionMgr.get(
                driverContext.getHadoopConf(),
                driverContext.getRegionPartitionNumber()
        ));

        // Hop interfaces come from every flow in the grouped map, across all keys and periods.
        Set<IFIndex> hops = Funs.getHopIFIndexes(flowsGroupByKeyThenByPeriod);
        Set<IFIndex> allIfs = new HashSet<>(hops);
        // Merges the hops with the cached interfaces into one set, so an index that appears in
        // both is fetched only once.
        allIfs.addAll(cachedIfs);
        // Keeps one ID per network element. For example, three interfaces on two elements yield
        // two IDs.
        Set<String> neIds = allIfs.stream().map(IFIndex::getNeId).collect(Collectors.toSet());
        // Fetches only the elements that own a needed interface, so neMap has no entry for any
        // other device.
        bsContext.setNeMap(NeMgr.getOnDemand(
                driverContext.getHadoopConf(),
                driverContext.getNePartitionNumber(),
                neIds
        ));

        // Uses the same merged set as the element lookup, so every interface in ifMap has its
        // owning element requested too.
        bsContext.setIfMap(IFMgr.getOnDemandByIndex(
                driverContext.getHadoopConf(),
                driverContext.getIfPartitionNumber(),
                allIfs
        ));

        bsContext.setStatePolicyMgr(
                ThresholdReader.getBsStatePolicyMgr(driverContext.getHadoopConf(),
                        driverContext.getThresholdPartitionNumber())
        );
        return bsContext;
    }
}
