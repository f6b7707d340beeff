/*
 * Computes hop-by-hop link and device performance for an iFIT flow over several collection
 * periods. For each period, calcByPeriod first drops duplicated FlexE channel records. It then
 * runs a LinkCaculator to chain transit records into links between devices with hop indexes, and
 * finally builds one device hop per NE from its ingress and egress records. All results collect in
 * a TempVarContainer keyed by HopInv, together with the largest hop index seen per NE across
 * periods. groupByInv then resets each HopInv's hop index from those maxima and aggregates its
 * per-period perfs with the previous jitter cache.
 */
package com.huawei.sqm.plugin.executor.ifit.hopbyhop;

import com.google.common.collect.Sets;
import com.huawei.sqm.plugin.executor.FlowInfoForLog;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.inv.EnumLinkType;
import com.huawei.sqm.plugin.executor.inv.FlexEChannelMgr;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.inv.IFInfo;
import com.huawei.sqm.plugin.executor.inv.LinkMgr;
import com.huawei.sqm.plugin.executor.perf.AggPerf;
import com.huawei.sqm.plugin.executor.perf.EnumDirection;
import com.huawei.sqm.plugin.executor.perf.Flow;
import com.huawei.sqm.plugin.executor.perf.PeriodPerf;
import com.huawei.sqm.plugin.executor.perf.RawPerf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Tuple2;

/**
 * Stateless entry point; all state of one calc call lives in a TempVarContainer and in one
 * LinkCaculator per period.
 */
public final class P2PLinkCaculator {

    /**
     * Interface index of placeholder interfaces that LinkCaculator puts on devices that reported
     * no data; calcPeriodNeHop drops them again.
     */
    private static final int INVALID_INDEX = -1;

    private P2PLinkCaculator() {
    }

    /**
     * 计算点对点链路性能
     *
     * @param ifMap 接口
     * @param linkMap 接口间链路
     * @param flowJitterCache 前一个周期的抖动情况
     * @param hopbyhopFlows 逐跳数据
     * @return 点对点链路性能列表
     */
    public static List<Tuple2<HopInv, AggPerf>> calc(Map<IFIndex, IFInfo> ifMap,
                                                     Map<String, Map<EnumLinkType, Set<String>>> linkMap,
                                                     FlexEChannelMgr flexEChannelMgr,
                                                     Map<HopInv, Tuple2<Long, Double>> flowJitterCache,
                                                     Map<Long, Flow<RawIfit>> hopbyhopFlows) {
        // Every period must be processed before grouping, because each hop's final index is taken
        // from the maximum over all periods.
        return groupByInv(calcByPeriod(ifMap, linkMap, flexEChannelMgr, hopbyhopFlows), flowJitterCache);
    }

    private static List<Tuple2<HopInv, AggPerf>> groupByInv(TempVarContainer tempVarContainer,
                                                            Map<HopInv, Tuple2<Long, Double>> flowJitterCache) {
        // Yields one tuple per distinct HopInv, in the unspecified iteration order of the HashMap.
        return tempVarContainer.invAndPerfsAllPeriods.entrySet()
                .stream()
                .map(invAndPerfsEntry -> calcOneHop(tempVarContainer, flowJitterCache, invAndPerfsEntry))
                .collect(Collectors.toList());
    }

    private static TempVarContainer calcByPeriod(Map<IFIndex, IFInfo> ifMap, Map<String, Map<EnumLinkType, Set<String>>> linkMap,
                                                 FlexEChannelMgr flexEChannelMgr,
                                                 Map<Long, Flow<RawIfit>> hopbyhopFlows) {
        TempVarContainer tempVarContainer = new TempVarContainer()
                .setIfMap(ifMap)
                .setLinkMap(linkMap);
        for (Map.Entry<Long, Flow<RawIfit>> datasInSamePeriodEntry : hopbyhopFlows.entrySet()) {
            FlowInfoForLog.setPeriodId(datasInSamePeriodEntry.getKey());
            // Filtering replaces the period's transit list, so LinkCaculator only sees the kept
            // records; within one period calcLinkHop must run before calcNeHop because it fills
            // the no-data device map that calcNeHop consumes.
            filterFlexE(flexEChannelMgr, datasInSamePeriodEntry);
            calcLinkHop(tempVarContainer, datasInSamePeriodEntry);
            calcNeHop(tempVarContainer, datasInSamePeriodEntry);
        }
        return tempVarContainer;
    }

