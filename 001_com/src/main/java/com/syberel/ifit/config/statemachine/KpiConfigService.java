/*
 * Runs the two KPI operations for one network element and works out the state text that results.
 * getKpiEnableResult sends a switch request through the injected proxy and reduces the reply to a
 * SUCCESS or FAILURE ResResult. geiKpiSubscribeResult picks a resource type and indicator list,
 * sends a subscription, and waits for its result. buildResDetail takes the current state, the
 * action and both result strings, chooses the next state through one method per state, and returns
 * the combined detail text. Apart from the injected proxy, no state is kept between calls.
 */
package com.syberel.ifit.config.statemachine;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.syberel.ifit.config.pool.model.KPISwitch;
import com.syberel.ifit.config.pool.model.KPISwitchList;
import com.syberel.ifit.config.pool.model.ResultInfo;
import com.syberel.ifit.config.util.TaskDeployUtil;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.ifit.proxy.KpiConfigProxy;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.KpiSubscriptionInput;
import com.syberel.sqmipranservice.model.ResResult;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * kpi配置下发服务
 */
@Component
public class KpiConfigService {
    /**
     * log日志
     */
    private static final OssLog LOGGER = OssLogFactory.getLogger(KpiConfigService.class);

    /**
     * 异常检测
     */
    private static final String KPI_ANOMALY_TYPE = "KpiAnomalyIdentifyAtomicService";

    /**
     * 资源预测
     */
    private static final String KPI_RESOURCE_TYPE = "KpiResourcePredictAtomicService";

    /**
     * kpi配置操作代理
     */
    @Autowired
    private KpiConfigProxy kpiConfigProxy;

    /**
     * 使能kpi操作
     *
     * @param nativeId      网元nativeId
     * @param deviceId      网元Id
     * @param kpiCfgType    具体操作类型
     * @param action        operation
     * @param domainType 配置域
     * @return 使能kpi操作的返回结果
     */
    protected ResResult getKpiEnableResult(String nativeId, String deviceId,
                                           String kpiCfgType, String action, String domainType) {
        try {
            // The enable flag comes from the action: every action except STOP and UNDO switches
            // KPI on.
            KPISwitchList request = buildKpiSwitchList(nativeId, kpiCfgType, isEnableKpi(action));
            LOGGER.warn("the request is {}", JsonUtils.toJson(request));
            // The elapsed time covers only the proxy call and is logged with the response.
            long startTime = System.currentTimeMillis();
            ResultInfo response = kpiConfigProxy.enableKpi(domainType, nativeId, request);
            long usedTime = System.currentTimeMillis() - startTime;
            LOGGER.warn("the queryKpiEnableResult resp is : {}, the used time is : {}",
                    JsonUtils.toJson(response), usedTime);
            // An empty resultPara means success, and "SUCCESS" is used as both result and detail.
            // Otherwise the result is FAILURE and the detail is the desc of the first entry.
            return AnlyCollectionUtils.isEmpty(response.getResultPara())
                    ? buildResResult(deviceId, KpiDeployStateEnum.SUCCESS.getDeployState(),
                    KpiDeployStateEnum.SUCCESS.getDeployState())
                    : buildResResult(deviceId, KpiDeployStateEnum.FAILURE.getDeployState(),
                    response.getResultPara().get(0).getDesc());
        } catch (AnlyServiceException e) {
            // On AnlyServiceException a single failure result is built for this device, with
            // "FAILURE" as both result and detail, and taken out of a one-element list.
            LOGGER.warn("[kpiConfigService]failed to queryKpiEnableResult resp and the exception is {}", e);
            return TaskDeployUtil.buildResResult(Collections.singletonList(deviceId),
                    KpiDeployStateEnum.FAILURE.getDeployState(),
                    KpiDeployStateEnum.FAILURE.getDeployState()).get(0);
        }

    }

