/*
 * Computes per-hop performance for tunnel traffic from hop-by-hop iFIT records, one period at a
 * time, then aggregates each hop across periods. calc copies the context's tunnel lookup maps into
 * a TempVarContainer and records each period id in FlowInfoForLog. It drops unusable periods, and
 * for each remaining period it resolves the flow's tunnel paths and walks them hop by hop. Each
 * path yields a node hop per network element (ingress records against egress records on that
 * element) and a link hop per consecutive pair (records on the previous element's out interface
 * against those on the next element's in interface). PeriodPerf results collect in the container
 * keyed by HopInv, and groupByInv turns each key's list into one AggPerf.
 */
package com.huawei.sqm.plugin.executor.ifit.hopbyhop;

import com.google.common.collect.Sets;
import com.huawei.sqm.plugin.executor.FlowInfoForLog;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BsContext;
import com.huawei.sqm.plugin.executor.ifit.ErrorInfoUtils;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.basedation.PtnTunnelFuns;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.inv.IFInfo;
import com.huawei.sqm.plugin.executor.inv.TunnelHopModel;
import com.huawei.sqm.plugin.executor.perf.AggPerf;
import com.huawei.sqm.plugin.executor.perf.EnumDirection;
import com.huawei.sqm.plugin.executor.perf.Flow;
import com.huawei.sqm.plugin.executor.perf.PeriodPerf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.experimental.Accessors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Tuple2;

/**
 * 隧道粒度的性能计算与聚合类
 */
public final class TunnelCalculator {
    private static final Logger LOGGER = LoggerFactory.getLogger(TunnelCalculator.class);

    private TunnelCalculator() {
    }

    /**
     * 隧道hopbyhop数据处理入口
     *
     * @param bsContext       基站上下文
     * @param flowJitterCache 上一批的时延抖动计算结果
     * @param hopByHopFlows   按周期分区的hopbyhop数据克隆，用于隧道计算
     * @return List<Tuple2 < HopInv, AggPerf>> invAndPerfs
     */
    public static List<Tuple2<HopInv, AggPerf>> calc(BsContext<RawIfit> bsContext,
                                                     Map<HopInv, Tuple2<Long, Double>> flowJitterCache,
                                                     Map<Long, Flow<RawIfit>> hopByHopFlows) {
        // 1. temp var container
        TunnelCalculator.TempVarContainer tempVarContainer = new TunnelCalculator.TempVarContainer()
                .setIfMap(bsContext.getIfMap())
                .setTunnelIfIndex2IdMap(bsContext.getTunnelIfIndex2IdMap())
                .setTunnelId2HopsMap(bsContext.getTunnelId2HopsMap());

        // 2. compute in all-period flows, 算出每个周期的性能结果，在获取每个流上每个invID的性能
        for (Map.Entry<Long, Flow<RawIfit>> datasInSamePeriodEntry : hopByHopFlows.entrySet()) {
            // The period id must be set before calcOnePeriod, because calNodeHop and calLinkHop
            // read it back from FlowInfoForLog rather than taking it as a parameter; it also tags
            // the warning log lines.
            FlowInfoForLog.setPeriodId(datasInSamePeriodEntry.getKey());
            if (!validHopByHopFlow(datasInSamePeriodEntry.getValue())) {
                continue;
            }
            calcOnePeriod(tempVarContainer, datasInSamePeriodEntry.getKey(), datasInSamePeriodEntry.getValue());
        }
        // 3. group by InvID
        return groupByInv(tempVarContainer, flowJitterCache);
    }

    /**
     * Rejects a period if no transit record carried packets (null transits count as none), or if
     * any hop-by-hop record is flagged as first-period or mode-altered; for example, one flagged
     * record among ten discards the whole period.
     */
    private static boolean validHopByHopFlow(Flow<RawIfit> flow) {
        // 检测是否入此出彼,hop by hop等于0
        if (flow.getTransits() == null
                || flow.getTransits().stream().noneMatch(rawIfit -> rawIfit.getPktCount() > 0L)) {
            return false;
        }
        // 第一个周期数据性能指标都过滤掉不入库
        boolean firstPeriodFlag = flow.getHopByHopDatas().stream()
                .anyMatch(rawIfit -> ErrorInfoUtils.firstPeriod(rawIfit.getErrorInfo())
                        || ErrorInfoUtils.modeAltered(rawIfit.getErrorInfo()));
        if (firstPeriodFlag) {
            // 打印日志信息
            Funs.warnLogMsgWithFlowKeyAndPeriod(LOGGER,
                    "invalidHopByHopFlow due to first period flag");
            return false;
        }
        return true;
    }