    /**
     * Where a FlexE channel interface and its partner both report transit data in one period, only
     * one side is kept. A null manager means nothing is filtered.
     */
    private static void filterFlexE(FlexEChannelMgr flexEChannelMgr, Map.Entry<Long, Flow<RawIfit>> data) {
        if (flexEChannelMgr == null) {
            return;
        }
        Set<String> ifIds = data.getValue().getTransits()
                .stream()
                .map(RawIfit::getInterfaceId)
                .collect(Collectors.toSet());
        Set<String> visitedIfcIds = new HashSet<>();
        Set<String> filterIfIds = new HashSet<>();
        for (String ifcId : ifIds) {
            if (visitedIfcIds.contains(ifcId)) {
                continue;
            }
            FlexEChannelMgr.FlexEIfcResp ifcResp = flexEChannelMgr.findIfc(ifcId);
            // Interfaces the manager returns without an in-interface id are treated as non-FlexE
            // and left as they are.
            if (ifcResp.getInIfcId() == null) {
                continue;
            }
            // The group is only touched when the partner side also has data; a side that reported
            // alone is kept.
            if (!ifIds.contains(ifcResp.getPartnerInIfcId())
                    && !ifIds.contains(ifcResp.getPartnerOutIfcId())) {
                continue;
            }

            // Marking every id of the group as visited stops the partner interface from repeating
            // the decision the other way round.
            visitedIfcIds.addAll(ifcResp.getAllIfcIds());
            // If the group's out interface reported, the partner's channel records are dropped;
            // otherwise this side's channel records are dropped.
            if (ifIds.contains(ifcResp.getOutIfcId())) {
                filterIfIds.addAll(ifcResp.getPartnerChannelIfcIds());
            } else {
                filterIfIds.addAll(ifcResp.getChannelIfcIds());
            }
        }
        if (filterIfIds.isEmpty()) {
            return;
        }
        // Left unchanged when no interface matched.
        data.getValue().setTransits(
                data.getValue().getTransits()
                        .stream()
                        .filter(rawIfit -> !filterIfIds.contains(rawIfit.getInterfaceId()))
                        .collect(Collectors.toList()));
    }

    /**
     * The hop index is rewritten on the key object itself from the cross-period maxima before its
     * per-period perfs and the previous period's cached jitter are aggregated.
     */
    private static Tuple2<HopInv, AggPerf> calcOneHop(TempVarContainer tempVarContainer,
                                                      Map<HopInv, Tuple2<Long, Double>> flowJitterCache,
                                                      Map.Entry<HopInv, List<PeriodPerf>> invAndPerfsEntry) {
        HopInv inv = invAndPerfsEntry.getKey();
        inv.reCalcHopIndex(tempVarContainer.hopIndexAllPeriods);
        AggPerf aggPerf = AggPerf.calcHopByHop(flowJitterCache, invAndPerfsEntry);
        return new Tuple2<>(inv, aggPerf);
    }

    private static void calcLinkHop(TempVarContainer tempVarContainer,
                                    Map.Entry<Long, Flow<RawIfit>> datasInSamePeriodEntry) {
        LinkCaculator linkCaculator = new LinkCaculator()
                .setIfMap(tempVarContainer.ifMap)
                .setLinkMap(tempVarContainer.linkMap)
                .setFlow(datasInSamePeriodEntry.getValue())
                .setPeriodId(datasInSamePeriodEntry.getKey());
        linkCaculator.calc();

        // HopInvs that are equal across periods append to the same list, which is how one link
        // gathers a perf per period.
        linkCaculator.getInvAndPerfs().forEach(invAndPerf -> addInvAndPerf(tempVarContainer, invAndPerf));

        // Replaces the previous period's map with this calculator's live map; calcPeriodNeHop
        // removes entries from it.
        tempVarContainer.setLinkCalculatedNoDataNeHops(linkCaculator.getNoDataNeHops());


        // Keeps the largest index per NE, e.g. an NE placed at 10 in one period and at 20 in
        // another ends at 20.
        linkCaculator.getHopIndexMap().entrySet().forEach(hopIndexEntry ->
                hopIndexEntry.getValue().forEach(neId -> tempVarContainer.hopIndexAllPeriods.merge(neId, hopIndexEntry.getKey(), Math::max)));
    }

    /**
     * Builds one device hop per NE that has hop-by-hop data, then an empty perf for each device
     * that link tracing reached but that had no data this period.
     */
    private static void calcNeHop(TempVarContainer tempVarContainer, Map.Entry<Long, Flow<RawIfit>> datasInSamePeriodEntry) {//  NOSONAR
        Map<String, List<RawIfit>> groupByNeId = datasInSamePeriodEntry.getValue()
                .getHopByHopDatas()
                .stream()
                .collect(Collectors.groupingBy(RawPerf::getNeId));
        for (Map.Entry<String, List<RawIfit>> datasOnSameNeEntry : groupByNeId.entrySet()) {
            addInvAndPerf(tempVarContainer, calcPeriodNeHop(tempVarContainer, datasInSamePeriodEntry.getKey(), datasOnSameNeEntry));
        }

        // Entries left here are NEs that calcPeriodNeHop did not claim, i.e. without hop-by-hop
        // records this period.
        tempVarContainer.getLinkCalculatedNoDataNeHops().values()
            .forEach(hopInv -> addInvAndPerf(tempVarContainer, new Tuple2<>(hopInv, new PeriodPerf())));
    }

