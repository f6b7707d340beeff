package com.syberel.ifit.proxy;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.syberel.ifit.config.pool.model.KPISwitchList;
import com.syberel.ifit.config.pool.model.ResultInfo;
import com.syberel.sqmipranservice.model.KpiSubscriptionInput;
import com.syberel.sqmipranservice.model.ResResult;

import java.util.List;

/**
 * KPI subscription and enable calls. sendKpisubscribe and enableKpi may throw
 * AnlyServiceException. waitSubscribeResult declares no checked exception and reports problems
 * through its returned results.
 */
public interface KpiConfigProxy {
    /**
     * 下发Kpi订阅
     *
     * @param resTypeId    资源id
     * @param subscription 订阅input
     * @return 任务id
     * @throws AnlyServiceException 远程访问异常
     */
    String sendKpisubscribe(String resTypeId, KpiSubscriptionInput subscription) throws AnlyServiceException;

    /**
     * 等待Kpi订阅的结果
     * 转换到通用结果中
     *
     * @param resTypeId 资源id
     * @param taskId    任务id
     * @return 订阅结果
     */
    List<ResResult> waitSubscribeResult(List<String> resTypeId, String taskId);

    /**
     * Kpi使能接口
     *
     * @param domainType 平台类型
     * @param nativeId   资源标识
     * @param enable     使能
     * @return 使能结果
     * @throws AnlyServiceException 远程访问异常
     */
    ResultInfo enableKpi(String domainType, String nativeId, KPISwitchList enable) throws AnlyServiceException;
}
