/*
 * Computes per-hop performance for each IPRAN flow and writes the results to a Kafka topic.
 * calcHopByHop first widens the link, interface and NE inventory held in a BsContext. For each
 * flow it then picks a link-based or TTL-based calculator and wraps the result in a
 * TempVarContainer. From that it writes one record per real hop, plus virtual links from the
 * flow's source IP to its first hops and from its last hops to the destination IP. Jitter state
 * for each flow is kept between calls in a static cache, which drops a flow after five minutes
 * without access; the input map is emptied as flows are written.
 */
package com.huawei.sqm.plugin.executor.ifit.basedation;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Sets;
import com.huawei.sqm.odae.plugin.kafka.producer.KafkaSaver;
import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.executor.DynamicFlowKey;
import com.huawei.sqm.plugin.executor.FlowInfoForLog;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BsContext;
import com.huawei.sqm.plugin.executor.ifit.IfitFuns;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.HopByHopFuns;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.HopInv;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.HopRst;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.P2PLinkCaculator;
import com.huawei.sqm.plugin.executor.ifit.hopbyhop.TtlCaculator;
import com.huawei.sqm.plugin.executor.inv.EnumLinkType;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.inv.IFMgr;
import com.huawei.sqm.plugin.executor.inv.LinkMgr;
import com.huawei.sqm.plugin.executor.inv.NeMgr;
import com.huawei.sqm.plugin.executor.perf.AggPerf;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Tuple2;

/**
 * Not instantiable; every entry point is static, and the jitter cache is the only state kept
 * between calls.
 */
public final class IpranHopByHopCaculator {
    private static final Logger LOGGER = LoggerFactory.getLogger(IpranHopByHopCaculator.class);
    /**
     * Hop index given to the virtual link from the flow source IP; MAX_HOP_INDEX is the one given
     * to the link into the destination IP.
     */
    private static final int MIN_HOP_INDEX = -1;
    private static final int MAX_HOP_INDEX = 9999;
    /**
     * Interface index used when a bare flow IP address is wrapped in an IFIndex for a virtual
     * link.
     */
    private static final int INVALID_INDEX = -1;
    private static final int DEFAULT_FLOW_SIZE = 1000;
    private static final int TIME_OUT_MINS = 5;
    /**
     * Offset from the list size to the element before the last, where the backward scan in getDsts
     * starts.
     */
    private static final int SECOND_LAST = 2;
    /*
     * Key:Period维度流唯一标识
     * Value:接口抖动
    */
    private static final LoadingCache<DynamicFlowKey, Map<HopInv, Tuple2<Long, Double>>> JITTER_CACHE =
            CacheBuilder.newBuilder().initialCapacity(DEFAULT_FLOW_SIZE)
                    .expireAfterAccess(TIME_OUT_MINS, TimeUnit.MINUTES)
                    .removalListener(removalNotification -> LOGGER.warn("{} hopByHop time out", removalNotification.getKey()))
                    .build(new CacheLoader<DynamicFlowKey,Map<HopInv, Tuple2<Long, Double>>>() {
                        // A flow key seen for the first time gets a new empty map for the
                        // calculators to use. The removal listener above logs every removal of an
                        // entry, including the five-minute idle expiry.
                        @Override
                        public Map<HopInv, Tuple2<Long, Double>> load(DynamicFlowKey dynamicFlowKey) {
                            return new HashMap<>();
                        }
                    });
    
    private IpranHopByHopCaculator() {
    }
    
