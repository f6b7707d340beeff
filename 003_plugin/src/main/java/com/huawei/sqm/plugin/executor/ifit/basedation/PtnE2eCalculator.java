/*
 * Computes end-to-end indicators for PTN GTP/SCTP flows on top of the shared BS pipeline. calcE2e
 * builds a BsContext with tunnel, static-flow and VRF inventory, then registers calcOneFlow as the
 * per-flow callback and hands control to BsE2eFuns.calcE2e. For each flow key, calcOneFlow takes
 * the generic indicators from BSFuns, overwrites and extends them with PTN-specific fields, and
 * then computes state. The fill helpers share one context: the flows grouped under the current
 * key, read through getFlowsHaveSameKey, plus the inventory maps set up in calcE2e.
 */
package com.huawei.sqm.plugin.executor.ifit.basedation;

import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.executor.DynamicFlowKey;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.IDGenerator;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BSFuns;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BsContext;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.EnumProtocolName;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.GtpSctpRst;
import com.huawei.sqm.plugin.executor.ifit.ErrorInfoUtils;
import com.huawei.sqm.plugin.executor.ifit.FlowConfType;
import com.huawei.sqm.plugin.executor.ifit.IfitFuns;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.TunnelType;
import com.huawei.sqm.plugin.executor.inv.BsStaticFlowMgr;
import com.huawei.sqm.plugin.executor.inv.EnumFlowDirection;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.inv.NodebMatchRst;
import com.huawei.sqm.plugin.executor.inv.VpnInfo;
import com.huawei.sqm.plugin.executor.inv.VrfKey;
import com.huawei.sqm.plugin.executor.inv.VrfMgr;
import com.huawei.sqm.plugin.executor.perf.Flow;
import com.huawei.sqm.plugin.executor.perf.Location;
import com.huawei.sqm.plugin.executor.perf.RawPerf;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.springframework.util.CollectionUtils;

public final class PtnE2eCalculator {
    /**
     * A protocol value of 255 in the flow key is treated as "no protocol", so the result's
     * protocol id is left unset.
     */
    private static final int INVALID_PROTOCOL_ID = 255;

    private PtnE2eCalculator() {
    }

    /**
     * 端到端指标入口
     *
     * @param driverContext context
     * @param e2eFlows      端到端指标配置
     */
    public static void calcE2e(DriverContext driverContext, Map<DynamicFlowKey, Map<Long, Flow<RawIfit>>> e2eFlows) {
        BsContext<RawIfit> bsContext = BsE2eFuns.createBsContext(driverContext, e2eFlows);
        // Maps tunnel ifIndex to tunnel id, fetched on demand for the flows being processed;
        // fillNeIfRegionPath reads it later.
        bsContext.setTunnelIfIndex2IdMap(PtnTunnelFuns.getSrtpTunnelInvOnDemand(driverContext, e2eFlows));
        bsContext.setBsStaticFlowMgr(BsStaticFlowMgr.get(driverContext.getHadoopConf(),
                driverContext.getBsStaticFlowPartitionNumber()));
        // VRF inventory is loaded only for the (NE, VRF) pairs that occur in flow heads. A flow
        // with no current heads falls back to its historical heads, treated as empty when null, so
        // its VRF is still covered.
        bsContext.setVrfMap(VrfMgr.getOndemand(driverContext.getHadoopConf(),
                driverContext.getVrfPartitionNumber(),
                e2eFlows.values().stream().flatMap(flowMap -> flowMap.values().stream())
                        .flatMap(flow -> flow.getHeads().isEmpty() ?
                                ListUtils.emptyIfNull(flow.getHistoricalHeads()).stream() :
                                flow.getHeads().stream())
                        .map(head -> new VrfKey(head.getNeId(), head.getVrf()))
                        .collect(Collectors.toSet())));
        bsContext.setCalcOneFlowFun(PtnE2eCalculator::calcOneFlow);
        // When the NodeB match finds nothing, the result defaults to direction X2 instead of
        // staying empty.
        bsContext.setNodeBMatchCallBack(rst -> rst.isPresent() ? rst :
                Optional.of(new NodebMatchRst().setDirection(EnumFlowDirection.X2)));
        BsE2eFuns.calcE2e(bsContext, e2eFlows);
    }