    private static boolean addInvAndPerf(TempVarContainer tempVarContainer, Tuple2<HopInv, PeriodPerf> invAndPerf) {
        // Groups perfs by HopInv equality; the boolean is only the list add result.
        return tempVarContainer.invAndPerfsAllPeriods.computeIfAbsent(invAndPerf._1, key -> new ArrayList<>()).add(invAndPerf._2);
    }

    /**
     * A direction with no records gives an empty list. If link tracing registered this NE as a
     * no-data device, the entry is removed so calcNeHop does not add it a second time, and its
     * real interfaces are merged in. Placeholders with INVALID_INDEX are skipped. The hop index
     * starts at 0; groupByInv later resets it through reCalcHopIndex.
     */
    private static Tuple2<HopInv, PeriodPerf> calcPeriodNeHop(TempVarContainer tempVarContainer,
                                                              long periodId, Map.Entry<String, List<RawIfit>> datasOnSameNeEntry) {
        Map<EnumDirection, List<RawIfit>> groupByDirection = datasOnSameNeEntry.getValue()
                .stream()
                .collect(Collectors.groupingBy(RawPerf::getDirection));
        List<RawIfit> inList = groupByDirection.getOrDefault(EnumDirection.INGRESS, Collections.emptyList());
        List<RawIfit> egList = groupByDirection.getOrDefault(EnumDirection.EGRESS, Collections.emptyList());
        PeriodPerf perf = PeriodPerf.calcHopByHop(periodId, inList, egList);
        Set<IFIndex> inIfs = Funs.getIfIndexes(inList);
        Set<IFIndex> egIfs = Funs.getIfIndexes(egList);
        HopInv noDataInv = tempVarContainer.getLinkCalculatedNoDataNeHops().remove(datasOnSameNeEntry.getKey());
        if (noDataInv != null) {
            noDataInv.getSrcIfs().stream().filter(index -> index.getIndex() != INVALID_INDEX).forEach(index -> inIfs.add(index));
            noDataInv.getDstIfs().stream().filter(index -> index.getIndex() != INVALID_INDEX).forEach(index -> egIfs.add(index));
        }
        return new Tuple2<>(HopInv.from(inIfs, egIfs, 0), perf);
    }

    /**
     * Accumulator for one calc call, shared by all periods; Lombok generates getters and chained
     * setters.
     */
    @Data
    @Accessors(chain = true)
    private static class TempVarContainer {

        /**
         * HopInv to one PeriodPerf per period in which it appeared.
         */
        private Map<HopInv, List<PeriodPerf>> invAndPerfsAllPeriods = new HashMap<HopInv, List<PeriodPerf>>(100);
        /**
         * NE id to the largest hop index it had in any period.
         */
        private Map<String, Integer> hopIndexAllPeriods = new HashMap<>();
        private Map<IFIndex, IFInfo> ifMap;
        private Map<String, Map<EnumLinkType, Set<String>>> linkMap;
        /**
         * NE id to the device hop that the latest LinkCaculator built for a device without data.
         */
        private Map<String, HopInv> linkCalculatedNoDataNeHops = new HashMap<>();

    }

    /**
     * For one period's flow, chains transit records into links between devices and gives every
     * device a hop index ordering it from head to tail. Heads sit at 0 and tails at 999. Devices
     * reached forward from heads step up by 10, devices reached backward from tails step down by
     * 10, and devices only found later start at 500. A link's index is the midpoint of its ends,
     * so links fall between their devices. Matched transit records are removed from the working
     * list. A new instance is built per period, with all setters called before calc.
     */
    static class LinkCaculator {

        private static final Logger LOGGER = LoggerFactory.getLogger(LinkCaculator.class);
        /**
         * Initial capacity of the working transit list.
         */
        private static final int MAX_HOPS = 10;
        /**
         * Gap in hop index between neighbouring devices.
         */
        private static final int HOP_STEP = 10;
        private static final int HEAD_INDEX = 0;
        private static final int TAIL_INDEX = 999;
        /**
         * Start index for devices reached from neither end.
         */
        private static final int MIDDLE_INDEX = 500;

