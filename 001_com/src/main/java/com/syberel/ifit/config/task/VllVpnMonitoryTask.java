/*
 * Holds the fixed description of one VLL VPN monitoring job: the monitor items, the instance
 * operation type, the log parameters and the service that runs it. All four are final and set in
 * the constructor.
 */
package com.syberel.ifit.config.task;

import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.pool.Task;
import com.syberel.ifit.config.pool.VllVpnMonitorService;
import com.syberel.ifit.config.util.Srv6MonitorUtil;
import com.syberel.sqmipranservice.model.VllMonitorInfo;

import java.util.List;

/**
 * vll VPN监控任务
 *
 */
public class VllVpnMonitoryTask extends Task {

    private final List<VllMonitorInfo> vllMonitors;


    /**
     * Stored exactly as passed. This class derives no enable flag from it, so readers get the raw
     * operation type.
     */
    private final Srv6MonitorUtil.InstOperType operType;


    private final OperLogParams operLogParams;


    /**
     * 构造器
     *
     * @param vllMonitors            网络流量监控任务项
     * @param vllVpnMonitorService   services
     * @param operLogParams          操作日志参数
     * @param operType               KPI/设备下配置实例
     */
    public VllVpnMonitoryTask(List<VllMonitorInfo> vllMonitors,
                              VllVpnMonitorService vllVpnMonitorService, OperLogParams operLogParams,
                              Srv6MonitorUtil.InstOperType operType) {
        // Registers the VLL VPN monitor service through the setter inherited from Task before the
        // fields are filled.
        super.setCommandService(vllVpnMonitorService);
        // The monitor list is kept by reference and not copied.
        this.vllMonitors = vllMonitors;
        this.operLogParams = operLogParams;
        this.operType = operType;
    }

    public List<VllMonitorInfo> getVllMonitors() {
        return vllMonitors;
    }


    public Srv6MonitorUtil.InstOperType getOperType() {
        return operType;
    }

    public OperLogParams getOperLogParams() {
        return operLogParams;
    }
}