    private static GtpSctpRst calcOneFlow(BsContext<RawIfit> bsContext) {
        GtpSctpRst rst = BSFuns.calcIndicators(bsContext);

        DynamicFlowKey dynamicFlowKey = bsContext.getFlowsHaveSameKey().getKey();
        fillPtnBsSpecial(bsContext, rst, dynamicFlowKey);

        // The partition state is looked up by rst.getProtocolName(). fillPtnBsSpecial has just set
        // that to SCTP or GTP from the key, so calcState must run after it.
        BsE2eFuns.calcState(bsContext, bsContext.getFlowsHaveSameKey(),
                bsContext.getPartitionStateMap().get(rst.getProtocolName()), rst);
        return rst;
    }

    /**
     * 填充PTN BS特有指标
     */
    public static void fillPtnBsSpecial(BsContext<RawIfit> bsContext,
                                        GtpSctpRst rst, DynamicFlowKey dynamicFlowKey) {
        // Overwrites the identity, address and type fields of the generic result with values from
        // the flow key, then adds NodeB, flow type, IFIT mode and the row and time ids.
        rst.setDevFlowId(dynamicFlowKey.getFlowId());
        PtnTunnelFuns.LocationContainer locationContainer =
                PtnTunnelFuns.getLocationContainer(bsContext.getFlowsHaveSameKey().getValue());
        fillNeIfRegionPath(bsContext, rst, dynamicFlowKey, locationContainer);
        rst.setId(dynamicFlowKey.getId());
        rst.setVpn(dynamicFlowKey.getVrf());
        rst.setProtocolName(dynamicFlowKey.isSctp() ? EnumProtocolName.SCTP : EnumProtocolName.GTP);
        // Only a first value taken from the key. fillIfitMode below replaces it whenever the heads
        // carry measure modes.
        rst.setHopByHopIsOn(dynamicFlowKey.isHopByHop() ? 1 : 0);
        rst.setSrcIp(dynamicFlowKey.getSrcIpAddr());
        rst.setDstIp(dynamicFlowKey.getDstIpAddr());
        // A port of 0 counts as unset, so whatever calcIndicators left in the field is kept.
        if (dynamicFlowKey.getSrcPort() != 0) {
            rst.setSrcPort(dynamicFlowKey.getSrcPort());
        }

        if (dynamicFlowKey.getDstPort() != 0) {
            rst.setDstPort(dynamicFlowKey.getDstPort());
        }

        if (dynamicFlowKey.getProtocol() != INVALID_PROTOCOL_ID) {
            rst.setProtocolId(dynamicFlowKey.getProtocol());
        }

        rst.setSrcMask(dynamicFlowKey.getSrcMask());
        rst.setDstMask(dynamicFlowKey.getDstMask());
        rst.setDomainType("ptn");
        fillNodeb(bsContext, rst);
        fillFlowType(bsContext, rst, dynamicFlowKey);
        fillIfitMode(bsContext, rst);
        long timeId = bsContext.getDriverContext().getTimeId();
        // The row id is the key id joined to an id built from the minute number, e.g. timeId
        // 180000 gives 180000 / 1000 / 60 = 3. Results for one key within the same minute
        // therefore share a row id.
        rst.setRowId(dynamicFlowKey.getId() + "_" + IDGenerator.genId(Collections.singletonList(timeId / 1000 / 60)));
        rst.setTimeId(timeId);
    }

    /**
     * 设置Ne/Interface/Region以及KPI中的路径相关指标
     */
    public static void fillNeIfRegionPath(BsContext<RawIfit> bsContext, GtpSctpRst rst, DynamicFlowKey dynamicFlowKey,
                                          PtnTunnelFuns.LocationContainer locationContainer) {
        // Only the SRTP tunnel type is mapped here.
        Map<TunnelType, Map<IFIndex, String>> tunnelMap = new HashMap<>();
        tunnelMap.put(TunnelType.SRTP, bsContext.getTunnelIfIndex2IdMap());

        rst.setInterfaces(PtnTunnelFuns.getInterfaces(tunnelMap, bsContext.getIfMap(), locationContainer));

        // The ifIndexes are gathered into sets, so locations that repeat an interface count once.
        Set<IFIndex> srcIfIndexes = locationContainer.getSrcLocations().stream().map(Location::getIfIndex)
                .collect(Collectors.toSet());
        Set<IFIndex> dstIfIndexes = locationContainer.getDstLocations().stream().map(Location::getIfIndex)
                .collect(Collectors.toSet());
        BSFuns.fillNeIfRegion(bsContext, rst, srcIfIndexes, dstIfIndexes);

        Map<Long, Flow<RawIfit>> periodFlows = bsContext.getFlowsHaveSameKey().getValue();
        BSFuns.fillPathType(periodFlows, rst);

        // VPN names are resolved from the source interfaces only.
        fillVpnNames(bsContext, rst, dynamicFlowKey, srcIfIndexes);
    }

