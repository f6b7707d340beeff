package com.syberel.ifit.config.statemachine;

import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.sqmipranservice.model.ResResult;

/**
 * kpi状态机 接口
 *
 */
public interface KpiStateMachine {
    /**
     * ifit do阶段状态机do操作的执行
     *
     * @param nodeStepCfgState 网元ifit配置的步骤状态信息
     * @param domainType    配置域
     * @return ifit配置的结果列表
     */
    ResResult doKpi(NodeStepCfgStateEntity nodeStepCfgState, String domainType);

    /**
     * ifit do阶段状态机start操作的执行
     *
     * @param nodeStepCfgState 网元ifit配置的步骤状态信息
     * @param domainType    配置域
     * @return ifit配置的结果列表
     */
    ResResult startKpi(NodeStepCfgStateEntity nodeStepCfgState, String domainType);

    /**
     * ifit do阶段状态机stop操作的执行
     *
     * @param nodeStepCfgState 网元ifit配置的步骤状态信息
     * @param domainType    配置域
     * @return ifit配置的结果列表
     */
    ResResult stopKpi(NodeStepCfgStateEntity nodeStepCfgState, String domainType);

    /**
     * ifit do阶段状态机undo操作的执行
     *
     * @param nodeStepCfgState 网元ifit配置的步骤状态信息
     * @param domainType    配置域
     * @return ifit配置的结果列表
     */
    ResResult deleteKpi(NodeStepCfgStateEntity nodeStepCfgState, String domainType);
}
