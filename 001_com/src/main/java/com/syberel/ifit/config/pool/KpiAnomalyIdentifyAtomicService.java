/*
 * Sends the KPI anomaly identification setting of a global enable task to the nodes that still
 * need it, then records node and step states and syncs the KPI config model. deploy picks the
 * nodes whose detailed deploy state lists this step as undeployed for the task's action, skipping
 * nodes that failed last time. It builds step entities, calls kpiConfigHandle, and passes the
 * results to the inherited handlers. When a whole deploy fails, setFailedStateWhenException only
 * logs the node IDs.
 */
package com.syberel.ifit.config.pool;

import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.CapId;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.ifit.config.statemachine.impl.KpiConfigHandle;
import com.syberel.ifit.config.task.GlobalEnableTask;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.sqmipranservice.model.ResResult;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * kpi 异常识别原子
 *
 */
@Service
public class KpiAnomalyIdentifyAtomicService extends AbstractKpiAtomicService {
    /**
     * KPI异常识别开关标识
     */
    private static final String KPI_ANOMALY_FLAG = "KpiAnomalyIdentify";

    /**
     * Sequence number given to initDeployNodeCfgEntites for this step's node step entities.
     */
    private static final int KPI_ANOMALY_SEQUENCE_NUM = 0;

    private static final String KPI_ANOMALY_INDICATOR = "anomalyIdentifyData";

    private static final Logger LOGGER = LoggerFactory.getLogger(KpiAnomalyIdentifyAtomicService.class);


    /**
     * Field-injected handler that sends the KPI configuration and returns a result for each node
     * step.
     */
    @Autowired
    KpiConfigHandle kpiConfigHandle;


    /**
     * 下发KPI异常识别配置
     * @param task 任务
     * @param lastFailedIds 上次下发失败的节点ID，需排除
     */
    @Override
    public void deploy(GlobalEnableTask task, List<String> lastFailedIds) {
        // A node is chosen only if its state contains the flag, contains "<simple class
        // name>:<action>:<undeployed value>", and its ID is not in lastFailedIds, which therefore
        // must not be null.
        LOGGER.info("Begin to deploy KpiAnomaly");
        // 筛选需要下发kpiAnomaly的节点
        List<NodeCfgStateEntity> needKpiAnomalyNodeEntities = task.getNodeCfgStateEntities()
                .stream()
                .filter(nodeCfgStateEntity ->
                        nodeCfgStateEntity.getDetailedDeployState().contains(KPI_ANOMALY_FLAG)
                                && nodeCfgStateEntity.getDetailedDeployState().contains(this.getClass().getSimpleName()
                                + ":" + task.getAction() + ":" + DeployStepStateEnum.UNDEPLOYED.getValue())
                                && !lastFailedIds.contains(nodeCfgStateEntity.getNodeId())).collect(Collectors.toList());
        // Returns before any KPI call or state change when no node matches.
        if (AnlyCollectionUtils.isEmpty(needKpiAnomalyNodeEntities)) {
            LOGGER.warn(" when deploy kpiAnomalyIdentify but need deploy kpiAnomalyNodes is zero");
            return;
        }
        // 转换为节点步骤实体
        List<NodeStepCfgStateEntity> nodeStepCfgStateEntities =
                initDeployNodeCfgEntites(needKpiAnomalyNodeEntities, task.getAction().toString(), KPI_ANOMALY_SEQUENCE_NUM);
        // 下发KPI配置
        List<ResResult> resResults = kpiConfigHandle.handleKpi(nodeStepCfgStateEntities, task.getAction(), task.getDomainType());
        // 处理节点状态
        handleDeployNodeCfgEntites(needKpiAnomalyNodeEntities, resResults, task.getAction().toString(), DeployStepStateEnum.RUNNING.getValue());
        // 处理节点步骤
        handleDeployNodeStepCfgEntites(nodeStepCfgStateEntities, resResults, task);
        // The node and step states above are already handled, so a sync failure here is only
        // logged and does not change them.
        try {
            syncKpiCfgModelStatus(task.getAction().toString(), resResults, task.getNodes(), CapId.ANOMALY_IDENTIFY_KPI);
        } catch (AnlyServiceException e) {
            LOGGER.error("Sync kpi anomaly cfg model statue exception =", e);
        }
        LOGGER.info("End to deploy KpiAnomaly");
    }


    /**
     * 异常数据设置失败状态
     * @param idList 失败的列表
     */
    @Override
    public void setFailedStateWhenException(List<String> idList) {
        // 这里不更新步骤状态，仅记录日志
        LOGGER.error("node Ids = {} fail to deploy kpi anomaly", idList);
    }
}