    /**
     * kpi订阅操作
     *
     * @param deviceId      网元Id
     * @param kpiCfgType    具体操作类型
     * @param action        operation
     * @param domainType 配置域
     * @return kpi订阅操作的返回结果
     */
    protected ResResult geiKpiSubscribeResult(String deviceId, String kpiCfgType, String action, String domainType) {
        try {
            // Only a case-insensitive match on the anomaly service name selects "60000" and
            // anomalyIdentifyData. Any other kpiCfgType, including null or unknown text, falls to
            // "60001" and resourcePredictionData.
            String resTypeId = KPI_ANOMALY_TYPE.equalsIgnoreCase(kpiCfgType)
                    ? KpiConfigConstant.KPI_ANOMALY_TYPE_ID
                    : KpiConfigConstant.KPI_RESOURCE_TYPE_ID;
            List<String> indicatorIds = KPI_ANOMALY_TYPE.equalsIgnoreCase(kpiCfgType)
                    ? KpiConfigConstant.KPI_ANOMALY_INDICATOR
                    : KpiConfigConstant.KPI_RESOURCE_INDICATOR;
            KpiSubscriptionInput kpiSubscriptionInput = TaskDeployUtil.buildKpiSubscriptionInput(
                    Collections.singletonList(deviceId),
                    indicatorIds,
                    action, domainType);
            // The subscription returns a task id, and the wait then polls by that id for this one
            // device. The first element of the returned list is taken as this device's result.
            String taskId = kpiConfigProxy.sendKpisubscribe(resTypeId, kpiSubscriptionInput);
            return kpiConfigProxy.waitSubscribeResult(Collections.singletonList(deviceId), taskId).get(0);
        } catch (AnlyServiceException e) {
            LOGGER.error("sendKpisubscribe has exception = ", e);
            // This failure path uses the DeployStepStateEnum FAILURE value. The enable path uses
            // the KpiDeployStateEnum one instead.
            return TaskDeployUtil.buildResResult(Collections.singletonList(deviceId),
                    DeployStepStateEnum.FAILURE.getValue(), DeployStepStateEnum.FAILURE.getValue()).get(0);
        }
    }

    private KPISwitchList buildKpiSwitchList(String nativeId, String type, Boolean enable) {
        KPISwitch kpiSwitch = new KPISwitch();
        // nativeId must be decimal integer text. Otherwise Integer.valueOf throws
        // NumberFormatException, and getKpiEnableResult does not catch that because it handles
        // only AnlyServiceException.
        kpiSwitch.setDevId(Integer.valueOf(nativeId));
        // A type that matches neither service name sets no flag, so the request carries only the
        // device id.
        if (KPI_ANOMALY_TYPE.equalsIgnoreCase(type)) {
            kpiSwitch.setAnomalyIdentifyEnable(enable);
        }
        if (KPI_RESOURCE_TYPE.equalsIgnoreCase(type)) {
            kpiSwitch.setResourcePredictionEnable(enable);
        }
        List<KPISwitch> kpiswitches = Collections.singletonList(kpiSwitch);
        KPISwitchList kpiSwitchList = new KPISwitchList();
        kpiSwitchList.setInputList(kpiswitches);
        return kpiSwitchList;
    }

    /**
     * 判定需要执行的KPI操作类型，只有stop和undo才是关闭KPI功能的
     *
     * @param action 具体操作
     * @return 判定结果：true表示使能KPI
     */
    private boolean isEnableKpi(String action) {
        // STOP is compared case-sensitively and UNDO case-insensitively. Text that differs from
        // STOP only in case therefore counts as enabling.
        return !IfitConfigReq.ActionEnum.STOP.toString().equals(action)
                && !IfitConfigReq.ActionEnum.UNDO.toString().equalsIgnoreCase(action);
    }

