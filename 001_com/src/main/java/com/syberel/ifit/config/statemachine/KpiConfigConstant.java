package com.syberel.ifit.config.statemachine;

import java.util.Collections;
import java.util.List;

/**
 * kpi常量配置类
 */
public final class KpiConfigConstant {
    /**
     * 异常检测资源类型
     */
    public static final String KPI_ANOMALY_TYPE_ID = "60000";
    /**
     * 资源预测资源类型
     */
    public static final String KPI_RESOURCE_TYPE_ID = "60001";

    /**
     * 异常检测指标
     */
    public static final List<String> KPI_ANOMALY_INDICATOR = Collections.singletonList("anomalyIdentifyData");

    /**
     * 资源预测指标
     */
    public static final List<String> KPI_RESOURCE_INDICATOR = Collections.singletonList("resourcePredictionData");

    /**
     * ip域操作
     */
    public static final String IP_DOMAIN_TYPE = "ip";

    /**
     * enable kpi拼接之后的String
     */
    public static final String ENABLE_KPI = ":enablekpi-";

    /**
     * subscribeKpi拼接之后的String
     */
    public static final String SUBSCRIBE_KPI = ":subscribeKpi-";

    /**
     * operation拼接之后的String
     */
    public static final String OPERATION_MESSAGE = ":operationMessage-";
    /**
     * 空格
     */
    public static final String SPACE = " ";

    /**
     * 私有化构造函数
     */
    private KpiConfigConstant() {
    }
}
