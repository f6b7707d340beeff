/*
 * Sends each KPI action to the KpiState bean that matches a step entity's stored state. The
 * constructor indexes every injected KpiState bean by its supportAction value. Each action method
 * takes the text before the first colon of the entity's deploy state message as the key. It then
 * passes the entity's node id, native id and step config type, together with the domain type, to
 * that state.
 */
package com.syberel.ifit.config.statemachine.impl;

import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.ifit.config.statemachine.KpiState;
import com.syberel.ifit.config.statemachine.KpiStateMachine;
import com.syberel.sqmipranservice.model.ResResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <API描述：KPI状态机的map管理类>
 */
@Component
public class KpiStateMachineImpl implements KpiStateMachine {

    private static final String KPI_DETAILED_DEPLOY_STATE_SPLIT = ":";

    /**
     * This map is filled once in the constructor and only read afterwards. If two beans return the
     * same supportAction value, the bean later in the injected list replaces the earlier one.
     */
    private final Map<String, KpiState> kpiStateMap = new HashMap<>();
    @Autowired
    public KpiStateMachineImpl(List<KpiState> kpiActionStates) {
        for (KpiState actionState : kpiActionStates) {
            kpiStateMap.put(actionState.supportAction(), actionState);
        }
    }

    @Override
    public ResResult doKpi(NodeStepCfgStateEntity stepCfgStateEntity, String domainType) {
        // For a message "A:B:C", split gives ["A", "B", "C"] and "A" becomes the key; a message
        // with no colon is used whole. The key must match a registered supportAction value,
        // because the map result is called directly.
        String currentAction = stepCfgStateEntity.getDeployStateMsg().split(KPI_DETAILED_DEPLOY_STATE_SPLIT)[0];
        return kpiStateMap.get(currentAction).doKpi(stepCfgStateEntity.getNodeId(),
                stepCfgStateEntity.getNodeNativeId(),
                stepCfgStateEntity.getStepCfgType(), domainType);
    }

    @Override
    public ResResult startKpi(NodeStepCfgStateEntity stepCfgStateEntity, String domainType) {
        String currentAction = stepCfgStateEntity.getDeployStateMsg().split(KPI_DETAILED_DEPLOY_STATE_SPLIT)[0];
        return kpiStateMap.get(currentAction).startKpi(stepCfgStateEntity.getNodeId(),
                stepCfgStateEntity.getNodeNativeId(),
                stepCfgStateEntity.getStepCfgType(), domainType);
    }

    @Override
    public ResResult stopKpi(NodeStepCfgStateEntity stepCfgStateEntity, String domainType) {
        String currentAction = stepCfgStateEntity.getDeployStateMsg().split(KPI_DETAILED_DEPLOY_STATE_SPLIT)[0];
        return kpiStateMap.get(currentAction).stopKpi(stepCfgStateEntity.getNodeId(),
                stepCfgStateEntity.getNodeNativeId(),
                stepCfgStateEntity.getStepCfgType(), domainType);
    }

    @Override
    public ResResult deleteKpi(NodeStepCfgStateEntity stepCfgStateEntity, String domainType) {
        String currentAction = stepCfgStateEntity.getDeployStateMsg().split(KPI_DETAILED_DEPLOY_STATE_SPLIT)[0];
        return kpiStateMap.get(currentAction).deleteKpi(stepCfgStateEntity.getNodeId(),
                stepCfgStateEntity.getNodeNativeId(),
                stepCfgStateEntity.getStepCfgType(), domainType);
    }
}
