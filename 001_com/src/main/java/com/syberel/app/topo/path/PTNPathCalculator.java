/*
 * Works out a PTN path and posts the devices it finds to MsgContainer as JSON. If a time and an
 * L3VPN resource id are given, it first tries the historical L3VPN path. Otherwise, or if that
 * fails, it runs a trace. It then picks the L2/L3 devices and extends them to the target according
 * to the target device type. Its three collaborators are injected through setters, not autowiring.
 */
package com.syberel.app.topo.path;

import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.uiframework.MsgContainer;
import com.syberel.app.topo.vo.Dev;
import com.syberel.app.topo.vo.PathParamVo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PTNPathCalculator extends PathCalculator {

    private static final Logger LOGGER = LoggerFactory.getLogger(PTNPathCalculator.class);

    private L2PTNCalculator l2PTNCalculator;

    private TraceCaculator traceCaculator;

    private PTNL3vpnHistoryPathCaculator ptnL3vpnHistoryPathCaculator;

    @Override
    protected boolean calc(PathParamVo vo) {
        boolean queryHisPathResult = false;
        // The history lookup is attempted only for a positive time with a non-empty L3VPN id.
        // Otherwise it counts as failed and tracing follows.
        if(vo.getTime() > 0 && StringUtils.isNotEmpty(vo.getL3vpnResid())) {
            queryHisPathResult = ptnL3vpnHistoryPathCaculator.calL3VPNHistoryPath(vo);
        }

        // 如果查历史路径成功，则返回
        if (queryHisPathResult) {
            LOGGER.warn("queryHisPath success !");
            return true;
        }

        LOGGER.warn("queryHisPath failed , use trace to calpath");
        Map<String, List<Dev>> l3Devs = traceCaculator.calc(vo);
        // If the trace finds nothing, it still posts the target device when one can be found, and
        // reports failure.
        if (l3Devs.isEmpty()) {
            Dev dev = TopoUtils.findTargetDev(vo);
            if (dev != null) {
                MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(dev));
            }
            return false;
        }

        // 找到所有的L3/L2设备
        List<Dev> l2l3Devs = getL2L3Devs(l3Devs);


        // For PTN79 only the first device of the final trace group is posted, with no L2
        // extension.
        if (EnumTargetDeviceType.PTN79 == vo.getTargetDevType()) {
            MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(l2l3Devs.get(0)));
            return true;
        }

        if (EnumSet.of(
            EnumTargetDeviceType.L2PTN,
            EnumTargetDeviceType.L3PTN_TMPLS,
            EnumTargetDeviceType.L3PTN_TMPLS_MPLS_TP,
            EnumTargetDeviceType.PTN99)
            .contains(vo.getTargetDevType())) {
            calcPathForPTN(vo, l2l3Devs);
            return true;
        } else if (vo.getTargetDevType() == EnumTargetDeviceType.NODEB) {
            calcPathForNodeb(vo, l2l3Devs);
            return true;
        } else {
            MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(l2l3Devs.get(0)));
            return true;
        }
    }

    /**
     * For every entry except the last, only the first device is posted. The last entry's list is
     * returned whole. With a single entry nothing is posted here.
     */
    private List<Dev> getL2L3Devs(Map<String, List<Dev>> l3Devs) {
        List<Dev> l2l3Devs = new ArrayList<>();
        Iterator<Map.Entry<String, List<Dev>>> it = l3Devs.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, List<Dev>> entry = it.next();
            List<Dev> devList = entry.getValue();
            if(it.hasNext()) {
                MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(devList.get(0)));
            } else {
                l2l3Devs = devList;
                break;
            }
        }
        return l2l3Devs;
    }

    private void calcPathForNodeb(PathParamVo vo, List<Dev> l2l3Devs) {
        // The NodeB is found by target IP. A null uuid logs an error and posts nothing more.
        String nodebUUId = TopoUtils.findNodebIdByIp(vo.getTargetDevIp());
        if (nodebUUId == null) {
            LOGGER.error("get uuid error");
            return;
        }
        Set<Dev> l2Devs = l2PTNCalculator.calcPTN2Nodeb(nodebUUId, l2l3Devs);
        for (Dev dev : l2Devs) {
            MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(dev));
        }
        LOGGER.warn(" l2ptnPath add nodeb uuid is {}", nodebUUId);
        // The NodeB itself is posted after the L2 devices.
        MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(TopoUtils.findNodebById(nodebUUId)));
    }

    /**
     * Passes the target id and interface name with a null last argument.
     */
    private void calcPathForPTN(PathParamVo vo, List<Dev> l2l3Devs) {
        // 区分目标设备类型(PTNxx[带ifName] / L2PTN / L3PTN)
        Set<Dev> l2Devs = l2PTNCalculator
            .calcPTN2PTN(vo.getTargetDevId(), vo.getTargetDeviceIfName(), l2l3Devs, null);
        for (Dev dev : l2Devs) {
            MsgContainer.INSTANCE.addMsg(0, JsonUtil.toJson(dev));
        }

        // If no L2 device is found, falls back to posting the device found by target id and out
        // interface name.
        if (l2Devs.isEmpty()) {
            LOGGER.error("cannot find l2Path, l2ptn:{},l3ptn:{}",
                vo.getTargetDevId(),
                null == l2l3Devs.get(0) ? "" : l2l3Devs.get(0).getUuid());
            MsgContainer.INSTANCE.addMsg(0,
                JsonUtil.toJson(TopoUtils.findDevByDevIdAndOutIf(vo.getTargetDevId(),
                    vo.getTargetDeviceIfName())));
        }
        LOGGER.warn(" l2ptnPath target dev type is PTN");
    }

    /**
     * All three collaborators have to be set before calc. traceCaculator is used on every call
     * that reaches tracing.
     */
    public void setL2PTNCalculator(L2PTNCalculator l2PTNCalculator) {
        this.l2PTNCalculator = l2PTNCalculator;
    }

    public void setTraceCaculator(TraceCaculator traceCaculator) {
        this.traceCaculator = traceCaculator;
    }

    public void setPtnL3vpnHistoryPathCaculator(PTNL3vpnHistoryPathCaculator ptnL3vpnHistoryPathCaculator) {
        this.ptnL3vpnHistoryPathCaculator = ptnL3vpnHistoryPathCaculator;
    }
}