    /**
     * Consumes hopByHopFlows: each entry is removed only after its records are handed to the
     * saver, so on normal return the caller's map is empty. If a flow throws, that flow and the
     * ones after it stay in the map. The saver is closed by try-with-resources after the loop.
     */
    public static void calcHopByHop(DriverContext driverContext,
                                    Map<DynamicFlowKey, Map<Long, Flow<RawIfit>>> hopByHopFlows) {
        BsContext<RawIfit> bsContext = BsContext.create(driverContext, hopByHopFlows, Collections.emptySet());
        // Must run before any flow is calculated, since the link calculator reads the link and
        // interface maps and fillInv reads the NE and interface maps filled here.
        addLinkAndUpdateNeIf(bsContext);
        try (KafkaSaver kafkaSaver = new KafkaSaver(bsContext.getDriverContext().getKafkaConfig(),
            "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_IFIT_HOPBYHOP_STREAM_MIN1._DEFAULT", null)) {
            Iterator<Entry<DynamicFlowKey, Map<Long, Flow<RawIfit>>>> it = hopByHopFlows.entrySet().iterator();
            while (it.hasNext()) {
                Entry<DynamicFlowKey, Map<Long, Flow<RawIfit>>> flowEntry = it.next();
                // Tags later log lines with the current flow key.
                FlowInfoForLog.setKey(flowEntry.getKey().toString());
                TempVarContainer tempVarContainer = calcOneFlow(bsContext, flowEntry);
                saveRealHops(bsContext, kafkaSaver, tempVarContainer);
                saveVirtualLink(bsContext, kafkaSaver, tempVarContainer);
                // Removal through the iterator keeps the loop valid while the written flow is
                // dropped from the caller's map.
                it.remove();
            }
        }
    }
    
    /**
     * Loads the links touching the NEs already in the context and adds the interfaces those links
     * reference to the interface map. It then replaces the NE map with the NEs that
     * LinkMgr.getLinkedNeIds finds for the same NE ids. The NE key set is read before setNeMap
     * runs, so both link lookups use the original NEs.
     */
    private static void addLinkAndUpdateNeIf(BsContext<RawIfit> bsContext) {
        Map<String, Map<EnumLinkType, Set<String>>> linkMap = LinkMgr.getOnDemand(bsContext.getDriverContext()
            .getHadoopConf(), bsContext.getDriverContext().getLinkPartitionNumber(), bsContext.getNeMap().keySet());
        bsContext.setLinkMap(linkMap);
        bsContext.setIfMap(IFMgr.addDemandById(bsContext.getDriverContext().getHadoopConf(),
            bsContext.getDriverContext().getIfPartitionNumber(), bsContext.getIfMap(), LinkMgr.getIfIds(linkMap)));
        bsContext.setNeMap(NeMgr.getOnDemand(bsContext.getDriverContext().getHadoopConf(),
            bsContext.getDriverContext().getNePartitionNumber(),
                LinkMgr.getLinkedNeIds(bsContext.getDriverContext().getHadoopConf(),
                                       bsContext.getDriverContext().getLinkPartitionNumber(),
                                       bsContext.getNeMap().keySet())));
    }
    
    /**
     * Lets IfitFuns.removeDifferentPath prune the flow's periods in place, then chooses the
     * calculator. Both calculators receive the flow's jitter map from the cache, which outlives
     * this batch.
     */
    private static TempVarContainer calcOneFlow(BsContext<RawIfit> bsContext,
                                                Entry<DynamicFlowKey, Map<Long, Flow<RawIfit>>> flowEntry) {
        Map<Long, Flow<RawIfit>> hopbyhopFlows = flowEntry.getValue();
        IfitFuns.removeDifferentPath(hopbyhopFlows);
        // One head with TTL 0 in any period is enough to switch the whole flow to link-based
        // calculation; for example, heads with TTLs 64 and 0 choose P2PLinkCaculator.
        boolean useLinkCalc = hopbyhopFlows.values().stream().flatMap(flow -> flow.getHeads().stream())
            .anyMatch(head -> head.getTtl() == 0);
        Map<HopInv, Tuple2<Long, Double>> flowJitterCache = getJitterCache(flowEntry.getKey());
        List<Tuple2<HopInv, AggPerf>> invAndPers;
        if (useLinkCalc) {
            invAndPers = P2PLinkCaculator.calc(bsContext.getIfMap(), bsContext.getLinkMap(),
                null, flowJitterCache, hopbyhopFlows);
        } else {
            invAndPers = TtlCaculator.calc(flowJitterCache, hopbyhopFlows);
        }
        return new TempVarContainer(useLinkCalc, flowEntry.getKey(), invAndPers);
    }
    
