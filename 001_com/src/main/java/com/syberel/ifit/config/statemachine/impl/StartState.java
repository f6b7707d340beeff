/*
 * Handles KPI requests for a step in START_STATE. Do and start succeed at once with no device
 * call. Stop runs the subscribe call with STOP and then, only if that succeeded, the enable call
 * with STOP. Delete runs the same stop chain and, only when it succeeds, a subscribe call with
 * UNDO. Each remote ResResult is returned with its detail rewritten as a state summary, then
 * ":operationMessage-", then the call's message.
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
 * <API描述：启动状态的处理类>
 */
@Component
public class StartState extends KpiConfigService implements KpiState {

    @Override
    public ResResult doKpi(String deviceId, String nativeId, String stepCfgType, String domainType) {
        // Do reports SUCCESS at once, with deployed before and after, and makes no device call.
        return buildResResult(deviceId, KpiDeployStateEnum.SUCCESS.getDeployState(),
                        buildResDetail(KpiStateEnum.START_STATE, IfitConfigReq.ActionEnum.DO,
                                    KpiDeployStateEnum.HASDEPLOYED.getDeployState(),
                                    KpiDeployStateEnum.HASDEPLOYED.getDeployState()));
    }

    @Override
    public ResResult startKpi(String deviceId, String nativeId, String stepCfgType, String domainType) {
        return buildResResult(deviceId, KpiDeployStateEnum.SUCCESS.getDeployState(),
                buildResDetail(KpiStateEnum.START_STATE, IfitConfigReq.ActionEnum.START,
                        KpiDeployStateEnum.HASDEPLOYED.getDeployState(),
                        KpiDeployStateEnum.HASDEPLOYED.getDeployState()));
    }

    @Override
    public ResResult stopKpi(String deviceId, String nativeId, String stepCfgType, String domainType) {
        return getStopResult(deviceId, nativeId, stepCfgType, domainType);
    }

    @Override
    public ResResult deleteKpi(String deviceId, String nativeId, String stepCfgType, String domainType) {
        ResResult stopRes = getStopResult(deviceId, nativeId, stepCfgType, domainType);
        // Any stop result other than SUCCESS, compared ignoring case, is returned as is and the
        // UNDO subscribe is skipped. On the success path getStopResult returns the enable result,
        // so the enable outcome also decides this check.
        if (!KpiDeployStateEnum.SUCCESS.getDeployState().equalsIgnoreCase(stopRes.getResult())) {
            return stopRes;
        }
        ResResult subscribeResResult = geiKpiSubscribeResult(deviceId, stepCfgType,
                IfitConfigReq.ActionEnum.UNDO.toString(), domainType);
        subscribeResResult.setDetail(buildResDetail(KpiStateEnum.STOP_STATE, IfitConfigReq.ActionEnum.UNDO,
                KpiDeployStateEnum.SUCCESS.getDeployState(), subscribeResResult.getResult()) + ":operationMessage-"
                + subscribeResResult.getDetail());
        return subscribeResResult;
    }

    @Override
    public String supportAction() {
        return KpiStateEnum.START_STATE.getKpiState();
    }

    private ResResult getStopResult(String deviceId, String nativeId, String stepCfgType,
                                    String domainType) {
        ResResult subscribeResResult = geiKpiSubscribeResult(deviceId, stepCfgType, IfitConfigReq.ActionEnum.STOP.toString(), domainType);
        // Any STOP subscribe result other than SUCCESS, including null, forces the result to
        // FAILURE and skips the enable call.
        if (!DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(subscribeResResult.getResult())) {
            subscribeResResult.setDetail(buildResDetail(KpiStateEnum.START_STATE, IfitConfigReq.ActionEnum.STOP,
                    KpiDeployStateEnum.UNDEPLOYED.getDeployState(), KpiDeployStateEnum.FAILURE.getDeployState())  + ":operationMessage-"
                                 + subscribeResResult.getDetail());
            subscribeResResult.setResult(KpiDeployStateEnum.FAILURE.getDeployState());
            return subscribeResResult;
        }
        // This line is reached only after a successful STOP subscribe. The returned object is the
        // enable result, but the message appended after ":operationMessage-" is the subscribe
        // call's detail, not the enable call's.
        ResResult enableResResult = getKpiEnableResult(nativeId, deviceId, stepCfgType, IfitConfigReq.ActionEnum.STOP.toString(), domainType);
        enableResResult.setDetail(buildResDetail(KpiStateEnum.START_STATE, IfitConfigReq.ActionEnum.STOP,
                enableResResult.getResult(), subscribeResResult.getResult()) + ":operationMessage-"
                                + subscribeResResult.getDetail());
        return enableResResult;
    }
}
