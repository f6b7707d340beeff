/*
 * Computes IPRAN end-to-end results. calcE2e hands the e2e flows to the shared BsE2eFuns driver,
 * with calcOneFlow as the per-key step. That step fills a GtpSctpRst from indicators, the NodeB
 * match and fields of the flow's DynamicFlowKey, then updates state.
 */
package com.huawei.sqm.plugin.executor.ifit.basedation;

import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.executor.DynamicFlowKey;
import com.huawei.sqm.plugin.executor.bs.EnumDetectionMode;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BSFuns;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.BsContext;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.EnumProtocolName;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.GtpSctpRst;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.IPRanBsFuns;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.Map;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class IpranE2eCaculator {
    /**
     * e2e flow 计算
     *
     * @param driverContext 上下文
     * @param e2eFlows      待计算的flow
     */
    public static void calcE2e(DriverContext driverContext, Map<DynamicFlowKey, Map<Long, Flow<RawIfit>>> e2eFlows) {
        BsContext<RawIfit> bsContext = BsE2eFuns.createBsContext(driverContext, e2eFlows);
        // The BsContext is built from the whole e2e map; the IPRAN-specific part is this per-flow
        // function.
        bsContext.setCalcOneFlowFun(IpranE2eCaculator::calcOneFlow);
        BsE2eFuns.calcE2e(bsContext, e2eFlows);
    }

    private static GtpSctpRst calcOneFlow(BsContext<RawIfit> bsContext) {
        GtpSctpRst rst = BSFuns.calcIndicators(bsContext);
        IPRanBsFuns.fillNeIfRegionPath(bsContext, rst);

        // The key is a DynamicFlowKey because e2eFlows is keyed by DynamicFlowKey.
        DynamicFlowKey dynamicFlowKey = bsContext.getFlowsHaveSameKey().getKey();
        // SCTP keys give SCTP and all others GTP; this must come before calcState, which looks up
        // the partition state map by protocol name.
        rst.setProtocolName(dynamicFlowKey.isSctp() ? EnumProtocolName.SCTP : EnumProtocolName.GTP);

        BSFuns.fillNodeb(rst, bsContext.getNodebMatchRst());
        rst.setVpn(dynamicFlowKey.getVrf());

        IPRanBsFuns.fillIpranSpecial(rst, dynamicFlowKey, bsContext.getDriverContext().getTimeId(),
            EnumDetectionMode.IPRAN_DYNAMIC);

        // Stored as 1 or 0 from the flag that IpranBsProcessor sets when hop-by-hop flows were
        // found for this key.
        rst.setHopByHopIsOn(dynamicFlowKey.isHopByHop() ? 1 : 0);
        rst.setDevFlowId(dynamicFlowKey.getFlowId());

        BsE2eFuns.calcState(bsContext,
            bsContext.getFlowsHaveSameKey(),
            bsContext.getPartitionStateMap()
                .get(rst.getProtocolName()), rst);

        return rst;
    }
}