    private static void fillNodeb(BsContext<RawIfit> bsContext, GtpSctpRst rst) {
        // When any hop-by-hop record shows an SRBE tunnel, the NodeB fields are filled with a
        // fixed X2 direction and the context's match result is ignored.
        if (isSrbe(bsContext)) {
            BSFuns.fillNodeb(rst, new NodebMatchRst().setDirection(EnumFlowDirection.X2));
        } else {
            BSFuns.fillNodeb(rst, bsContext.getNodebMatchRst());
        }
    }

    /**
     * FlowType字段表征流表是静态流表还是动态流表
     */
    public static <P extends RawPerf> void fillFlowType(BsContext<P> bsContext,
                                                        GtpSctpRst rst, DynamicFlowKey dynamicFlowKey) {
        // A flow is static only when its key id is among the NCE flow ids of the static flow
        // manager; every other flow is dynamic.
        if (bsContext.getBsStaticFlowMgr().getNceFlowIds().contains(dynamicFlowKey.getId())) {
            rst.setFlowType(FlowConfType.BS_STATIC_FLOW.getTypeId());
        } else {
            rst.setFlowType(FlowConfType.BS_DYNAMIC_FLOW.getTypeId());
        }
    }

    private static <P extends RawPerf> void fillIfitMode(BsContext<P> bsContext, GtpSctpRst rst) {
        // Heads are cast to RawIfit, and null measure modes are dropped. When none remain, the
        // method returns early, leaving the hop-by-hop flag taken from the key and the
        // delay-per-packet flag unchanged.
        List<Integer> measureModes = bsContext.getFlowsHaveSameKey().getValue().values().stream()
                .map(Flow::getHeads).flatMap(Collection::stream)
                .map(rawPerf -> ((RawIfit) rawPerf).getMeasureMode()).filter(Objects::nonNull)
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(measureModes)) {
            return;
        }

        rst.setHopByHopIsOn(IfitFuns.EnumMeasureMode.calHopByHop(measureModes));
        rst.setDelayPerPacketIsOn(IfitFuns.EnumMeasureMode.calDelayPerPacketOn(measureModes));
    }

    private static void fillVpnNames(BsContext<RawIfit> bsContext, GtpSctpRst rst,
                                     DynamicFlowKey dynamicFlowKey, Set<IFIndex> srcIfIndexes) {
        // Each source interface's NE is paired with the key's VRF to find a VpnInfo. Pairs with no
        // entry are skipped, and Funs.distinctJoin combines the distinct names.
        rst.setVpnName(Funs.distinctJoin(
                srcIfIndexes.stream().map(ifIndex -> bsContext.getVrfMap().get(
                        new VrfKey(ifIndex.getNeId(), dynamicFlowKey.getVrf())))
                        .filter(vpnInfo -> vpnInfo != null).map(VpnInfo::getName)));
    }

    /**
     * Returns true at the first hop-by-hop record that ErrorInfoUtils.firstPeriod does not mark as
     * a first period and whose tunnel ifIndex list PtnTunnelFuns.isSrbeTunnel accepts. Otherwise
     * it returns false, including when there are no records.
     */
    private static boolean isSrbe(BsContext<RawIfit> bsContext) {
        Map<Long, Flow<RawIfit>> periodFlows = bsContext.getFlowsHaveSameKey().getValue();
        for (Flow<RawIfit> flow : periodFlows.values()) {
            boolean isSrbe = flow
                    .getHopByHopDatas()
                    .stream()
                    .anyMatch(rawIfit -> !ErrorInfoUtils.firstPeriod(rawIfit.getErrorInfo())
                            && PtnTunnelFuns.isSrbeTunnel(rawIfit.getTunnelIfIndexList()));
            if (isSrbe) {
                return true;
            }
        }

        return false;
    }
}
