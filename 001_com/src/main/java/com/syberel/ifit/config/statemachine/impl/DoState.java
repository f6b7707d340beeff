/*
 * Handles KPI requests for a step whose stored state is DO_STATE, the key it registers through
 * supportAction. Do and start both run one subscribe call with the DO action. Stop is refused
 * without any remote call. Delete runs only the enable call, with the UNDO action. Each remote
 * path returns the call's own ResResult, keeping its result and replacing its detail with a state
 * summary, then ":operationMessage-", then the call's own detail.
 */
package com.syberel.ifit.config.statemachine.impl;

import com.syberel.ifit.config.statemachine.KpiConfigService;
import com.syberel.ifit.config.statemachine.KpiDeployStateEnum;
import com.syberel.ifit.config.statemachine.KpiState;
import com.syberel.ifit.config.statemachine.KpiStateEnum;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.ResResult;

import org.springframework.stereotype.Component;

/**
 * <API描述：执行do动作的时候的状态机实现>
 */
@Component
public class DoState extends KpiConfigService implements KpiState {

    @Override
    public ResResult doKpi(String deviceId, String nativeId, String stepCfgType, String domainType) {
        return getDoAndStartActionResult(deviceId, stepCfgType, domainType);
    }

    @Override
    public ResResult startKpi(String deviceId, String nativeId, String stepCfgType, String domainType) {
        // Start shares the do path, so a start request in this state issues a DO subscribe, not a
        // START one.
        return getDoAndStartActionResult(deviceId, stepCfgType, domainType);
    }

    @Override
    public ResResult stopKpi(String deviceId, String nativeId, String stepCfgType, String domainType) {
        // No device call is made here; the node gets FAILURE and a detail that marks the step as
        // undeployed on both sides.
        return buildResResult(deviceId, KpiDeployStateEnum.FAILURE.toString(),
                buildResDetail(KpiStateEnum.DO_STATE, IfitConfigReq.ActionEnum.STOP,
                        KpiDeployStateEnum.UNDEPLOYED.toString(), KpiDeployStateEnum.UNDEPLOYED.toString()));
    }

    @Override
    public ResResult deleteKpi(String deviceId, String nativeId, String stepCfgType, String domainType) {
        // Only the enable call runs for delete, and no UNDO subscribe is issued from this state.
        ResResult enableResResult = getKpiEnableResult(nativeId, deviceId, stepCfgType,
                                                        IfitConfigReq.ActionEnum.UNDO.toString(), domainType);
        enableResResult.setDetail(buildResDetail(KpiStateEnum.DO_STATE, IfitConfigReq.ActionEnum.UNDO,
                        enableResResult.getResult(), KpiDeployStateEnum.UNDEPLOYED.getDeployState()) + ":operationMessage-"
                + enableResResult.getDetail());
        return enableResResult;
    }

    @Override
    public String supportAction() {
        // This value becomes this bean's key in KpiStateMachineImpl's map, so it must differ from
        // every other state's value.
        return KpiStateEnum.DO_STATE.getKpiState();
    }

    private ResResult getDoAndStartActionResult(String deviceId, String stepCfgType,
                                                String domainType) {
        ResResult subscribeResResult = geiKpiSubscribeResult(deviceId, stepCfgType,
                                                            IfitConfigReq.ActionEnum.DO.toString(), domainType);
        subscribeResResult.setDetail(buildResDetail(KpiStateEnum.DO_STATE, IfitConfigReq.ActionEnum.DO,
                KpiDeployStateEnum.HASDEPLOYED.toString(), subscribeResResult.getResult()) + ":operationMessage-"
                                            + subscribeResResult.getDetail());
        return subscribeResResult;
    }
}
