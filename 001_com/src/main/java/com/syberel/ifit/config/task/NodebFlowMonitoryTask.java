/*
 * Bundles the NodeB flow monitor items and operation log parameters of one job with the service
 * that processes them. The monitor list and the log parameters are fixed by the constructor. Only
 * the whitelist flag can change afterwards.
 */
package com.syberel.ifit.config.task;

import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.pool.AbstractNodebFlowMonitorService;
import com.syberel.ifit.config.pool.Task;
import com.syberel.sqmipranservice.model.NodebFlowMonitorInfo;

import java.util.List;

/**
 * 任务
 **/
public class NodebFlowMonitoryTask extends Task {

    private List<NodebFlowMonitorInfo> nodebFlowMonitors;

    private OperLogParams operLogParams;

    /**
     * False unless setUseWhiteList(true) is called, because the constructor leaves it at Java's
     * default.
     */
    private boolean useWhiteList;

    /**
     * 构造器
     *
     * @param nodebFlowMonitoryDoService nodebFlowMonitoryDoService
     * @param nodebFlowMonitors                网络流量监控任务项
     * @param operLogParams              操作日志参数
     */
    public NodebFlowMonitoryTask(AbstractNodebFlowMonitorService nodebFlowMonitoryDoService,
                                 List<NodebFlowMonitorInfo> nodebFlowMonitors, OperLogParams operLogParams) {
        // Accepts any subtype of AbstractNodebFlowMonitorService and registers it through the
        // setter inherited from Task.
        super.setCommandService(nodebFlowMonitoryDoService);
        this.nodebFlowMonitors = nodebFlowMonitors;
        this.operLogParams = operLogParams;
    }

    public List<NodebFlowMonitorInfo> getNodebFlowMonitors() {
        return nodebFlowMonitors;
    }

    public OperLogParams getOperLogParams() {
        return operLogParams;
    }

    public boolean isUseWhiteList() {
        return useWhiteList;
    }

    public void setUseWhiteList(boolean useWhiteList) {
        this.useWhiteList = useWhiteList;
    }
}
