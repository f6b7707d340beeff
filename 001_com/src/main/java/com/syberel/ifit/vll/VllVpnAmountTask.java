/*
 * Builds a one-element list describing L2VPN counts. The total comes from the inventory count of
 * "PWE3Service" objects and the monitored count from VllDashBoardUtil.getMonitorVpn.
 */
package com.syberel.ifit.vll;

import com.syberel.ifit.config.util.VllDashBoardUtil;
import com.syberel.sqmipranservice.model.VllVpnAmount;
import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Vll专线总数
 */
public class VllVpnAmountTask {
    private static final UTrafficLogger LOGGER = UTrafficLoggerFactory.getLogger(VllVpnAmountTask.class);

    /**
     * taskExecute
     *
     * @param req req
     * @return List<VllVpnAmount>
     */
    public List<VllVpnAmount> taskExecute(VllDashBoardReq req) {
        LOGGER.warn("the req is {}", JsonUtil.toJson(req));

        int monitorVll = VllDashBoardUtil.getMonitorVpn();
        int totalPWE3Service = VllDashBoardUtil.getInventoryNum("PWE3Service");

        VllVpnAmount l2vpnAmount = new VllVpnAmount();
        l2vpnAmount.setTotalCount(totalPWE3Service);
        l2vpnAmount.setMonitorCount(monitorVll);
        // startTime must hold a decimal long, or Long.parseLong throws NumberFormatException,
        // which is not caught here.
        l2vpnAmount.setCurrentQueryTime(Long.parseLong(req.getStartTime()));
        l2vpnAmount.setType("L2VPN");

        // The list holds only this one L2VPN entry.
        List<VllVpnAmount> list = new ArrayList<>();
        list.add(l2vpnAmount);

        LOGGER.warn("result:{}", JsonUtil.toJson(list));

        return list;
    }
}
