/*
 * Fills a GtpSctpRst result row for one IPRAN flow. fillIpranSpecial copies identity and
 * addressing fields from the flow key. fillNeIfRegionPath collects source and destination
 * interface indexes across every period flow sharing the key, then hands them to BSFuns to fill
 * NE, interface, region, path and path type.
 */
package com.huawei.sqm.plugin.executor.bs.gtpsctp;

import com.huawei.sqm.plugin.executor.DynamicFlowKey;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.IDGenerator;
import com.huawei.sqm.plugin.executor.bs.EnumDetectionMode;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.perf.Flow;
import com.huawei.sqm.plugin.executor.perf.RawPerf;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.ListUtils;

public final class IPRanBsFuns {
    private IPRanBsFuns() {
    }

    /**
     * 填充IPRan 结果表特殊字段
     *
     * @param rst           结果信息
     * @param key           key
     * @param timeId        时间
     * @param detectionMode 检测模式
     */
    public static void fillIpranSpecial(GtpSctpRst rst, final DynamicFlowKey key, long timeId,
                                        EnumDetectionMode detectionMode) {
        rst.setId(key.getId());
        // The row id appends a generated id of the time in whole minutes to the key id: timeId
        // 125000 ms gives 125000 / 60000 = 2. Two times within the same minute therefore get the
        // same row id for the same key.
        rst.setRowId(key.getId() + "_" + IDGenerator.genId(Arrays.asList(timeId / (60 * 1000))));
        rst.setTimeId(timeId);
        rst.setSrcIp(key.getSrcIpAddr());
        rst.setDstIp(key.getDstIpAddr());
        rst.setSrcPort(key.getSrcPort());
        rst.setDstPort(key.getDstPort());
        rst.setProtocolId(key.getProtocol());
        rst.setSrcMask(key.getSrcMask());
        rst.setDstMask(key.getDstMask());
        rst.setFlowType(detectionMode.getNum());
        rst.setDomainType("ip");
        rst.setDscp(key.getDscp());
    }

    /**
     * 网元/区域，路径信息
     *
     * @param bsContext 上下文
     * @param rst       结果信息
     * @param <P>       性能数据类型
     */
    public static <P extends RawPerf> void fillNeIfRegionPath(BsContext<P> bsContext, GtpSctpRst rst) {
        final Map<Long, Flow<P>> periodFlows = bsContext.getFlowsHaveSameKey().getValue();
        // Source interfaces come from each flow's current heads. A flow with no heads uses its
        // historical heads instead, and a null list counts as empty, so a flow missing both adds
        // nothing rather than failing.
        final Set<IFIndex> srcIfIndexes = BSFuns.getIfs(periodFlows, flow -> {
            if (flow.getHeads().isEmpty()) {
                return Funs.getIfIndexes(ListUtils.emptyIfNull(flow.getHistoricalHeads()));
            } else {
                return Funs.getIfIndexes(flow.getHeads());
            }
        });

        // Destination interfaces follow the same rule with tails: current tails first, then
        // historical tails when the current ones are empty.
        final Set<IFIndex> dstIfIndexes = BSFuns.getIfs(periodFlows, flow -> {
            if (flow.getTails().isEmpty()) {
                return Funs.getIfIndexes(ListUtils.emptyIfNull(flow.getHistoricalTails()));
            } else {
                return Funs.getIfIndexes(flow.getTails());
            }
        });
        // The same two interface sets feed both NE/region and path filling, so the two stay
        // consistent. Path type is read from the period flows themselves.
        BSFuns.fillNeIfRegion(bsContext, rst, srcIfIndexes, dstIfIndexes);
        BSFuns.fillPath(bsContext, rst, srcIfIndexes, dstIfIndexes);
        BSFuns.fillPathType(periodFlows, rst);
    }

}
