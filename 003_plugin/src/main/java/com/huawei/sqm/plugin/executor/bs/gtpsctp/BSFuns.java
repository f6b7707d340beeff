/*
 * Turns the per-period flow measurements of one flow key into a single base-station end-to-end
 * result row. calcIndicators builds a PeriodPerf for each period, runs the context's optional
 * callbacks, aggregates the periods into an AggPerf and copies its metrics into a new GtpSctpRst.
 * The other fill methods add access device, interface, region, path, path type and nodeb columns
 * to the same row. The interface sets returned by getIfs feed both fillNeIfRegion and fillPath.
 * removeIfNoHeadOrNoTail drops periods whose flow cannot be completed from history, and
 * learnNodebsIfNeed publishes learned devices to Kafka.
 */
package com.huawei.sqm.plugin.executor.bs.gtpsctp;

import com.huawei.sqm.odae.plugin.comm.Utils;
import com.huawei.sqm.odae.plugin.kafka.producer.KafkaSaver;
import com.huawei.sqm.plugin.executor.DynamicFlowKey;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.basedation.BsE2eFuns;
import com.huawei.sqm.plugin.executor.ifit.basedation.BsProcessorFuns;
import com.huawei.sqm.plugin.executor.inv.Dev;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.inv.IFInfo;
import com.huawei.sqm.plugin.executor.inv.LearnedDev;
import com.huawei.sqm.plugin.executor.inv.NodebMatchRst;
import com.huawei.sqm.plugin.executor.perf.AggPerf;
import com.huawei.sqm.plugin.executor.perf.EnumDirection;
import com.huawei.sqm.plugin.executor.perf.Flow;
import com.huawei.sqm.plugin.executor.perf.PeriodPerf;
import com.huawei.sqm.plugin.executor.perf.RawPerf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 业务函数方法类
 */
public final class BSFuns {
    /**
     * Keeps the class from being instantiated, since every member is static.
     */
    private BSFuns() {
    }

    /**
     * 从基站数据结果读取基站名称
     *
     * @param rawKpi 基站数据
     * @return 基站名称
     */
    public static String getNodebName(Object rawKpi) {
        // Any other input falls back to String.valueOf, so a null argument yields the text "null"
        // rather than an exception.
        if (rawKpi instanceof GtpSctpRst) {
            return ((GtpSctpRst)rawKpi).getNodebName();
        } else {
            return String.valueOf(rawKpi);
        }
    }

    /**
     * 计算端到端指标
     *
     * @param bsContext 输入上下文
     * @return 结果表
     */
    public static <P extends RawPerf> GtpSctpRst calcIndicators(BsContext<P> bsContext) {
        // The context holds one flow key together with its flows grouped by period id.
        Entry<DynamicFlowKey, Map<Long, Flow<P>>> entry = bsContext.getFlowsHaveSameKey();
        DynamicFlowKey key = entry.getKey();
        Map<Long, Flow<P>> periodFlows = entry.getValue();
        // Each period is computed on its own, and the list follows the map's iteration order.
        List<PeriodPerf> periodKpis = periodFlows.entrySet().stream()
            .map(periodFlow -> calcPeriod(bsContext, key, periodFlow)).collect(Collectors.toList());
        // The calculation period is converted from milliseconds to seconds before aggregation. For
        // example, 300000 ms is passed as 300.
        AggPerf aggPerf = AggPerf.calcE2E(periodKpis, bsContext.getDriverContext().getCalcPeriodMs() / 1000,
            bsContext.getJitterCache(), key);
        GtpSctpRst rst = new GtpSctpRst();
        fillIndicators(aggPerf, rst);
        return rst;
    }

    private static <P extends RawPerf> PeriodPerf calcPeriod(BsContext<P> bsContext, DynamicFlowKey key,
        Entry<Long, Flow<P>> entry) {
        Flow<P> flow = entry.getValue();
        // The period id from the map key is passed along with the flow, so each PeriodPerf knows
        // which period it belongs to.
        PeriodPerf periodPerf = PeriodPerf.calcBSE2E(flow, entry.getKey());
        // Both of these callbacks are optional, and a null function simply skips that step.
        if (bsContext.getCaclPeriodFun() != null) {
            bsContext.getCaclPeriodFun().accept(key, periodPerf);
        }
        if (bsContext.getCalMeasureModeFun() != null) {
            bsContext.getCalMeasureModeFun().accept(flow, periodPerf);
        }
        // The normal-state callback runs only for a healthy period, as decided by
        // needUpdateHeadAndTail. It receives the flow key and the flow itself, not the computed
        // metrics.
        if (needUpdateHeadAndTail(periodPerf, flow)) {
            bsContext.getNormalStateCallBackFun().accept(key, flow);
        }
        return periodPerf;
    }

