package com.syberel.ifit.config.statemachine;

import com.syberel.sqmipranservice.model.ResResult;

/**
 * kpi状态接口
 *
 */
public interface KpiState {
    /**
     * kpi do操作
     *
     * @param deviceId      网元id
     * @param kpiCfgType    kpi配置类型
     * @param action        具体操作类型
     * @param domainType 配置域
     * @return kpi下发操作结果
     */
    ResResult doKpi(String deviceId, String kpiCfgType, String action, String domainType);

    /**
     * kpi start操作
     *
     * @param deviceId      网元id
     * @param kpiCfgType    kpi配置类型
     * @param action        具体操作类型
     * @param domainType 配置域
     * @return kpi下发操作结果
     */
    ResResult startKpi(String deviceId, String kpiCfgType, String action, String domainType);

    /**
     * kpi stop操作
     *
     * @param deviceId      网元id
     * @param kpiCfgType    kpi配置类型
     * @param action        具体操作类型
     * @param domainType 配置域
     * @return kpi下发操作结果
     */
    ResResult stopKpi(String deviceId, String kpiCfgType, String action, String domainType);

    /**
     * kpi undo操作
     *
     * @param deviceId      网元id
     * @param kpiCfgType    kpi配置类型
     * @param action        具体操作类型
     * @param domainType 配置域
     * @return kpi下发操作结果
     */
    ResResult deleteKpi(String deviceId, String kpiCfgType, String action, String domainType);

    /**
     * 获取支持的action类型
     *
     * @return 支持的action类型
     */
    String supportAction();
}
