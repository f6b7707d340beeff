/*
 * Handles the IFIT subscription step. It filters the requested nodes by earlier results, then
 * calls the inherited deploySubscription with the IFIT feature. Disabling passes the nodes through
 * unchanged in both domain branches. When enabling in the "ip" domain, a node is kept only if it
 * supports IFIT and IFIT enabling either succeeded for it or it already exists; the rest are
 * marked UNDEPLOYED. When enabling in other domains, only IFIT-successful nodes are kept, and the
 * rest are marked FAILURE through processStep1FailedNodeConfig. In each enabling branch, the state
 * write reads the original request before setNeedCfgNodes replaces it.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;

/**
 * 订阅IFIT使能服务
 */
@Service
public class SubscribeIfitEnableAtomicService extends SubscriptionEnableAtomicService {
    private static final OssLog LOGGER = OssLogFactory.getLogger(SubscribeIfitEnableAtomicService.class);

    /**
     * 创建SubscribeIfitEnableAtomicService
     *
     * @param cfgCoreBeans cfgCoreBeans
     * @param ifitNodeIdCaculate ifitNodeIdCaculate
     */
    public SubscribeIfitEnableAtomicService(CfgCoreBeans cfgCoreBeans, IfitNodeIdCaculate ifitNodeIdCaculate) {
        super(cfgCoreBeans, ifitNodeIdCaculate);
    }

    @Override
    public String getStepCfgType() {
        return EnableCfgStepType.IFIT_SUBSCRIPTION.getValue();
    }

    @Override
    public void deploySubscription(GlobalEnableTask configTask, EnableTaskRunningStates reqNodes) {
        List<NodeStepCfgStateEntity> needReqNodeStates = reqNodes.getNeedCfgNodes();
        if (CollectionUtil.isEmpty(needReqNodeStates)) {
            LOGGER.info("deploySubscription DO/UNDO[{}]: needReqNodeStates are empty", configTask.isEnable());
            return;
        }

        // The comparison ignores case, and a null domain type counts as not "ip".
        boolean isIpran = "ip".equalsIgnoreCase(configTask.getDomainType());
        if (isIpran) {
            if (!configTask.isEnable()) {
                deploySubscription(configTask, reqNodes, DeviceFeatureHelper.EnumFeature.IFIT);
                return;
            }

            // 1、设置没有使能IFIT的设备不下发
            Map<Boolean, List<NodeStepCfgStateEntity>> nodeIfitFeatures = reqNodes.getNodeIfitFeatures(configTask);
            // With an empty feature map, the method returns without marking or deploying any node.
            if (MapUtils.isEmpty(nodeIfitFeatures)) {
                return;
            }

            // 支持IFIT且IFIT使能成功或已存在的节点
            List<NodeStepCfgStateEntity> subcriptionIfitNodes = nodeIfitFeatures.get(true).stream()
                    .filter(node -> configTask.getIfitSuccessNodeIds().contains(node.getNodeId())
            || configTask.getExistNodeIds().contains(node.getNodeId()))
                    .collect(Collectors.toList());

            // 没有支持ifit的节点，状态设置为未下发
            ArrayList<NodeStepCfgStateEntity> undeployNodes = new ArrayList<>(needReqNodeStates);
            // The copy keeps the request list intact while removeAll, which relies on entity
            // equality, leaves every requested node that was not selected. For example, with
            // requested n1, n2 and n3, IFIT support on {n1, n2} and success or existence only for
            // n1, this leaves n2 and n3.
            undeployNodes.removeAll(subcriptionIfitNodes);
            List<String> unSubcriptionIfitNodeIds = undeployNodes.stream().map(NodeStepCfgStateEntity::getNodeId).collect(Collectors.toList());
            // In this branch, skipped nodes are recorded as UNDEPLOYED, not as FAILURE.
            nodeStepCfgStateDao.updateConfigStateByIds(unSubcriptionIfitNodeIds,
                    getStepCfgType(), DeployStepStateEnum.UNDEPLOYED.getValue(), DeployStepStateEnum.UNDEPLOYED.getValue(),
                    System.currentTimeMillis());

            // The narrowed list must be set before the inherited call, which deploys only these
            // nodes.
            reqNodes.setNeedCfgNodes(subcriptionIfitNodes);
            deploySubscription(configTask, reqNodes, DeviceFeatureHelper.EnumFeature.IFIT);
            return;
        }

        // In non-"ip" domains, disabling also deploys every requested node without filtering.
        if (!configTask.isEnable()) {
            deploySubscription(configTask, reqNodes, DeviceFeatureHelper.EnumFeature.IFIT);
            return;
        }

        // 否则只下发IFIT使能成功的节点
        List<NodeStepCfgStateEntity> subcriptionIfitNodes = reqNodes.getNeedCfgNodes().stream().filter(node -> configTask.getIfitSuccessNodeIds().contains(node.getNodeId())).collect(Collectors.toList());
        // IFIT使能失败的节点，状态设置为失败
        processStep1FailedNodeConfig(reqNodes, subcriptionIfitNodes);
        // This runs after processStep1FailedNodeConfig because that method reads the original
        // request list to find the failures.
        reqNodes.setNeedCfgNodes(subcriptionIfitNodes);
        deploySubscription(configTask, reqNodes, DeviceFeatureHelper.EnumFeature.IFIT);
    }

    /**
     * processStep1FailedNodeConfig
     * @param reqNodes  reqNodes
     * @param subcriptionIfitNodes subcriptionIfitNodes
     */
    private void processStep1FailedNodeConfig(EnableTaskRunningStates reqNodes,
        List<NodeStepCfgStateEntity> subcriptionIfitNodes) {
        // The failed ids are the requested ids minus the successful ids. For example, requested
        // [n1, n2, n3] with successes [n2] gives [n1, n3]. Each list is logged at warn level.
        List<String> idList = new ArrayList<>();
        List<NodeStepCfgStateEntity> needCfgNodes = reqNodes.getNeedCfgNodes();
        for (NodeStepCfgStateEntity nodeStepCfgStateEntity : needCfgNodes) {
            idList.add(nodeStepCfgStateEntity.getNodeId());
        }
        LOGGER.warn("step1 config all id is {}", idList);
        List<String> sucessIdList = new ArrayList<>();
        for (NodeStepCfgStateEntity nodeStepCfgStateEntity : subcriptionIfitNodes) {
            sucessIdList.add(nodeStepCfgStateEntity.getNodeId());
        }
        LOGGER.warn("step1 config sucess id is {}", sucessIdList);
        List<String> failedList = new ArrayList<>();
        for (String id : idList) {
            if (!sucessIdList.contains(id)) {
                failedList.add(id);
            }
        }
        LOGGER.warn("step1 config failed id is {}", failedList);
        // The DAO is called only when there is at least one failed node, and those nodes get
        // FAILURE in both state columns.
        if (!failedList.isEmpty()){
            nodeStepCfgStateDao.updateConfigStateByIds(failedList, EnableCfgStepType.IFIT_SUBSCRIPTION.getValue(),
                    DeployStepStateEnum.FAILURE.getValue(), DeployStepStateEnum.FAILURE.getValue(), System.currentTimeMillis());
        }
    }
}