    /**
     * 构建resResult的具体响应结果
     *
     * @param nodeId        节点Id
     * @param result        具体下发结果
     * @param detail        具体下发结果信息
     * @return 具体下发结果响应结果
     */
    protected ResResult buildResResult(String nodeId, String result, String detail) {
        ResResult resResult = new ResResult();
        resResult.setNeId(nodeId);
        resResult.setResult(result);
        resResult.setDetail(detail);
        return resResult;
    }

    /**
     * 构建resResult的具体响应结果
     *
     * @param currentState     当前状态
     * @param action           具体操作
     * @param enableResult    enableKpi操作的结果
     * @param subscribeResult subscribeKpi的结果
     * @return resResult的detail具体结果
     */
    protected String buildResDetail(KpiStateEnum currentState, IfitConfigReq.ActionEnum action,
                                    String enableResult, String subscribeResult) {
        // The default branch handles STOP_STATE and UNKNOWN_STATE. A null currentState throws
        // NullPointerException at the switch.
        switch (currentState) {
            case INIT_SATE:
                return buildInitConfigResult(action, enableResult, subscribeResult);
            case DO_STATE:
                return buildDoConfigResult(action, enableResult, subscribeResult);
            case START_STATE:
                return buildStartConfigResult(action, enableResult, subscribeResult);
            default:
                return buildStopConfigResult(action, enableResult, subscribeResult);
        }
    }

    /**
     * init状态的具体结果
     *
     * @param action           具体操作
     * @param enableResult    enableKpi操作的结果
     * @param subscribeResult subscribeKpi的结果
     * @return resResult的detail具体结果
     */
    private String buildInitConfigResult(IfitConfigReq.ActionEnum action, String enableResult,
                                         String subscribeResult) {
        // For DO or START from init there are three outcomes. A failed enable stays init; enable
        // success with subscribe not success gives do; both success gives start. For example,
        // enable SUCCESS and subscribe FAILURE gives "do:enablekpi-SUCCESS:subscribeKpi-FAILURE".
        // Any other action stays init.
        switch (action) {
            case DO:
            case START:
                if (!DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(enableResult)) {
                    return buildResultDetailString(KpiStateEnum.INIT_SATE.getKpiState(), enableResult, subscribeResult);
                }
                if (DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(enableResult)
                        && !DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(subscribeResult)) {
                    return buildResultDetailString(KpiStateEnum.DO_STATE.getKpiState(), enableResult, subscribeResult);
                }
                return buildResultDetailString(KpiStateEnum.START_STATE.getKpiState(), enableResult, subscribeResult);
            default:
                return buildResultDetailString(KpiStateEnum.INIT_SATE.getKpiState(), enableResult, subscribeResult);
        }
    }

    /**
     * do状态的具体结果
     *
     * @param action           具体操作
     * @param enableResult    enableKpi操作的结果
     * @param subscribeResult subscribeKpi的结果
     * @return resResult的detail具体结果
     */
    private String buildDoConfigResult(IfitConfigReq.ActionEnum action, String enableResult,
                                       String subscribeResult) {
        // From do, DO or START moves to start only if the subscription succeeded. UNDO returns to
        // init only if the enable step succeeded. Every other case stays do.
        switch (action) {
            case DO:
            case START:
                if (DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(subscribeResult)) {
                    return buildResultDetailString(KpiStateEnum.START_STATE.getKpiState(), enableResult,
                            subscribeResult);
                }
                return buildResultDetailString(KpiStateEnum.DO_STATE.getKpiState(), enableResult, subscribeResult);
            case UNDO:
                if (DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(enableResult)) {
                    return buildResultDetailString(KpiStateEnum.INIT_SATE.getKpiState(), enableResult, subscribeResult);
                }
                return buildResultDetailString(KpiStateEnum.DO_STATE.getKpiState(), enableResult, subscribeResult);
            default:
                return buildResultDetailString(KpiStateEnum.DO_STATE.getKpiState(), enableResult, subscribeResult);
        }
    }