    /**
     * Each path is walked as node, link, node and so on: for hops A, B, C it computes node A, link
     * A-B, node B, link B-C, node C.
     */
    private static void calcOnePeriod(TunnelCalculator.TempVarContainer tempVarContainer,
                                      long periodId,
                                      Flow<RawIfit> flow) {
        Funs.warnLogMsgWithFlowKeyAndPeriod(LOGGER, "calcOnePeriod " + periodId);

        // 1. 获取当前周期流的所有隧道path list
        List<List<TunnelHopModel>> paths = getAllTunnelPathsByFlow(tempVarContainer, flow);

        // The visited-hop memo is fresh for each period, so a node or link shared by several
        // tunnel paths gets one PeriodPerf per period, while the same hop in later periods adds
        // further entries to its list.
        Set<String> accessedHopMemo = new HashSet<>();
        Map<String, Map<String, List<RawIfit>>> ne2If2RawIfitsMap = reOrganizeFlowByNeAndIf(flow);

        // 2. 遍历所有可能的path
        for (List<TunnelHopModel> tunnelHops : paths) {
            // The first hop has no predecessor, so only its node hop is computed before the
            // pairwise loop.
            TunnelHopModel preTunnelHop = tunnelHops.get(0);
            // 2.1 计算in bs node hop inv
            calNodeHop(preTunnelHop, accessedHopMemo, ne2If2RawIfitsMap, tempVarContainer);

            // 2.2 从path中切碎出所有的linkHop和nodeHop,并计算nodeHop
            for (int i = 1; i < tunnelHops.size(); i++) {
                TunnelHopModel curTunnelHop = tunnelHops.get(i);
                // 2.2.1 计算linkHop
                calLinkHop(preTunnelHop, curTunnelHop, accessedHopMemo, ne2If2RawIfitsMap, tempVarContainer);
                // 2.2.2 计算nodeHop
                calNodeHop(curTunnelHop, accessedHopMemo, ne2If2RawIfitsMap, tempVarContainer);
                // Advancing preTunnelHop makes the next link start from this hop's out interface.
                preTunnelHop = curTunnelHop;
            }
        }
    }

    /**
     * Produces one result per distinct HopInv collected over all periods; the list order follows
     * HashMap iteration.
     */
    private static List<Tuple2<HopInv, AggPerf>> groupByInv(TunnelCalculator.TempVarContainer tempVarContainer,
                                                            Map<HopInv, Tuple2<Long, Double>> flowJitterCache) {
        return tempVarContainer.invAndPerfsAllPeriods.entrySet().stream()
                .map(invAndPerfsEntry -> calcByType(tempVarContainer, flowJitterCache, invAndPerfsEntry))
                .collect(Collectors.toList());
    }