    /**
     * Copies the loss, delay, jitter, L2 traffic and L1 traffic fields one to one from the
     * aggregate into the row.
     */
    private static void fillIndicators(AggPerf aggPerf, GtpSctpRst rst) {
        rst.setAvgPktLossCount(aggPerf.getAvgPktLossCount());
        rst.setMaxPktLossCount(aggPerf.getMaxPktLossCount());
        rst.setAvgPktLossRate(aggPerf.getAvgPktLossRate());
        rst.setMaxPktLossRate(aggPerf.getMaxPktLossRate());

        rst.setAvgDelay(aggPerf.getAvgDelay());
        rst.setMaxDelay(aggPerf.getMaxDelay());
        rst.setPktCountDelayPerPacket(aggPerf.getPktCountDelayPerPacket());

        rst.setAvgJitter(aggPerf.getAvgJitter());
        rst.setMaxJitter(aggPerf.getMaxJitter());

        rst.setAvgL2TrafficRate(aggPerf.getAvgL2TrafficRate());
        rst.setMaxL2TrafficRate(aggPerf.getMaxL2TrafficRate());

        rst.setAvgL1TrafficRate(aggPerf.getAvgL1TrafficRate());
        rst.setMaxL1TrafficRate(aggPerf.getMaxL1TrafficRate());
    }

    private static <P extends RawPerf> boolean needUpdateHeadAndTail(PeriodPerf periodPerf, Flow<P> flow) {
        // All three conditions must hold. For example, a loss count of 0 with 1200 bytes and
        // non-empty heads and tails gives true. A null loss count or a byte count of 0 gives
        // false.
        boolean zeroPktLoss = periodPerf.getPktLossCount() != null && periodPerf.getPktLossCount() == 0;
        boolean hasHeadAndTail = !flow.getHeads().isEmpty() && !flow.getTails().isEmpty();
        boolean hasTraffic = periodPerf.getPacketBytes() != null && periodPerf.getPacketBytes() > 0;
        return zeroPktLoss && hasHeadAndTail && hasTraffic;
    }

    /**
     * 获取流方向上的接口
     *
     * @param periodFlows 按周期分组的流
     * @param getIfIndexFun 获取流接口的函数
     * @param <P> 数据类型
     * @return 接口集合
     */
    public static <P extends RawPerf> Set<IFIndex> getIfs(Map<Long, Flow<P>> periodFlows,
        Function<Flow<P>, Set<IFIndex>> getIfIndexFun) {
        // Takes the union of the interfaces from every period, so an interface seen in several
        // periods appears only once.
        return periodFlows.values().stream().map(getIfIndexFun).flatMap(Collection::stream).collect(Collectors.toSet());
    }

