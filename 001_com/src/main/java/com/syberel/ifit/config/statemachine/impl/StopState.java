/*
 * Handles KPI requests for a step in STOP_STATE. Do and start run the enable call with DO and
 * then, only if it did not fail, the subscribe call with START. Stop succeeds with no device call.
 * Delete runs a single subscribe call with UNDO. Each returned ResResult keeps the remote result
 * and gets a rewritten detail: a state summary, then ":operationMessage-", then the call's
 * message.
 */
package com.syberel.ifit.config.statemachine.impl;

import com.syberel.ifit.config.statemachine.KpiConfigService;
import com.syberel.ifit.config.statemachine.KpiDeployStateEnum;
import com.syberel.ifit.config.statemachine.KpiState;
import com.syberel.ifit.config.statemachine.KpiStateEnum;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.ResResult;

import org.springframework.stereotype.Component;

/**
 * <API描述：KPI已经存在了做停止的时候的方法的实现>
 */
@Component
public class StopState extends KpiConfigService implements KpiState {

    @Override
    public ResResult doKpi(String deviceId, String nativeId, String stepCfgType, String domainType) {
        return getDoAndStartActionResult(deviceId, nativeId, stepCfgType, domainType);
    }

    @Override
    public ResResult startKpi(String deviceId, String nativeId, String stepCfgType, String domainType) {
        return getDoAndStartActionResult(deviceId, nativeId, stepCfgType, domainType);
    }

    @Override
    public ResResult stopKpi(String deviceId, String nativeId, String stepCfgType, String domainType) {
        // Stop reports SUCCESS at once with no device call. The detail is built with
        // buildResultDetailString from the state name and two deployed markers.
        return buildResResult(deviceId, KpiDeployStateEnum.SUCCESS.getDeployState(),
                buildResultDetailString(KpiStateEnum.STOP_STATE.getKpiState(),
                        KpiDeployStateEnum.HASDEPLOYED.getDeployState(),
                        KpiDeployStateEnum.HASDEPLOYED.getDeployState()));
    }

    @Override
    public ResResult deleteKpi(String deviceId, String nativeId, String stepCfgType, String domainType) {
        // Unlike StartState, no stop or enable call comes before the UNDO subscribe, and the
        // subscribe result is returned whatever it is.
        ResResult subscribeResResult = geiKpiSubscribeResult(deviceId, stepCfgType,
                                                            IfitConfigReq.ActionEnum.UNDO.toString(), domainType);
        subscribeResResult.setDetail(buildResDetail(KpiStateEnum.STOP_STATE, IfitConfigReq.ActionEnum.UNDO,
                KpiDeployStateEnum.SUCCESS.getDeployState(), subscribeResResult.getResult()) + ":operationMessage-"
                                                + subscribeResResult.getDetail());
        return subscribeResResult;
    }

    @Override
    public String supportAction() {
        return KpiStateEnum.STOP_STATE.getKpiState();
    }

    private ResResult getDoAndStartActionResult(String deviceId, String nativeId, String stepCfgType,
                                                String domainType) {
        ResResult enableResResult = getKpiEnableResult(nativeId, deviceId, stepCfgType,
                IfitConfigReq.ActionEnum.DO.toString(), domainType);
        // A case-insensitive FAILURE from enable returns that result at once. Any other value,
        // including null, goes on to the subscribe call.
        if (DeployStepStateEnum.FAILURE.getValue().equalsIgnoreCase(enableResResult.getResult())) {
            enableResResult.setDetail(buildResDetail(KpiStateEnum.STOP_STATE, IfitConfigReq.ActionEnum.START,
                    enableResResult.getResult(), KpiDeployStateEnum.UNDEPLOYED.toString()) + ":operationMessage-"
                    + enableResResult.getDetail());
            return enableResResult;
        }
        // The enable call used DO, but the subscribe call here uses START, and its result is what
        // the caller receives.
        ResResult subscribeResResult = geiKpiSubscribeResult(deviceId, stepCfgType,
                IfitConfigReq.ActionEnum.START.toString(), domainType);
        subscribeResResult.setDetail(buildResDetail(KpiStateEnum.STOP_STATE, IfitConfigReq.ActionEnum.DO,
                enableResResult.getResult(), subscribeResResult.getResult()) + ":operationMessage-"
                + subscribeResResult.getDetail());
        return subscribeResResult;
    }
}