        private Map<IFIndex, IFInfo> ifMap;
        private Map<String, Map<EnumLinkType, Set<String>>> linkMap;
        /**
         * Working copy of the transits; records are removed as they are matched, which ends the
         * passes.
         */
        private final List<RawIfit> transitxDatas = new ArrayList<RawIfit>(MAX_HOPS);
        private final List<Tuple2<HopInv, PeriodPerf>> invAndPerfs = new ArrayList<>(30);
        /**
         * Hop index to NE ids; an NE keeps the first index it was given.
         */
        private final Map<Integer, List<String>> hopIndexMap = new HashMap<>();
        /**
         * NE id of a device that sent no data to links ending at it, found while walking forward;
         * z2aNoPerfLinks holds links leaving such a device, found walking backward.
         */
        private final Map<String, List<Tuple2<IFIndex, IFIndex>>> a2zNoPerfLinks = new HashMap<>();
        private final Map<String, List<Tuple2<IFIndex, IFIndex>>> z2aNoPerfLinks = new HashMap<>();
        private final Map<String, HopInv> noDataNeHops = new HashMap<>();
        /**
         * Records already consumed through NE-level virtual links, kept so a later lookup of the
         * same NE can still return them.
         */
        private final List<RawIfit> virtualLink2Ne = new ArrayList<>();
        private Flow<RawIfit> flow;
        private long periodId;
        private List<String> headNeIds;
        private List<String> tailNeIds;
        private List<String> currentNeIds;

        /**
         * 根据逐跳数据计算链路的近端和远端的性能
         */
        public void calc() {// NOSONAR
            // Forward and backward passes anchor indexes at the ends before fromMiddle places
            // leftovers. No-data middle devices go first because they take the NEs present in both
            // no-perf maps, leaving only one-sided entries for the A and Z steps.
            ini();
            a2z();
            z2a();
            fromMiddle();

            tryAddNoDataMiddleDevs();
            tryAddNoDataADevs();
            tryAddNoDataZDevs();
        }

        private void addNoPerfLink(IFIndex src, IFIndex dst, int srcHopIndex, int dstHopIndex) {
            // Midpoint of both ends, e.g. 10 and 20 give 15.
            HopInv inv = HopInv.from(Sets.newHashSet(src), Sets.newHashSet(dst), (srcHopIndex + dstHopIndex) >> 1);
            addNoPerfLink(inv);
        }

        private void addNoPerfLink(HopInv inv) {
            invAndPerfs.add(new Tuple2<>(inv, new PeriodPerf()));
        }

        /**
         * Devices without data reached only backward from the tail side. Each gets one step below
         * the highest of its downstream neighbours, e.g. a neighbour at 40 places it at 30. It
         * also gets a placeholder ingress interface with INVALID_INDEX.
         */
        private void tryAddNoDataADevs() {
            z2aNoPerfLinks.forEach((neid, links) -> {
                int zHopIndex = getMaxHopIndex(links.stream().map(Tuple2::_2), MIDDLE_INDEX + HOP_STEP);
                int aHopIndex = getOrCreateHopIndex(neid, zHopIndex - HOP_STEP);

                Set<IFIndex> inIfs = Sets.newHashSet(new IFIndex(neid, INVALID_INDEX));
                noDataNeHops.put(neid, HopInv.from(inIfs, links.stream().map(Tuple2::_1).collect(Collectors.toSet()), aHopIndex));

                links.forEach(tuple -> addNoPerfLink(tuple._1, tuple._2, aHopIndex, getOrCreateHopIndex(tuple._2.getNeId(), HEAD_INDEX)));
            });
        }

        /**
         * Devices without data reached only forward. Each gets one step above the highest of its
         * upstream neighbours, a placeholder egress interface, and links marked interrupted.
         */
        private void tryAddNoDataZDevs() {
            a2zNoPerfLinks.forEach((neid, links) -> {
                int aHopIndex = getMaxHopIndex(links.stream().map(Tuple2::_1), MIDDLE_INDEX - HOP_STEP);
                int zHopIndex = getOrCreateHopIndex(neid, aHopIndex + HOP_STEP);

                Set<IFIndex> egIfs = Sets.newHashSet(new IFIndex(neid, INVALID_INDEX));
                noDataNeHops.put(neid, HopInv.from(links.stream().map(Tuple2::_2).collect(Collectors.toSet()), egIfs, zHopIndex));

                links.forEach(tuple -> {
                    HopInv inv = HopInv.from(Sets.newHashSet(tuple._1), Sets.newHashSet(tuple._2),
                            (getOrCreateHopIndex(tuple._1.getNeId(), HEAD_INDEX) + zHopIndex) >> 1);
                    inv.interrupt();
                    addNoPerfLink(inv);
                });
            });
        }