    /**
     * 通过flow获取当前周期流的所有隧道path list
     *
     * @param flow hbh flow
     * @return 隧道PathList
     */
    private static List<List<TunnelHopModel>> getAllTunnelPathsByFlow(TunnelCalculator.TempVarContainer tempVarContainer,
                                                                      Flow<RawIfit> flow) {
        // 1. get path 当前周期下所有隧道id
        Set<IFIndex> tunnelfIndexSet = PtnTunnelFuns.getFlowPathsInOnePeriod(flow);

        // 2. 根据隧道id获取到隧道Hops
        return tunnelfIndexSet.stream()
                // 2.1 根据隧道接口ifindex获取隧道id
                .map(ifIndex -> tempVarContainer.getTunnelIfIndex2IdMap().get(ifIndex))
                // 2.2 过滤获取失败情况
                .filter(Objects::nonNull)
                // 2.3 根据隧道id获取隧道路径Hops
                .map(tunnelId -> tempVarContainer.getTunnelId2HopsMap().get(tunnelId))
                // 2.4 过滤获取失败情况
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Indexes the period's records by network element id, then by interface id, so node hops can
     * read every interface of one element and link hops one specific interface. Records lacking
     * either id are left out, and a null or empty record list yields an empty map, which later
     * gives hops with no records.
     */
    private static Map<String, Map<String, List<RawIfit>>> reOrganizeFlowByNeAndIf(Flow<RawIfit> flow) {
        Map<String, Map<String, List<RawIfit>>> ne2If2RawIfitsMap = new HashMap<>();
        if (CollectionUtils.isEmpty(flow.getHopByHopDatas())) {
            LOGGER.error("hopbyhop Data is Empty!");
            return ne2If2RawIfitsMap;
        }
        for (RawIfit rawIfit : flow.getHopByHopDatas()) {
            if (rawIfit.getNeId() == null || rawIfit.getInterfaceId() == null) {
                continue;
            }
            ne2If2RawIfitsMap.computeIfAbsent(rawIfit.getNeId(), neId -> new HashMap<>())
                    .computeIfAbsent(rawIfit.getInterfaceId(), ifcId -> new ArrayList<>())
                    .add(rawIfit);
        }
        return ne2If2RawIfitsMap;
    }

    private static void calNodeHop(TunnelHopModel curTunnelHop,
                                   Set<String> accessedHopMemo,
                                   Map<String, Map<String, List<RawIfit>>> ne2If2RawIfitsMap,
                                   TunnelCalculator.TempVarContainer tempVarContainer) {

        // Node hops are deduplicated by element id alone, so an element appearing in several paths
        // is computed once per period.
        String hopToken = "neHop_" + curTunnelHop.getNeId();
        if (accessedHopMemo.contains(hopToken)) {
            return;
        }

        // 1. 填充计算性能时使用的Records
        List<RawIfit> srcRecords = new ArrayList<>();
        List<RawIfit> dstRecords = new ArrayList<>();
        fillNodeSrcDstRecords(curTunnelHop.getNeId(), ne2If2RawIfitsMap, srcRecords, dstRecords);

        // Read from FlowInfoForLog, which calc sets before each period.
        long periodId = FlowInfoForLog.getPeriodId();

        // 2. 计算周期性能
        PeriodPerf periodPerf = PeriodPerf.calcHopByHop(periodId, srcRecords, dstRecords);

        // 3. 填充Inv和Index信息
        HopInv nodeInv = getNodeHopInv(curTunnelHop.getNeId(),
                srcRecords.isEmpty() ? 0 : srcRecords.get(0).getIfIndex(),
                dstRecords.isEmpty() ? 0 : dstRecords.get(0).getIfIndex());
        // The key uses the ifIndex of the first ingress and first egress record, or 0 when a side
        // has no records, so the same element can fall under different keys if record order or
        // presence changes between periods.
        tempVarContainer.invAndPerfsAllPeriods.computeIfAbsent(nodeInv, key -> new ArrayList<>()).add(periodPerf);
        accessedHopMemo.add(hopToken);
    }

    private static void calLinkHop(TunnelHopModel preTunnelHop,
                                   TunnelHopModel curTunnelHop,
                                   Set<String> accessedHopMemo,
                                   Map<String, Map<String, List<RawIfit>>> ne2If2RawIfitsMap,
                                   TunnelCalculator.TempVarContainer tempVarContainer) {
        // The token is built from both ends' element and interface ids; for example, elements A
        // and B with interfaces 1 and 2 give linkHop_A_1_B_2. This way the same link reached from
        // two paths is computed once per period.
        String hopToken = StringUtils.join(Arrays.asList("linkHop", preTunnelHop.getNeId(),
                preTunnelHop.getOutIfcId(), curTunnelHop.getNeId(), curTunnelHop.getInIfcId()), "_");
        if (accessedHopMemo.contains(hopToken)) {
            return;
        }

        // 1. 填充计算性能时使用的Records
        List<RawIfit> srcRecords = new ArrayList<>();
        List<RawIfit> dstRecords = new ArrayList<>();
        fillLinkSrcDstRecords(preTunnelHop, curTunnelHop, ne2If2RawIfitsMap, srcRecords, dstRecords);

        // Each side's ifIndex defaults to 0 when that side has no records, mirroring the node-hop
        // key.
        long srcIfIndex = 0L;
        if (!srcRecords.isEmpty() && srcRecords.get(0) != null) {
            srcIfIndex = srcRecords.get(0).getIfIndex();
        }
        long dstIfIndex = 0L;
        if (!dstRecords.isEmpty() && dstRecords.get(0) != null) {
            dstIfIndex = dstRecords.get(0).getIfIndex();
        }
        HopInv nodeInv = getLinkHopInv(preTunnelHop.getNeId(), srcIfIndex,
                curTunnelHop.getNeId(), dstIfIndex);

        long periodId = FlowInfoForLog.getPeriodId();

        // 2. 计算周期性能
        PeriodPerf periodPerf = PeriodPerf.calcHopByHop(periodId, srcRecords, dstRecords);

        // 3. 填充Inv和Index信息
        tempVarContainer.invAndPerfsAllPeriods.computeIfAbsent(nodeInv, key -> new ArrayList<>()).add(periodPerf);
        accessedHopMemo.add(hopToken);
    }

    /**
     * Recomputes the key's hop index from hopIndexAllPeriods, then aggregates its per-period
     * PeriodPerf list into one AggPerf using the previous batch's jitter cache.
     */
    private static Tuple2<HopInv, AggPerf> calcByType(TunnelCalculator.TempVarContainer tempVarContainer,
                                                      Map<HopInv, Tuple2<Long, Double>> flowJitterCache,
                                                      Map.Entry<HopInv, List<PeriodPerf>> invAndPerfsEntry) {
        HopInv inv = invAndPerfsEntry.getKey();
        // 再次计算HopIndex
        inv.reCalcHopIndex(tempVarContainer.hopIndexAllPeriods);
        // 聚合多个周期的导流性能数据
        AggPerf aggPerf = AggPerf.calcHopByHop(flowJitterCache, invAndPerfsEntry);
        return new Tuple2<>(inv, aggPerf);
    }

    /**
     * Splits the records of one element, across all its interfaces, by direction: INGRESS goes to
     * inRecords and EGRESS to outRecords, and other directions are dropped. An element with no
     * records leaves both lists empty after a warning.
     */
    private static void fillNodeSrcDstRecords(String neId,
                                              Map<String, Map<String, List<RawIfit>>> ne2If2RawIfitsMap,
                                              List<RawIfit> inRecords,
                                              List<RawIfit> outRecords) {
        if (ne2If2RawIfitsMap.get(neId) == null) {
            Funs.warnLogMsgWithFlowKeyAndPeriod(LOGGER, "ne2If2RawIfitsMap get result is empty.");
            return;
        }
        ne2If2RawIfitsMap.get(neId).values().stream()
                .flatMap(Collection::stream)
                .forEach(rawIfit -> {
                    if (rawIfit.getDirection() == EnumDirection.INGRESS) {
                        inRecords.add(rawIfit);
                    }
                    if (rawIfit.getDirection() == EnumDirection.EGRESS) {
                        outRecords.add(rawIfit);
                    }
                });
    }

    /**
     * Both ends of a node hop carry the same element id and differ only in interface index.
     */
    private static HopInv getNodeHopInv(String neId, long srcIfIndex, long dstIfIndex) {
        IFIndex srcIFIndex = new IFIndex(neId, srcIfIndex);
        IFIndex dstIFIndex = new IFIndex(neId, dstIfIndex);
        return HopInv.from(Sets.newHashSet(srcIFIndex), Sets.newHashSet(dstIFIndex), 0);
    }

    /**
     * Unlike node hops, records here are taken regardless of direction: everything on the previous
     * element's out interface becomes the source side, and everything on the next element's in
     * interface becomes the destination side.
     */
    private static void fillLinkSrcDstRecords(TunnelHopModel preTunnelHop,
                                              TunnelHopModel curTunnelHop,
                                              Map<String, Map<String, List<RawIfit>>> ne2If2RawIfitsMap,
                                              List<RawIfit> inRecords,
                                              List<RawIfit> outRecords) {
        String srcNeId = preTunnelHop.getNeId();
        String srcIfId = preTunnelHop.getOutIfcId();
        String dstNeId = curTunnelHop.getNeId();
        String dstIfId = curTunnelHop.getInIfcId();

        if (ne2If2RawIfitsMap.get(srcNeId) != null && ne2If2RawIfitsMap.get(srcNeId).get(srcIfId) != null) {
            inRecords.addAll(ne2If2RawIfitsMap.get(srcNeId).get(srcIfId));
        }
        if (ne2If2RawIfitsMap.get(dstNeId) != null && ne2If2RawIfitsMap.get(dstNeId).get(dstIfId) != null) {
            outRecords.addAll(ne2If2RawIfitsMap.get(dstNeId).get(dstIfId));
        }
    }

    private static HopInv getLinkHopInv(String srcNeId, long srcIfIndex, String dstNeId, long dstIfIndex) {
        IFIndex srcIFIndex = new IFIndex(srcNeId, srcIfIndex);
        IFIndex dstIFIndex = new IFIndex(dstNeId, dstIfIndex);
        return HopInv.from(Sets.newHashSet(srcIFIndex), Sets.newHashSet(dstIFIndex), 0);
    }

    /**
     * Holds the tunnel lookup maps from the base station context plus the results accumulated over
     * all periods of one calc call; calc creates a new one per call.
     */
    @Data
    @Accessors(chain = true)
    static class TempVarContainer {
        /**
         * Maps a tunnel interface to its tunnel id; interfaces without an entry are skipped when
         * resolving paths.
         */
        private Map<IFIndex, String> tunnelIfIndex2IdMap;
        /**
         * Ordered hops of each tunnel; a path is walked as stored, from first hop to last.
         */
        private Map<String, List<TunnelHopModel>> tunnelId2HopsMap;
        /**
         * Per-hop list of PeriodPerf with one entry per period in which the hop was computed;
         * groupByInv reads it.
         */
        private Map<HopInv, List<PeriodPerf>> invAndPerfsAllPeriods = new HashMap<>(100);
        private Map<String, Integer> hopIndexAllPeriods = new HashMap<>();
        private Map<IFIndex, IFInfo> ifMap;
        private Map<String, HopInv> linkCalculatedNoDataNeHops = new HashMap<>();
    }
}