    /**
     * 填充接入网元/接口/域
     *
     * @param bsContext 运行时上下文
     * @param rst 结果表
     * @param srcIfIndexes 流起点接口集合
     * @param dstIfIndexes 流终点接口集合
     * @param <P> 数据类型
     */
    public static <P extends RawPerf> void fillNeIfRegion(BsContext<P> bsContext, GtpSctpRst rst,
        Set<IFIndex> srcIfIndexes, Set<IFIndex> dstIfIndexes) {
        // Each source interface is resolved to its device through the NE map, and region areas are
        // set on that device. The results are collected into a set, so repeated devices collapse
        // according to Dev equality.
        Set<Dev> srcAccessNes =
            srcIfIndexes.stream().map(x -> Funs.getDev(bsContext.getNeMap(), x.getNeId()))
                .map(x -> bsContext.getRegionMgr().setAreas(x)).collect(Collectors.toSet());
        // Identity columns use Funs.join, while the region and area columns below use
        // Funs.distinctJoin.
        rst.setSrcAccessId(Funs.join(srcAccessNes.stream().map(Dev::getId)));
        rst.setSrcAccessRssUuid(Funs.join(srcAccessNes.stream().map(Dev::getRssUuid)));

        rst.setSrcAccessName(Funs.join(srcAccessNes.stream().map(Dev::getName)));
        rst.setSrcAccessDetailDeviceSubType(Funs.join(srcAccessNes.stream().map(Dev::getDeviceSubType)));
        rst.setSrcAccessDetailProductVersion(Funs.join(srcAccessNes.stream().map(Dev::getDetailProductVersion)));
        rst.setSrcAccessRealProductVersion(Funs.join(srcAccessNes.stream().map(Dev::getRealProductVersion)));
        rst.setSrcAccessNativeId(Funs.join(srcAccessNes.stream().map(Dev::getFdn)));
        rst.setSrcRegionId(Funs.distinctJoin(srcAccessNes.stream().map(Dev::getRegionId)));
        rst.setSrcRegionName(Funs.distinctJoin(srcAccessNes.stream().map(Dev::getRegionName)));
        rst.setSrcAccessArea1(Funs.distinctJoin(srcAccessNes.stream().map(Dev::getArea1)));
        rst.setSrcAccessArea2(Funs.distinctJoin(srcAccessNes.stream().map(Dev::getArea2)));
        rst.setSrcAccessArea3(Funs.distinctJoin(srcAccessNes.stream().map(Dev::getArea3)));

        // Interfaces are looked up through the context's interface map and likewise collected into
        // a set before their names, ids and RSS UUIDs are joined.
        Set<IFInfo> srcIfs = srcIfIndexes.stream().map(x -> Funs.getIf(x, bsContext.getIfMap()))
            .collect(Collectors.toSet());
        rst.setSrcAccessIfcName(Funs.join(srcIfs.stream().map(IFInfo::getFullName)));
        rst.setSrcAccessIfcId(Funs.join(srcIfs.stream().map(IFInfo::getId)));
        rst.setSrcAccessIfcRssUuid(Funs.join(srcIfs.stream().map(IFInfo::getRssUuid)));

        // The destination side mirrors the source side but fills no device subtype, version or
        // native id columns.
        Set<Dev> dstAccessNes =
            dstIfIndexes.stream().map(x -> Funs.getDev(bsContext.getNeMap(), x.getNeId())).
                map(x -> bsContext.getRegionMgr().setAreas(x)).collect(Collectors.toSet());
        rst.setDstAccessId(Funs.join(dstAccessNes.stream().map(Dev::getId)));
        rst.setDstAccessName(Funs.join(dstAccessNes.stream().map(Dev::getName)));
        rst.setDstAccessRssUuid(Funs.join(dstAccessNes.stream().map(Dev::getRssUuid)));
        rst.setDstRegionId(Funs.distinctJoin(dstAccessNes.stream().map(Dev::getRegionId)));
        rst.setDstRegionName(Funs.distinctJoin(dstAccessNes.stream().map(Dev::getRegionName)));
        rst.setDstAccessArea1(Funs.distinctJoin(dstAccessNes.stream().map(Dev::getArea1)));
        rst.setDstAccessArea2(Funs.distinctJoin(dstAccessNes.stream().map(Dev::getArea2)));
        rst.setDstAccessArea3(Funs.distinctJoin(dstAccessNes.stream().map(Dev::getArea3)));

        Set<IFInfo> dstIfs = dstIfIndexes.stream().map(x -> Funs.getIf(x, bsContext.getIfMap()))
            .collect(Collectors.toSet());
        rst.setDstAccessIfcName(Funs.join(dstIfs.stream().map(IFInfo::getFullName)));
        rst.setDstAccessIfcId(Funs.join(dstIfs.stream().map(IFInfo::getId)));
        rst.setDstAccessIfcRssUuid(Funs.join(dstIfs.stream().map(IFInfo::getRssUuid)));
    }