        /**
         * An NE in both no-perf maps is a gap seen from both sides. It is placed midway between
         * its neighbours, e.g. upstream at 20 and downstream at 40 give 30. Removing it from both
         * maps keeps the A and Z steps from handling it again.
         */
        private void tryAddNoDataMiddleDevs() {
            for (Iterator<Map.Entry<String, List<Tuple2<IFIndex, IFIndex>>>> iterator = a2zNoPerfLinks.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, List<Tuple2<IFIndex, IFIndex>>> a2zEntry = iterator.next();
                String middleNeId = a2zEntry.getKey();
                List<Tuple2<IFIndex, IFIndex>> z2aLinks = z2aNoPerfLinks.remove(middleNeId);
                if (z2aLinks == null) {
                    continue;
                }
                iterator.remove();
                List<Tuple2<IFIndex, IFIndex>> a2zLinks = a2zEntry.getValue();
                int aHopIndex = getMaxHopIndex(a2zLinks.stream().map(Tuple2::_1), MIDDLE_INDEX - HOP_STEP);
                int zHopIndex = getMaxHopIndex(z2aLinks.stream().map(Tuple2::_2), MIDDLE_INDEX + HOP_STEP);
                int middleHopIndex = getOrCreateHopIndex(middleNeId, (aHopIndex + zHopIndex) >> 1);

                noDataNeHops.put(middleNeId, HopInv.from(
                        a2zLinks.stream().map(Tuple2::_2).collect(Collectors.toSet()),
                        z2aLinks.stream().map(Tuple2::_1).collect(Collectors.toSet()),
                        middleHopIndex));

                a2zLinks.forEach(tuple -> addNoPerfLink(tuple._1(), tuple._2(), getOrCreateHopIndex(tuple._1().getNeId(), HEAD_INDEX), middleHopIndex));
                z2aLinks.forEach(tuple -> addNoPerfLink(tuple._1, tuple._2, middleHopIndex, getOrCreateHopIndex(tuple._2.getNeId(), HEAD_INDEX)));

                // With exactly one link on each side, a virtual direct link is added between the
                // outer interfaces, with perf from their raw hop-by-hop records.
                if (a2zLinks.size() == 1 && z2aLinks.size() == 1) {

                    IFIndex src = a2zLinks.get(0)._1;
                    IFIndex dst = z2aLinks.get(0)._2;
                    HopInv inv = HopInv.from(Sets.newHashSet(src), Sets.newHashSet(dst),
                            (getOrCreateHopIndex(src.getNeId(), HEAD_INDEX) + getOrCreateHopIndex(dst.getNeId(), HEAD_INDEX)) >> 1);
                    inv.setVirtual();

                    // Collectors.toMap without a merge function throws IllegalStateException if
                    // two records share NE id and interface index.
                    Map<IFIndex, RawIfit> rawIfits = flow.getHopByHopDatas().stream()
                            .collect(Collectors.toMap(rawIfit -> new IFIndex(rawIfit.getNeId(), rawIfit.getIfIndex()), rawIfit -> rawIfit));
                    PeriodPerf periodPerf = PeriodPerf.calcHopByHop(periodId, Arrays.asList(rawIfits.get(src)), Arrays.asList(rawIfits.get(dst)));
                    invAndPerfs.add(new Tuple2<>(inv, periodPerf));
                }
            }
        }

        private void ini() {
            // Heads and tails are not copied; only transits are matched.
            transitxDatas.addAll(flow.getTransits());
            headNeIds = flow.getHeads().stream().map(RawPerf::getNeId).distinct().collect(Collectors.toList());
            hopIndexMap.put(HEAD_INDEX, headNeIds);
            tailNeIds = flow.getTails().stream().map(RawPerf::getNeId).distinct().collect(Collectors.toList());
            hopIndexMap.put(TAIL_INDEX, tailNeIds);
        }

        /**
         * Forward pass. Example: head NE A at 0 sends an egress record that links to ingress on NE
         * B; B gets 10 and the link 5, and the next round starts from B. Stops when a round finds
         * no peer data or the working list is empty.
         */
        private void a2z() {
            currentNeIds = new ArrayList<>(headNeIds);
            while (!currentNeIds.isEmpty() && !transitxDatas.isEmpty()) {
                List<RawIfit> egDatas = findAndRemove(currentNeIds, EnumDirection.EGRESS);
                currentNeIds = new ArrayList<>();
                for (RawIfit egData : egDatas) {
                    List<RawIfit> inDatas = findAnotherIfDatas(new IFIndex(egData.getNeId(), egData.getIfIndex()), EnumDirection.INGRESS);
                    if (!inDatas.isEmpty()) {
                        addA2z(egData, inDatas);
                        inDatas.forEach(inData -> currentNeIds.add(inData.getNeId()));
                    }
                }
            }
        }