    /**
     * start状态的具体结果
     *
     * @param action           具体操作
     * @param enableResult    enableKpi操作的结果
     * @param subscribeResult subscribeKpi的结果
     * @return resResult的detail具体结果
     */
    private String buildStartConfigResult(IfitConfigReq.ActionEnum action, String enableResult,
                                          String subscribeResult) {
        switch (action) {
            // UNDO from start returns to init when the subscription succeeded. Otherwise it falls
            // back to do, whatever the enable result.
            case UNDO:
                if (DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(subscribeResult)) {
                    return buildResultDetailString(KpiStateEnum.INIT_SATE.getKpiState(), enableResult, subscribeResult);
                }
                return buildResultDetailString(KpiStateEnum.DO_STATE.getKpiState(), enableResult, subscribeResult);
            case STOP:
                // STOP begins at start and moves to do if the subscription succeeded. The later
                // enable check overrides that: enable SUCCESS with subscribe FAILURE gives stop.
                String kpiState = KpiStateEnum.START_STATE.getKpiState();
                if (DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(subscribeResult)) {
                    kpiState = KpiStateEnum.DO_STATE.getKpiState();
                }
                if (DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(enableResult)) {
                    kpiState = KpiStateEnum.STOP_STATE.getKpiState();
                }
                return buildResultDetailString(kpiState, enableResult, subscribeResult);
            default:
                return buildResultDetailString(KpiStateEnum.START_STATE.getKpiState(), enableResult, subscribeResult);
        }
    }

    /**
     * stop状态的具体结果
     *
     * @param action           具体操作
     * @param enableResult    enableKpi操作的结果
     * @param subscribeResult subscribeKpi的结果
     * @return resResult的detail具体结果
     */
    private String buildStopConfigResult(IfitConfigReq.ActionEnum action, String enableResult,
                                         String subscribeResult) {
        switch (action) {
            case DO:
            case START:
                // From stop, DO or START reaches start only when both results are success. Enable
                // success with a subscribe result exactly equal to FAILURE gives do. Any other
                // pair, including enable success with other subscribe text, stays stop.
                if (DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(subscribeResult)
                        && DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(enableResult)) {
                    return buildResultDetailString(KpiStateEnum.START_STATE.getKpiState(), enableResult,
                            subscribeResult);
                }
                if (DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(enableResult)
                        && DeployStepStateEnum.FAILURE.getValue().equalsIgnoreCase(subscribeResult)) {
                    return buildResultDetailString(KpiStateEnum.DO_STATE.getKpiState(), enableResult, subscribeResult);
                }
                return buildResultDetailString(KpiStateEnum.STOP_STATE.getKpiState(), enableResult, subscribeResult);
            case UNDO:
                // UNDO from stop depends only on the subscription: success gives init, and
                // anything else stays stop.
                if (DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(subscribeResult)) {
                    return buildResultDetailString(KpiStateEnum.INIT_SATE.getKpiState(), enableResult, subscribeResult);
                }
                return buildResultDetailString(KpiStateEnum.STOP_STATE.getKpiState(), enableResult, subscribeResult);
            default:
                return buildResultDetailString(KpiStateEnum.STOP_STATE.getKpiState(), enableResult, subscribeResult);
        }
    }

    /**
     * 拼接enableKpi和subscribeKpi的结果
     *
     * @param state            当前状态
     * @param enableResult    enableKpi操作的结果
     * @param subscribeResult subscribeKpi的结果
     * @return 拼接enableKpi和subscribeKpi的结果
     */
    protected String buildResultDetailString(String state, String enableResult, String subscribeResult) {
        // The format is state, then the enable tag and result, then the subscribe tag and result.
        // For example, "start", SUCCESS, SUCCESS gives
        // "start:enablekpi-SUCCESS:subscribeKpi-SUCCESS". A null result shows up as "null".
        return state + KpiConfigConstant.ENABLE_KPI + enableResult
                + KpiConfigConstant.SUBSCRIBE_KPI + subscribeResult;
    }
}
