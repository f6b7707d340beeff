/*
 * Handles the ESQM subscription step. It names its step-config type and narrows the requested
 * nodes before handing them to the inherited three-argument deploySubscription with the ESQM
 * feature. When enabling, nodes whose ESQM enabling did not succeed in this task are marked
 * undeployed in the node step state store and dropped from the request. When disabling, all
 * requested nodes pass through unchanged. The state update and the list replacement must both
 * happen before the inherited call, which reads the narrowed request.
 */
package com.syberel.ifit.config.pool;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.syberel.ifit.config.persistence.model.EnableCfgStepType;
import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.ifit.config.task.GlobalEnableTask;
import com.syberel.ifit.config.util.DeviceFeatureHelper;
import com.syberel.ifit.config.util.IfitNodeIdCaculate;
import com.syberel.ifit.config.vo.DeployStepStateEnum;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * 订阅ESQM使能服务
 */
@Service
public class SubscribeEsqmEnableAtomicService extends SubscriptionEnableAtomicService {

    private static final OssLog LOGGER = OssLogFactory.getLogger(SubscribeEsqmEnableAtomicService.class);

    /**
     * 创建SubscribeEsqmEnableAtomicService
     */
    public SubscribeEsqmEnableAtomicService(CfgCoreBeans cfgCoreBeans, IfitNodeIdCaculate ifitNodeIdCaculate) {
        super(cfgCoreBeans, ifitNodeIdCaculate);
    }

    @Override
    public String getStepCfgType() {
        // This value keys the node state rows that nodeStepCfgStateDao updates below.
        return EnableCfgStepType.ESQM_SUBSCRIPTION.getValue();
    }

    @Override
    public void deploySubscription(GlobalEnableTask configTask, EnableTaskRunningStates reqNodes) {
        List<NodeStepCfgStateEntity> needReqNodeStates = reqNodes.getNeedCfgNodes();
        // With no requested nodes, nothing is written and no subscription is sent.
        if (CollectionUtil.isEmpty(needReqNodeStates)) {
            LOGGER.info("deploySubscription DO/UNDO[{}]: needReqNodeStates are empty", configTask.isEnable());
            return;
        }

        // 1、如果是使能流程，设置ESQM未使能成功的设备不下发
        // 2、如果是去使能流程，直接下发
        if (configTask.isEnable()) {
            // For example, with requested n1, n2 and n3 and ESQM successes {n2}, this gives [n1,
            // n3].
            List<String> unSubcriptionEsqmNodeIds = needReqNodeStates.stream()
                    .map(NodeStepCfgStateEntity::getNodeId)
                    .filter(nodeId -> !configTask.getEsqmSuccessNodeIds().contains(nodeId))
                    .collect(Collectors.toList());

            // Both state columns are set to UNDEPLOYED, with the current time as the timestamp.
            nodeStepCfgStateDao.updateConfigStateByIds(unSubcriptionEsqmNodeIds,
                    getStepCfgType(), DeployStepStateEnum.UNDEPLOYED.getValue(),
                    DeployStepStateEnum.UNDEPLOYED.getValue(), System.currentTimeMillis());
            List<NodeStepCfgStateEntity> subcriptionEsqmNodes = needReqNodeStates.stream().filter(node -> configTask.getEsqmSuccessNodeIds().contains(node.getNodeId())).collect(Collectors.toList());
            // The request's node list is replaced in place, so the inherited call and any later
            // reader of reqNodes see only ESQM-successful nodes.
            reqNodes.setNeedCfgNodes(subcriptionEsqmNodes);
        }
        deploySubscription(configTask, reqNodes, DeviceFeatureHelper.EnumFeature.ESQM);
    }
}