        /**
         * Unknown NEs are registered at the default as a side effect; an empty list gives
         * HEAD_INDEX.
         */
        private int getMaxHopIndex(List<RawIfit> datas, int defultHopIndex) {
            return datas.stream().mapToInt(data -> getOrCreateHopIndex(data.getNeId(), defultHopIndex)).max().orElse(HEAD_INDEX);
        }

        private int getMaxHopIndex(Stream<IFIndex> ifIndexStream, int defaultHopIndex) {
            return ifIndexStream.map(IFIndex::getNeId)
                    .mapToInt(neId -> getOrCreateHopIndex(neId, defaultHopIndex))
                    .max().orElse(HEAD_INDEX);
        }

        private void addA2z(RawIfit egData, List<RawIfit> inDatas) {
            addLink(Arrays.asList(egData), inDatas, (eg, in) -> {
                // The egress NE keeps its existing index; MIDDLE_INDEX is only used if it has
                // none.
                int egHopIndex = getOrCreateHopIndex(eg.getNeId(), MIDDLE_INDEX);
                int inHopIndex = getOrCreateHopIndex(in.getNeId(), egHopIndex + HOP_STEP);
                return (egHopIndex + inHopIndex) >> 1;
            });
        }

        /**
         * Linear scan over all indexes; when the NE already has an index the hint is ignored.
         */
        private int getOrCreateHopIndex(String neId, int hopIndex) {
            for (Map.Entry<Integer, List<String>> entry : hopIndexMap.entrySet()) {
                if (entry.getValue().contains(neId)) {
                    return entry.getKey();
                }
            }

            hopIndexMap.computeIfAbsent(hopIndex, key -> new ArrayList<>()).add(neId);
            return hopIndex;
        }

        /**
         * Backward pass. Example: tail NE at 999, its upstream neighbour gets 989, and the link
         * 994.
         */
        private void z2a() {
            currentNeIds = new ArrayList<>(tailNeIds);
            while (!currentNeIds.isEmpty() && !transitxDatas.isEmpty()) {
                List<RawIfit> inDatas = findAndRemove(currentNeIds, EnumDirection.INGRESS);
                currentNeIds = new ArrayList<>();
                for (RawIfit inData : inDatas) {
                    List<RawIfit> egDatas = findAnotherIfDatas(new IFIndex(inData.getNeId(), inData.getIfIndex()), EnumDirection.EGRESS);
                    if (!egDatas.isEmpty()) {
                        addZ2a(inData, egDatas);
                        egDatas.forEach(egData -> currentNeIds.add(egData.getNeId()));
                    }
                }
            }
        }

        /**
         * Linear scan over the inventory, returning the first interface with that id.
         */
        private Optional<IFIndex> findIfById(String ifId) {
            for (Map.Entry<IFIndex, IFInfo> ifEntry : ifMap.entrySet()) {
                if (StringUtils.equals(ifId, ifEntry.getValue().getId())) {
                    return Optional.of(ifEntry.getKey());
                }
            }
            LOGGER.warn("can not find if {} from inv ", ifId);
            return Optional.empty();
        }

        private void addZ2a(RawIfit inData, List<RawIfit> egDatas) {
            addLink(egDatas, Arrays.asList(inData), (eg, in) -> {
                int inHopIndex = getOrCreateHopIndex(in.getNeId(), MIDDLE_INDEX);
                int egHopIndex = getOrCreateHopIndex(eg.getNeId(), inHopIndex - HOP_STEP);
                return (egHopIndex + inHopIndex) >> 1;
            });
        }

        /**
         * Handles transit records neither pass reached. Each round re-sorts by current hop index,
         * highest first, so records on already placed devices go before unknown ones (treated as
         * 0). Removing the head record guarantees the loop ends.
         */
        private void fromMiddle() {
            while (!transitxDatas.isEmpty()) {
                transitxDatas.sort(Comparator.comparingInt(this::getOrDefaultHopIndex).reversed());
                RawIfit one = transitxDatas.remove(0);
                EnumDirection anotherDirection = one.getDirection() == EnumDirection.EGRESS ? EnumDirection.INGRESS : EnumDirection.EGRESS;
                List<RawIfit> anothers = findAnotherIfDatas(new IFIndex(one.getNeId(), one.getIfIndex()), anotherDirection);
                if (!anothers.isEmpty()) {
                    judgeDirectionThenAdd(one, anothers);
                }
            }
        }