    /**
     * 填充路由信息
     *
     * @param bsContext 输入数据
     * @param rst 结果表
     * @param srcIfIndexes 流起点接口集合
     * @param dstIfIndexes 流终点接口集合
     * @param <P> 数据类型
     */
    public static <P extends RawPerf> void fillPath(BsContext<P> bsContext, GtpSctpRst rst,
        Set<IFIndex> srcIfIndexes, Set<IFIndex> dstIfIndexes) {
        // Source interfaces are added first as ingress hops, then destination interfaces as egress
        // hops. The path is stored as a JSON list of string lists.
        List<List<String>> hopList = new ArrayList<>();
        hopList.addAll(srcIfIndexes.stream().map(ifIndex -> getHop(bsContext, EnumDirection.INGRESS, ifIndex))
            .collect(Collectors.toList()));
        hopList.addAll(dstIfIndexes.stream().map(ifIndex -> getHop(bsContext, EnumDirection.EGRESS, ifIndex))
            .collect(Collectors.toList()));
        String path = Utils.toJson(hopList);
        rst.setInterfaces(path);
    }

    private static <P extends RawPerf> List<String> getHop(BsContext<P> bsContext, EnumDirection direction,
        IFIndex ifIndex) {
        Dev ne = Funs.getDev(bsContext.getNeMap(), ifIndex.getNeId());
        IFInfo devIf = Funs.getIf(ifIndex, bsContext.getIfMap());
        // Each hop is a fixed-position list. It holds "0" for ingress or "1" for any other
        // direction, then the NE id, IP, name and product name, then the interface index, id and
        // name.
        return Arrays.asList(direction == EnumDirection.INGRESS ? "0" : "1",
            ne.getId(), ne.getIp(), ne.getName(), ne.getProductName(),
            String.valueOf(ifIndex.getIndex()), devIf.getId(), devIf.getName());
    }

    /**
     * 填充路径类型
     *
     * @param periodFlows 按周期分组的流
     * @param rst 结果表
     * @param <P> 数据类型
     */
    public static <P extends RawPerf> void fillPathType(Map<Long, Flow<P>> periodFlows, GtpSctpRst rst) {
        // Takes the path type from the period with the largest id. An empty map leaves the path
        // type unset.
        periodFlows.entrySet().stream().max(Comparator.comparingLong(Entry::getKey)).map(Entry::getValue)
            .ifPresent(flow -> rst.setPathType(flow.getPathType().getNum()));
    }

    /**
     * 填充基站节点
     *
     * @param rst 结果表
     * @param nodebMatchRst 匹配节点
     */
    public static void fillNodeb(GtpSctpRst rst, NodebMatchRst nodebMatchRst) {
        rst.setNodebName(nodebMatchRst.getNodebName());
        rst.setNodebIp(nodebMatchRst.getNodebIp());
        // The nodeb id reuses the nodeb name, and the service id reuses the nodeb IP.
        rst.setNodebId(nodebMatchRst.getNodebName());
        rst.setServiceId(nodebMatchRst.getNodebIp());
        rst.setDirection(nodebMatchRst.getDirection());
    }

    /**
     * 把学习到的网元结果集写入kafka
     *
     * @param kafkaConfig kafka配置
     * @param learnedDevs 学习到的网元
     */
    public static void learnNodebsIfNeed(Map<String, Object> kafkaConfig, Map<String, LearnedDev> learnedDevs) {
        // An empty map skips the Kafka write entirely. Otherwise the learned devices are copied
        // into a new list and saved to the fixed learned-device topic.
        if (!learnedDevs.isEmpty()) {
            KafkaSaver
                .save(kafkaConfig, "ODAEDATASET._DEFAULT.topic_data_res_learned_dev._DEFAULT", new ArrayList<>(
                    learnedDevs.values()));
        }
    }

    /**
     * 如果有流起点/流终点缺失，就从缓存获取完整的流，没有缓存的删除
     *
     * @param bsProcessContext 输入参数
     */
    public static void removeIfNoHeadOrNoTail(BsProcessorFuns.BsProcessContext bsProcessContext) {
        // An explicit iterator is used so that entries can be removed while traversing the
        // context's map.
        Iterator<Entry<Long, Flow<RawIfit>>> iterator = bsProcessContext.getGroupByPeriodIdFlows().entrySet()
            .iterator();
        while (iterator.hasNext()) {
            Entry<Long, Flow<RawIfit>> entry = iterator.next();
            Flow<RawIfit> flow = entry.getValue();
            // When fillFromHistoryIfNeed returns false, the period is removed in place from the
            // context's grouped flows, so later steps reading that map no longer see it.
            if (!BsE2eFuns.getNormalStateInfoMgr().fillFromHistoryIfNeed(bsProcessContext.getKey().getFlowId(), flow)) {
                iterator.remove();
            }
        }
    }
}
