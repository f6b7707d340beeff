/*
 * Reports, for the request's start time, the total and monitored VPN counts split into L2VPN and
 * L3VPN entries, serialized to JSON as a SUCCESS result. Both counts come from Srv6DashBoardUtil.
 */
package com.syberel.ifit.srv6;

import com.syberel.ifit.config.util.Srv6DashBoardUtil;
import com.syberel.ifit.task.ITaskProcesser;
import com.syberel.ifit.task.TaskParam;
import com.syberel.ifit.task.TaskResult;
import com.syberel.ifit.task.TaskResultType;
import com.syberel.sqmipranservice.model.VpnAmount;
import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class VpnAmountTask implements ITaskProcesser<TaskParam, String> {
    private static final String L3 = "L3";
    private static final String L2 = "L2";
    private static final UTrafficLogger LOGGER = UTrafficLoggerFactory.getLogger(VpnAmountTask.class);


    /**
     * 任务执行
     *
     * @param taskParam 任务参数
     * @return 返回业务统计结果
     */
    @Override
    public TaskResult<String> taskExecute(TaskParam taskParam) {
        LOGGER.warn("the taskParam is {}", JsonUtil.toJson(taskParam));
        // In both arrays index 0 is read as the L2 count and index 1 as the L3 count.
        int[] monitorvpn = Srv6DashBoardUtil.getMonitorVpn(taskParam.getRequest().getStartTime());
        Srv6DashBoardUtil srv6DashBoardUtil = new Srv6DashBoardUtil();
        // getVpnSize takes the start time as a long, while getMonitorVpn takes the raw string.
        long time = Long.parseLong(taskParam.getRequest().getStartTime());
        int[] vpnAmounts = srv6DashBoardUtil.getVpnSize(time);

        VpnAmount l3vpnAmount = new VpnAmount();
        l3vpnAmount.setAmount(vpnAmounts[1]);
        l3vpnAmount.setMonitorAmount(monitorvpn[1]);
        l3vpnAmount.setType("L3VPN");

        VpnAmount l2vpnAmount = new VpnAmount();
        l2vpnAmount.setAmount(vpnAmounts[0]);
        l2vpnAmount.setMonitorAmount(monitorvpn[0]);
        l2vpnAmount.setType("L2VPN");

        // The list always holds two entries, L2VPN first and then L3VPN.
        List<VpnAmount> list = new ArrayList<>();
        list.add(l2vpnAmount);
        list.add(l3vpnAmount);
        return new TaskResult<String>(TaskResultType.SUCCESS, JsonUtil.toJson(list), "VpnAmountTask");
    }
}
