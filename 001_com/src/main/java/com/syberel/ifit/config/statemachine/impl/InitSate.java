/*
 * Handles KPI requests for a step in INIT_SATE. Do and start first run the enable call with DO
 * and, only if that does not fail, the subscribe call with DO. Stop is answered with FAILURE and
 * delete with SUCCESS, and neither contacts the device. Results are the remote ResResult objects
 * with their detail rewritten as a state summary, then ":operationMessage-", then the call's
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
 * <API描述：执行init状态的时候状态机的实现>
 */
@Component
public class InitSate extends KpiConfigService implements KpiState {

    @Override
    public ResResult doKpi(String deviceId, String nativeId, String stepCfgType, String domainType) {
        return getDoAndStartActionResult(deviceId, nativeId, stepCfgType, domainType);
    }

    @Override
    public ResResult startKpi(String deviceId, String nativeId, String stepCfgType, String domainType) {
        // Start takes the same enable-then-subscribe path as do, and both use the DO action.
        return getDoAndStartActionResult(deviceId, nativeId, stepCfgType, domainType);
    }

    @Override
    public ResResult stopKpi(String deviceId, String nativeId, String stepCfgType, String domainType) {
        return buildResResult(deviceId, KpiDeployStateEnum.FAILURE.toString(),
                buildResDetail(KpiStateEnum.INIT_SATE, IfitConfigReq.ActionEnum.STOP,
                        KpiDeployStateEnum.UNDEPLOYED.toString(), KpiDeployStateEnum.UNDEPLOYED.toString()));
    }

    @Override
    public ResResult deleteKpi(String deviceId, String nativeId, String stepCfgType, String domainType) {
        // Delete succeeds at once with no remote call and reports the step as undeployed before
        // and after.
        return buildResResult(deviceId, KpiDeployStateEnum.SUCCESS.getDeployState(),
                buildResDetail(KpiStateEnum.INIT_SATE, IfitConfigReq.ActionEnum.UNDO,
                        KpiDeployStateEnum.UNDEPLOYED.toString(), KpiDeployStateEnum.UNDEPLOYED.toString()));
    }

    @Override
    public String supportAction() {
        return KpiStateEnum.INIT_SATE.getKpiState();
    }

    private ResResult getDoAndStartActionResult(String deviceId, String nativeId, String stepCfgType,
                                                String domainType) {
        ResResult enableResResult = getKpiEnableResult(nativeId, deviceId, stepCfgType,
                IfitConfigReq.ActionEnum.DO.toString(), domainType);
        // The comparison ignores case, so "failure" in any casing stops the chain. Any other
        // result, including null, goes on to the subscribe step.
        if (DeployStepStateEnum.FAILURE.getValue().equalsIgnoreCase(enableResResult.getResult())) {
            // On failure the enable result and its message are returned, and the subscribe call is
            // never made.
            enableResResult.setDetail(buildResDetail(KpiStateEnum.INIT_SATE, IfitConfigReq.ActionEnum.DO,
                    enableResResult.getResult(), KpiDeployStateEnum.UNDEPLOYED.toString()) + ":operationMessage-"
                    + enableResResult.getDetail());
            return enableResResult;
        }
        // This line is reached only when enable did not report failure. The subscribe call also
        // uses the DO action, and the detail summary built next carries both the enable result and
        // the subscribe result.
        ResResult subscribeResResult = geiKpiSubscribeResult(deviceId, stepCfgType,
                IfitConfigReq.ActionEnum.DO.toString(), domainType);
        // The returned result is the subscribe outcome. The message after ":operationMessage-"
        // comes from the subscribe step.
        subscribeResResult.setDetail(buildResDetail(KpiStateEnum.INIT_SATE, IfitConfigReq.ActionEnum.DO,
                enableResResult.getResult(), subscribeResResult.getResult()) + ":operationMessage-"
                + subscribeResResult.getDetail());
        return subscribeResResult;
    }
}
