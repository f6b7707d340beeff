/*
 * Deploys the resource-prediction KPI configuration for a global enable task's nodes during
 * network deployment. It picks the nodes whose detailed deploy state still marks this step as
 * undeployed for the task's action and wraps them as step entities with sequence number 1. It
 * sends them through KpiConfigHandle, then passes the results, in order, to the inherited
 * node-state, step-state and KPI model-status updates.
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
 * 下发network deployment时同步下发资源预测KPI 命令
 *
 */
@Service
public class KpiResourcePredictAtomicService extends AbstractKpiAtomicService {
    private static final Logger LOGGER = LoggerFactory.getLogger(KpiResourcePredictAtomicService.class);

    /**
     * Text that a node's detailed deploy state must contain for the node to fall within this step.
     */
    private static final String KPI_RESOURCE_PREDICT_FLAG = "KpiResourcePredict";
    private static final int KPI_RESOURCE_PREDICT_SEQUENCE_NUM = 1; // KpiResourcePredict编排的位置

    private static final String KPI_RESOURCE_PREDICT_INDICATOR = "resourcePredictionData";

    @Autowired
    KpiConfigHandle kpiConfigHandle;

    /**
     * A node is picked only if three conditions hold: its detailed deploy state contains the flag,
     * it also contains this class's simple name, the action and the undeployed value joined by
     * colons, and its id is not in lastFailedIds, so nodes that failed earlier are left out.
     */
    @Override
    public void deploy(GlobalEnableTask task, List<String> lastFailedIds) {

        LOGGER.info("Begin to deploy KpiResourcePredict");

        //过滤下发KpiResourcePredict要用到的节点范围
        List<NodeCfgStateEntity> needKpiResourcePredictNodeEntities = task.getNodeCfgStateEntities().stream().filter(
            nodeCfgStateEntity -> nodeCfgStateEntity.getDetailedDeployState().contains(KPI_RESOURCE_PREDICT_FLAG) &&
                nodeCfgStateEntity.getDetailedDeployState().contains(
                    getClass().getSimpleName() + ":" + task.getAction() + ":"
                        + DeployStepStateEnum.UNDEPLOYED.getValue()) &&
                !lastFailedIds.contains(nodeCfgStateEntity.getNodeId()))
            .collect(Collectors.toList());
        // With no matching nodes nothing is sent and no state is updated, so the method returns
        // after a warning.
        if (AnlyCollectionUtils.isEmpty(needKpiResourcePredictNodeEntities)) {
            LOGGER.warn(" when deploy KpiResourcePredict but need deploy kpiResourcePredictNodes is zero");
            return;
        }

        // 将待下发的node填充到NodeStepCfgStateEntity中
        List<NodeStepCfgStateEntity> nodeStepCfgStateEntities =
            initDeployNodeCfgEntites(needKpiResourcePredictNodeEntities, task.getAction().toString(),
                KPI_RESOURCE_PREDICT_SEQUENCE_NUM);

        // 调用KpiConfigHandle进行KPIResourcePredict下发
        List<ResResult> resResults = kpiConfigHandle.handleKpi(nodeStepCfgStateEntities, task.getAction(), task.getDomainType());

        // 根据resResults更新节点下发状态
        handleDeployNodeCfgEntites(needKpiResourcePredictNodeEntities, resResults, task.getAction().toString(),
            DeployStepStateEnum.RUNNING.getValue());

        // 更新NodeStepState
        handleDeployNodeStepCfgEntites(nodeStepCfgStateEntities, resResults, task);

        // 同步资源预测KPI模型状态
        try {
            // A failure here is logged and swallowed, so the node and step states already written
            // above stay as they are and the caller sees no exception.
            syncKpiCfgModelStatus(
                task.getAction().toString(), resResults, task.getNodes(), CapId.RESOURCE_PREDICT_KPI);
        } catch (AnlyServiceException e) {
            LOGGER.error("Sync kpi resource cfg model statue exception =", e);
        }
        LOGGER.info("End to deploy KpiResourcePredict");
    }

    /**
     * Writes the given node ids to the error log; no node or step state is changed here.
     */
    @Override
    public void setFailedStateWhenException(List<String> idList) {
        LOGGER.error("node Ids = {} fail to deploy kpi resource preditct", idList);
    }
}
