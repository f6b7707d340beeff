/*
 * Collects string constants for KPI configuration: feature names, the atomic service names for
 * anomaly identification and resource prediction, and the prefix, separator and status pieces that
 * are concatenated into detailed deploy state strings.
 */
package com.syberel.ifit.util;

/**
 * Kpi 指标配置文件常量类
 *
 */
public final class KpiConfigConstant {
    public static final String RESOURCE_PREDICT = "resourcePredict";

    public static final String ANOMALY_IDENTIFY = "anomalyIdentify";

    public static final String KPI_TYPE = "kpiEnableType";

    /**
     * Equals KPI_ANOMALY_AND_PREDICT_PREFIX followed by KPI_ANOMALY_STATE, which marks the
     * combined anomaly-and-predict state.
     */
    public static final String KPI_ANOMALY_AND_PREDICT_STATES = "[KpiAnomalyIdentify-KpiResourcePredict]_KpiAnomalyIdentifyAtomicService";

    /**
     * KPI资源预测状态
     */
    public static final String KPI_PREDICT_STATE = "KpiResourcePredictAtomicService";

    /**
     * KPI异常辨识状态
     */
    public static final String KPI_ANOMALY_STATE = "KpiAnomalyIdentifyAtomicService";

    /**
     * KPI资源预测状态
     */
    public static final String KPI_RESOURCE_PREDICT = "KpiResourcePredict_" + KpiConfigConstant.KPI_PREDICT_STATE;

    /**
     * KPI异常辨识状态
     */
    public static final String KPI_ANOMALY_IDENTIFY = "KpiAnomalyIdentify_" + KpiConfigConstant.KPI_ANOMALY_STATE;

    /**
     * KPI 冒号分割字符串
     */
    public static final String KPI_DETAILED_DEPLOY_STATE_SPLIT = ":";

    /**
     * KPI 逗号分割字符串
     */
    public static final String COMMA = ",";
    /**
     * KPI详细部署状态中异常辨识状态
     */
    public static final String KPI_ANOMALY_IDENTIFY_PREFIX = "KpiAnomalyIdentify_";

    /**
     * KPI详细部署状态中资源预测状态
     */
    public static final String KPI_RESOURCE_PREDICT_PREFIX = "KpiResourcePredict_";

    /**
     * KPI详细部署状态中异常辨识状态与预测状态合并字符串
     */
    public static final String KPI_ANOMALY_AND_PREDICT_PREFIX = "[KpiAnomalyIdentify-KpiResourcePredict]_";

    /**
     * DO:FAILURE
     */
    public static final String DO_FAILUER = ":DO:FAILURE";

    /**
     * DO:UNDEPLOYED
     */
    public static final String DO_UNDEPLOYED = ":DO:UNDEPLOYED";

    /**
     * START:FAILURE
     */
    public static final String START_FAILUER = ":START:FAILURE";

    /**
     * KpiAnomalyIdentifyAtomicService:DO:UNDEPLOYED
     */
    public static final String ANOMALY_DO_UNDEPLOYED = KpiConfigConstant.KPI_ANOMALY_STATE + DO_UNDEPLOYED;

    /**
     * Evaluates to KpiResourcePredictAtomicService:DO:UNDEPLOYED. Each suffix already starts with
     * the ":" separator, so plain concatenation yields the service:phase:status form.
     */
    public static final String PREDICT_DO_UNDEPLOYEDR = KpiConfigConstant.KPI_PREDICT_STATE + DO_UNDEPLOYED;

    /**
     * 状态拼接
     */
    public static final String UNDEPLOYED = "UNDEPLOYED";

    public static final String KPI_CFG_TYPE = "KPI";


    private KpiConfigConstant (){}
}
