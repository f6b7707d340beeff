/*
 * Holds the fixed description of one SRv6 VPN monitoring job: the monitor records, the task type,
 * the enable flag derived from it, the log parameters and the service that runs it. All of these
 * are set at construction and cannot change.
 */
package com.syberel.ifit.config.task;

import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.pool.Srv6VpnMonitorService;
import com.syberel.ifit.config.pool.Task;

import java.util.List;

/**
 * srv6 VPN监控任务
 *
 */
public class Srv6VpnMonitoryTask extends Task {

    private final List<Srv6VpnMonitorInfoDb> srv6VpnMonitors;


    private final String taskType;

    private final boolean enable;

    private final OperLogParams operLogParams;

    /**
     * 构造器
     *
     * @param srv6VpnMonitors          网络流量监控任务项
     * @param srv6VpnMonitorService    services
     * @param operLogParams    操作日志参数
     * @param taskType  kpi/undo
     */
    public Srv6VpnMonitoryTask(List<Srv6VpnMonitorInfoDb> srv6VpnMonitors,
                               Srv6VpnMonitorService srv6VpnMonitorService, OperLogParams operLogParams, String taskType) {
        // Registers the SRv6 VPN monitor service through the setter inherited from Task.
        super.setCommandService(srv6VpnMonitorService);
        this.srv6VpnMonitors = srv6VpnMonitors;
        this.operLogParams = operLogParams;
        this.taskType = taskType;
        // Only the exact, case-sensitive string "UnDo" makes enable false. "undo", "KPI" or null
        // all give true.
        this.enable = !"UnDo".equals(taskType);
    }

    public List<Srv6VpnMonitorInfoDb> getSrv6VpnMonitors() {
        return srv6VpnMonitors;
    }


    public String getTaskType() {
        return taskType;
    }

    public boolean isEnable() {
        return this.enable;
    }

    public OperLogParams getOperLogParams() {
        return operLogParams;
    }
}