    /**
     * Each record gets a fresh random row id, the batch time id, the flow's end-to-end key fields,
     * inventory from the NE and interface maps, the hop's indicators and the calculator label. An
     * empty result list writes nothing.
     */
    private static void saveRealHops(BsContext<RawIfit> bsContext, KafkaSaver kafkaSaver,
                                     TempVarContainer tempVarContainer) {
        for (Tuple2<HopInv, AggPerf> hopByHopData : tempVarContainer.getInvAndPerfs()) {
            HopRst rst = new HopRst();
            rst.setRowId(UUID.randomUUID().toString());
            rst.setTimeId(bsContext.getDriverContext().getTimeId());
            fillKey(tempVarContainer.getDynamicFlowKey(), rst);
            HopByHopFuns.fillInv(hopByHopData._1, bsContext.getNeMap(), bsContext.getIfMap(), rst);
            HopByHopFuns.fillIndicator(hopByHopData._2, rst);
            fillCaculator(tempVarContainer, rst);
            kafkaSaver.save(rst);
        }
    }
    
    /**
     * The early return is needed because getSrcs and getDsts read the first and last elements.
     * After sorting by hop index, every hop sharing the lowest index gets a link from the flow
     * source IP, and every hop sharing the highest index gets a link to the flow destination IP.
     * With hop indexes 0, 0, 1, 2 this writes two source links and one destination link.
     */
    private static void saveVirtualLink(BsContext<RawIfit> bsContext, KafkaSaver kafkaSaver,
                                        TempVarContainer tempVarContainer) {
        if (CollectionUtils.isEmpty(tempVarContainer.getInvAndPerfs())) {
            return;
        }
        List<HopInv> sortedInvs = tempVarContainer.getInvAndPerfs().stream()
            .map(Tuple2::_1).sorted(Comparator.comparing(HopInv::getHopIndex)).collect(Collectors.toList());
        getSrcs(sortedInvs).forEach(src -> kafkaSaver.save(genVirtualLink(bsContext, tempVarContainer,
            genFirst2NELink(tempVarContainer.getDynamicFlowKey(), src))));
        getDsts(sortedInvs).forEach(dst -> kafkaSaver.save(genVirtualLink(bsContext, tempVarContainer,
            genLast2NELink(tempVarContainer.getDynamicFlowKey(), dst))));
    }
    
    /**
     * The loader only builds an empty map, so the catch is a fallback that stores and returns a
     * new empty map for the key.
     */
    private static Map<HopInv, Tuple2<Long, Double>> getJitterCache(DynamicFlowKey key) {
        try {
            return JITTER_CACHE.get(key);
        } catch (ExecutionException e) {
            LOGGER.warn("get jitter from cache error", e);
            Map<HopInv, Tuple2<Long, Double>> flowJitterCache = new HashMap<>();
            JITTER_CACHE.put(key, flowJitterCache);
            return flowJitterCache;
        }
    }
    
    /**
     * Copies the flow identity from the dynamic key into the record's end-to-end fields.
     */
    private static void fillKey(DynamicFlowKey dynamicFlowKey, HopRst rst) {
        rst.setId(dynamicFlowKey.getId());
        rst.setFlowId(dynamicFlowKey.getFlowId());
        rst.setE2eSrcPort(dynamicFlowKey.getSrcPort());
        rst.setE2eDstPort(dynamicFlowKey.getDstPort());
        rst.setE2eSrcIp(dynamicFlowKey.getSrcIpAddr());
        rst.setE2eDstIp(dynamicFlowKey.getDstIpAddr());
        rst.setE2eSrcMask(dynamicFlowKey.getSrcMask());
        rst.setE2eDstMask(dynamicFlowKey.getDstMask());
        rst.setProtocolId(dynamicFlowKey.getProtocol());
    }
    
    private static void fillCaculator(TempVarContainer tempVarContainer, HopRst rst) {
        // "l2link" marks results from the P2P link calculator, and "ttl" marks those from the TTL
        // calculator.
        rst.setCaculator(tempVarContainer.isUseLinkCalc() ? "l2link" : "ttl");
    }
    