        /**
         * Example: an egress record on an NE at 500 whose peer is unknown places the peer at 510
         * and the link at 505.
         */
        private void judgeDirectionThenAdd(RawIfit one, List<RawIfit> anothers) {
            List<RawIfit> egDatas;
            List<RawIfit> inDatas;
            int hopIndex = getOrCreateHopIndex(one.getNeId(), MIDDLE_INDEX);
            int egHopIndex;
            int inHopIndex;
            if (one.getDirection() == EnumDirection.EGRESS) {
                egDatas = Arrays.asList(one);
                inDatas = anothers;
                egHopIndex = hopIndex;
                inHopIndex = getMaxHopIndex(anothers, hopIndex + HOP_STEP);
            } else {
                egDatas = anothers;
                inDatas = Arrays.asList(one);
                inHopIndex = hopIndex;
                egHopIndex = getMaxHopIndex(anothers, hopIndex - HOP_STEP);
            }

            addLink(egDatas, inDatas, (eg, in) -> (egHopIndex + inHopIndex) >> 1);
        }

        /**
         * Adds one link per source and destination pair.
         */
        private void addLink(List<RawIfit> srcs, List<RawIfit> dsts, BiFunction<RawIfit, RawIfit, Integer> hopIndexFun) {
            for (RawIfit src : srcs) {
                for (RawIfit dst : dsts) {
                    //仅当链路两端各只有一条数据时才计算性能，否则为空性能
                    PeriodPerf periodPerf = srcs.size() == 1 && dsts.size() == 1 ? PeriodPerf.calcHopByHop(periodId, srcs, dsts) : new PeriodPerf();
                    invAndPerfs.add(new Tuple2<HopInv, PeriodPerf>(
                            HopInv.from(Funs.getIfIndexes(Arrays.asList(src)),
                                    Funs.getIfIndexes(Arrays.asList(dst)),
                                    hopIndexFun.apply(src, dst)),
                            periodPerf));
                }
            }
        }

        /**
         * Removes every record of that direction on any of the NEs.
         */
        private List<RawIfit> findAndRemove(List<String> neIds, EnumDirection direction) {
            List<RawIfit> rst = new ArrayList<>();
            for (Iterator<RawIfit> it = transitxDatas.iterator(); it.hasNext();) {
                RawIfit data = it.next();
                if (data.getDirection() == direction && neIds.contains(data.getNeId())) {
                    rst.add(data);
                    it.remove();
                }
            }
            if (rst.isEmpty()) {
                LOGGER.warn("can not find data neids:{},direction:{} from perfs", neIds, direction);
            }
            return rst;
        }

        /**
         * Removes only the first record matching NE, interface index and direction.
         */
        private Optional<RawIfit> findAndRemove(IFIndex ifIndex, EnumDirection direction) {
            for (Iterator<RawIfit> it = transitxDatas.iterator(); it.hasNext();) {
                RawIfit data = it.next();
                if (data.getDirection() == direction && StringUtils.equals(data.getNeId(), ifIndex.getNeId()) && data.getIfIndex() == ifIndex.getIndex()) {
                    it.remove();
                    return Optional.of(data);
                }
            }
            LOGGER.warn("can not find data ifindex:{} from perfs", ifIndex);
            return Optional.empty();
        }

        /**
         * Looks for peer data of the given direction: first through the interface's own links,
         * then through its NE-level links (LinkMgr.getNoIfId). Each link type tries peer
         * interfaces, and virtual links also try peer NEs; the first non-empty result wins. If
         * nothing is found, a no-perf link is recorded from the interface-level links only.
         */
        private List<RawIfit> findAnotherIfDatas(IFIndex ifIndex, EnumDirection direction) {
            IFInfo ifInfo = ifMap.get(ifIndex);
            if (ifInfo == null) {
                LOGGER.warn("can not find interface {} from Inv", ifIndex);
                return Collections.emptyList();
            }

            Map<EnumLinkType, Set<String>> if2AnyLinks = linkMap.getOrDefault(ifInfo.getId(), Collections.emptyMap());
            Map<EnumLinkType, Set<String>> ne2AnyLinks = linkMap.getOrDefault(LinkMgr.getNoIfId(ifIndex.getNeId()), Collections.emptyMap());

            for (Map<EnumLinkType, Set<String>> links : Arrays.asList(if2AnyLinks, ne2AnyLinks)) {
                for (Map.Entry<EnumLinkType, Set<String>> entry : links.entrySet()) {

                    List<RawIfit> anotherIfDatas = findAnotherIfDatas(direction, entry.getValue());
                    if (!anotherIfDatas.isEmpty()) {
                        return anotherIfDatas;
                    }

                    if (entry.getKey() != EnumLinkType.VIRTUALLINK) {
                        continue;
                    }
                    List<RawIfit> anotherNeDatas = findAnotherNeDatas(direction, entry.getValue());
                    if (!anotherNeDatas.isEmpty()) {
                        return anotherNeDatas;
                    }
                }
            }
            addNoPerfLinks(ifIndex, direction, if2AnyLinks);

            return Collections.emptyList();
        }

