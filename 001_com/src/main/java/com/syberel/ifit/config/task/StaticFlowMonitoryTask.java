/*
 * Bundles the static flow instances and operation log parameters of one job with the static flow
 * monitor service that runs it. Both values are set once in the constructor and only exposed
 * through getters.
 */
package com.syberel.ifit.config.task;

import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.pool.Task;
import com.syberel.ifit.config.pool.staticflow.AbstractStaticFlowMonitorService;
import com.syberel.ifit.model.staticflow.dto.StaticFlowInstanceDto;

import java.util.List;

public class StaticFlowMonitoryTask extends Task {

    private List<StaticFlowInstanceDto> staticFlowInstanceDtos;

    private OperLogParams operLogParams;

    /**
     * 构造器
     *
     * @param staticFlowMonitoryDoService staticFlowMonitoryDoService
     * @param staticFlowInstanceDtos      网络流量监控任务项
     * @param operLogParams               操作日志参数
     */
    public StaticFlowMonitoryTask(AbstractStaticFlowMonitorService staticFlowMonitoryDoService,
                                  List<StaticFlowInstanceDto> staticFlowInstanceDtos,
                                  OperLogParams operLogParams) {
        // Stores whichever AbstractStaticFlowMonitorService subtype the caller passes, registering
        // it through the setter inherited from Task.
        super.setCommandService(staticFlowMonitoryDoService);
        // The instance list is kept by reference, so later changes to the caller's list are
        // visible through the getter.
        this.staticFlowInstanceDtos = staticFlowInstanceDtos;
        this.operLogParams = operLogParams;
    }

    public List<StaticFlowInstanceDto> getStaticFlowInstanceDtos() {
        return staticFlowInstanceDtos;
    }

    public OperLogParams getOperLogParams() {
        return operLogParams;
    }

}