    /**
     * Needs a non-empty list sorted by hop index. It collects the first entry and each following
     * entry with the same hop index, stopping at the first different one; for indexes 0, 0, 1 it
     * returns the first two.
     */
    private static List<HopInv> getSrcs(List<HopInv> sortedInvs) {
        HopInv first = sortedInvs.get(0);
        List<HopInv> srcs = new ArrayList<>();
        srcs.add(first);
        for (int index = 1; index < sortedInvs.size() && sortedInvs.get(index).getHopIndex() == first.getHopIndex();
             index++) {
            srcs.add(sortedInvs.get(index));
        }
        return srcs;
    }
    
    /**
     * Virtual link records carry only id, flow id, time id, inventory and calculator; the
     * end-to-end ports, IPs, masks and indicators stay unset.
     */
    private static HopRst genVirtualLink(BsContext<RawIfit> bsContext, TempVarContainer tempVarContainer,
                                         HopInv linkInv) {
        HopRst rst = new HopRst();
        rst.setId(tempVarContainer.getDynamicFlowKey().getId());
        rst.setFlowId(tempVarContainer.getDynamicFlowKey().getFlowId());
        rst.setTimeId(bsContext.getDriverContext().getTimeId());
        HopByHopFuns.fillInv(linkInv, bsContext.getNeMap(), bsContext.getIfMap(), rst);
        fillCaculator(tempVarContainer, rst);
        return rst;
    }
    
    /**
     * Builds a link from the flow source IP, as an interface with index -1, to the source
     * interfaces of a first hop, at hop index -1.
     */
    private static HopInv genFirst2NELink(DynamicFlowKey dynamicFlowKey, HopInv inv) {
        Set<IFIndex> srcs = Sets.newHashSet(new IFIndex(dynamicFlowKey.getSrcIpAddr(), INVALID_INDEX));
        return HopInv.from(srcs, inv.getSrcIfs(), MIN_HOP_INDEX);
    }
    
    /**
     * Mirrors getSrcs, scanning backwards from the element before the last, so the result starts
     * with the last element. For indexes 0, 1, 2, 2 it returns both hops with index 2.
     */
    private static List<HopInv> getDsts(List<HopInv> sortedInvs) {
        HopInv last = sortedInvs.get(sortedInvs.size() - 1);
        List<HopInv> dsts = new ArrayList<>();
        dsts.add(last);
        for (int index = sortedInvs.size() - SECOND_LAST;
             index >= 0 && sortedInvs.get(index).getHopIndex() == last.getHopIndex(); index--) {
            dsts.add(sortedInvs.get(index));
        }
        return dsts;
    }
    
    /**
     * Builds a link from a last hop's destination interfaces to the flow destination IP, at hop
     * index 9999.
     */
    private static HopInv genLast2NELink(DynamicFlowKey dynamicFlowKey, HopInv inv) {
        Set<IFIndex> dsts = Sets.newHashSet(new IFIndex(dynamicFlowKey.getDstIpAddr(), INVALID_INDEX));
        return HopInv.from(inv.getDstIfs(), dsts, MAX_HOP_INDEX);
    }
    
    /**
     * Carries one flow's results from calcOneFlow to the two save methods: which calculator ran,
     * the flow key, and the pairs of hop and aggregated performance.
     */
    private static class TempVarContainer {
        private final boolean useLinkCalc;
        private final DynamicFlowKey dynamicFlowKey;
        private final List<Tuple2<HopInv, AggPerf>> invAndPerfs;
    
        public boolean isUseLinkCalc() {
            return useLinkCalc;
        }
    
        public DynamicFlowKey getDynamicFlowKey() {
            return dynamicFlowKey;
        }
    
        public List<Tuple2<HopInv, AggPerf>> getInvAndPerfs() {
            return invAndPerfs;
        }
    
        public TempVarContainer(boolean useLinkCalc, DynamicFlowKey dynamicFlowKey,
                                List<Tuple2<HopInv, AggPerf>> invAndPerfs) {
            this.useLinkCalc = useLinkCalc;
            this.dynamicFlowKey = dynamicFlowKey;
            this.invAndPerfs = invAndPerfs;
        }
    }
}