        /**
         * For each peer id, scans the whole inventory and consumes one matching record per
         * inventory entry.
         */
        private List<RawIfit> findAnotherIfDatas(EnumDirection direction, Set<String> ifIds) {
            List<RawIfit> rst = new ArrayList<>();
            for (String ifId : ifIds) {
                for (Map.Entry<IFIndex, IFInfo> ifEntry : ifMap.entrySet()) {
                    if (!StringUtils.equals(ifId, ifEntry.getValue().getId())) {
                        continue;
                    }
                    IFIndex index = ifEntry.getKey();
                    Optional<RawIfit> ifitOp = findAndRemove(index, direction);
                    if (ifitOp.isPresent()) {
                        rst.add(ifitOp.get());
                    }
                }
            }
            return rst;
        }

        /**
         * Uses the first resolvable L2LINK peer, otherwise the first IPLINK peer. INGRESS means
         * the search went forward from an egress interface, so the link runs from ifIndex to the
         * peer; otherwise from the peer to ifIndex. It is filed under the peer's NE.
         */
        private void addNoPerfLinks(IFIndex ifIndex, EnumDirection direction, Map<EnumLinkType, Set<String>> if2AnyLinks) {
            List<String> realLinks = new ArrayList<>();
            realLinks.addAll(if2AnyLinks.getOrDefault(EnumLinkType.L2LINK, Collections.emptySet()));
            realLinks.addAll(if2AnyLinks.getOrDefault(EnumLinkType.IPLINK, Collections.emptySet()));

            for (String anotherIfId : realLinks) {
                Optional<IFIndex> anotherIfOp = findIfById(anotherIfId);
                if (!anotherIfOp.isPresent()) {
                    continue;
                }
                IFIndex anotherIf = anotherIfOp.get();

                if (direction == EnumDirection.INGRESS) {
                    a2zNoPerfLinks.computeIfAbsent(anotherIf.getNeId(), key -> new ArrayList<>()).add(new Tuple2<>(ifIndex, anotherIf));
                } else {
                    z2aNoPerfLinks.computeIfAbsent(anotherIf.getNeId(), key -> new ArrayList<>()).add(new Tuple2<>(anotherIf, ifIndex));
                }
                break;
            }
        }

        /**
         * NE-level matching over virtual links. Example: two interfaces on NE A both link
         * virtually to NE B; the first lookup removes B's records and caches them, and the second
         * reads them from virtualLink2Ne.
         */
        private List<RawIfit> findAnotherNeDatas(EnumDirection direction, Set<String> ifIds) {
            List<RawIfit> rst = new ArrayList<>();
            for (String ifId : ifIds) {
                Optional<String> neIdOp = LinkMgr.getNeId(ifId);
                if (!neIdOp.isPresent()) {
                    continue;
                }
                String neId = neIdOp.get();
                List<RawIfit> anotherDatas = findAndRemove(Arrays.asList(neId), direction);
                if (!anotherDatas.isEmpty()) {
                    virtualLink2Ne.addAll(anotherDatas);
                } else {
                    anotherDatas = virtualLink2Ne.stream()
                            .filter(data -> data.getDirection() == direction && neId.equals(data.getNeId()))
                            .collect(Collectors.toList());
                }

                if (!anotherDatas.isEmpty()) {
                    rst.addAll(anotherDatas);
                }
            }
            return rst;
        }

        /**
         * Unlike getOrCreateHopIndex it registers nothing; unknown NEs count as HEAD_INDEX for
         * sorting only.
         */
        private int getOrDefaultHopIndex(RawIfit data) {
            for (Map.Entry<Integer, List<String>> entry : hopIndexMap.entrySet()) {
                if (entry.getValue().contains(data.getNeId())) {
                    return entry.getKey();
                }
            }
            return HEAD_INDEX;
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<Tuple2<HopInv, PeriodPerf>> getInvAndPerfs() {
            return invAndPerfs;
        }

        public Map<Integer, java.util.List<String>> getHopIndexMap() {
            return hopIndexMap;
        }

        public Map<String, HopInv> getNoDataNeHops() {
            return noDataNeHops;
        }

        public LinkCaculator setIfMap(Map<IFIndex, IFInfo> ifMap) {
            this.ifMap = ifMap;
            return this;
        }

        public LinkCaculator setLinkMap(Map<String, Map<EnumLinkType, Set<String>>> linkMap) {
            this.linkMap = linkMap;
            return this;
        }

        public LinkCaculator setFlow(Flow<RawIfit> flow) {
            this.flow = flow;
            return this;
        }

        public LinkCaculator setPeriodId(long periodId) {
            this.periodId = periodId;
            return this;
        }

    }
}
