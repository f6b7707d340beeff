/*
 * Keeps node capability configs and deployment state in line with a global enable task. The three
 * save methods share one pattern. On enable they add the IFIT, VPN IFIT or learning IFIT config to
 * the node if it is absent and mark it enabled; the first two also store a computed IFIT node id.
 * On disable they delete that config if present, and AnlyServiceException is logged and swallowed.
 * changeStautsWithoutDeploy strips from the task the nodes already deployed successfully under the
 * opposite config type, and returns a trimmed copy.
 */
package com.syberel.ifit.config.pool;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.CapId;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Config;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.NodeCfgIfit;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.NodeCfgLearningIfit;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.NodeCfgVpnIfit;
import com.syberel.ifit.config.dao.NodeCfgStateDao;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.task.GlobalEnableTask;
import com.syberel.ifit.config.util.IfitNodeIdCaculate;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.config.vo.NodeCfgStateEntityUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class DeviceShareUtil {
    private static final OssLog LOGGER = OssLogFactory.getLogger(DeviceShareUtil.class);

    private static final String IFIT = "IFIT";

    private static final String SRV6 = "SRV6";

    private static final String LEARNING = "LEARNING";

    public void saveNodeCfgIfitInfo(GlobalEnableTask task, Node node, IfitNodeIdCaculate ifitNodeIdCaculate) {
        try {
            if (task.isEnable()) {
                Config config = node.addConfigIfAbsent(CapId.IFIT);
                // The instanceof check means a config of another class under this capability id is
                // left unchanged.
                if (config instanceof NodeCfgIfit) {
                    NodeCfgIfit nodeCfgIfit = (NodeCfgIfit) config;
                    // Inside this branch task.isEnable() is true, so setEnabled always receives
                    // true.
                    nodeCfgIfit.setEnabled(task.isEnable());
                    // The IFIT node id is computed from the node id by the calculator passed in
                    // and stored as a string.
                    nodeCfgIfit.setIfitNodeId(String.valueOf(ifitNodeIdCaculate.getIfitNodeId(node.getId())));
                }
            } else {
                Config nodeCfgIfit = node.getConfig(CapId.IFIT);
                if (nodeCfgIfit != null) {
                    node.delConfig(nodeCfgIfit);
                }
            }
        } catch (AnlyServiceException e) {
            LOGGER.error("exception when syncSdkStateFromEntity", e);
        }

    }

    public void saveNodeCfgIfitVpnInfo(GlobalEnableTask task, Node node, IfitNodeIdCaculate ifitNodeIdCaculate) {
        try {
            if (task.isEnable()) {
                Config config = node.addConfigIfAbsent(CapId.VPNIFIT);
                if (config instanceof NodeCfgVpnIfit) {
                    NodeCfgVpnIfit nodeCfgVpnIfit = (NodeCfgVpnIfit) config;
                    nodeCfgVpnIfit.setEnabled(task.isEnable());
                    nodeCfgVpnIfit.setIfitNodeId(String.valueOf(ifitNodeIdCaculate.getIfitNodeId(node.getId())));
                }
            } else {
                Config nodeCfgVpnIfit = node.getConfig(CapId.VPNIFIT);
                if (nodeCfgVpnIfit != null) {
                    node.delConfig(nodeCfgVpnIfit);
                }
            }

        } catch (AnlyServiceException e) {
            LOGGER.error("exception when syncSdkStateFromEntity", e);
        }

    }

    /**
     * Unlike the other two methods, the learning config carries no IFIT node id, so no calculator
     * is taken.
     */
    public void saveNodeCfgLearningIfitInfo(GlobalEnableTask task, Node node) {
        try {
            if (task.isEnable()) {
                Config config = node.addConfigIfAbsent(CapId.LEARNIFIT);
                if (config instanceof NodeCfgLearningIfit) {
                    NodeCfgLearningIfit nodeCfgVpnIfit = (NodeCfgLearningIfit) config;
                    nodeCfgVpnIfit.setEnabled(task.isEnable());
                }
            } else {
                Config nodeCfgLearningIfit = node.getConfig(CapId.LEARNIFIT);
                if (nodeCfgLearningIfit != null) {
                    node.delConfig(nodeCfgLearningIfit);
                }
            }

        } catch (AnlyServiceException e) {
            LOGGER.error("exception when syncSdkStateFromEntity", e);
        }

    }

    /**
     * Returns the task itself when nothing applies; otherwise it returns a copy holding only the
     * nodes and state entities not yet deployed under the opposite type, and the original task
     * also gets existNodeIds set. Example: an SRV6 task over nodes A, B and C, where IFIT states
     * exist for A (succeeded) and B (failed), returns a copy with B and C, and on enable A's state
     * is rewritten as RUNNING.
     */
    public GlobalEnableTask changeStautsWithoutDeploy(GlobalEnableTask task, NodeCfgStateDao nodeCfgStateDao) {
        String taskCfgType = task.getTaskCfgType();
        // 非三种类型都不进行判断的
        if (!SRV6.equals(task.getTaskCfgType()) && !taskCfgType.contains(IFIT) && !taskCfgType.contains(LEARNING)) {
            return task;
        }
        List<String> allIds = task.getEntityIdList();
        List<NodeCfgStateEntity> oppsiteExistEntities = nodeCfgStateDao.findByNodeIdsAndCfgType(allIds,
            getOppsiteCfgType(taskCfgType));

        // 去掉那些不是部署成功的 子任务
        oppsiteExistEntities = oppsiteExistEntities.stream()
            .filter(node -> DeployStepStateEnum.isSucc(node.getDeployState()))
            .collect(Collectors.toList());

        // If no node succeeded under the opposite type, the task is deployed over all its nodes as
        // given.
        if (CollectionUtil.isEmpty(oppsiteExistEntities)) {
            return task;
        } else {
            // 相反类型已经初始化过了，不把节点包含进来，本次不部署
            List<String> existIds = oppsiteExistEntities.stream().map(e -> e.getNodeId()).collect(Collectors.toList());
            List<Node> allNodes = task.getNodes();
            List<Node> existNodes = allNodes.stream()
                .filter(e -> existIds.contains(e.getId()))
                .collect(Collectors.toList());

            // 记录已经存在的节点
            task.setExistNodeIds(existNodes.stream().map(existNode -> existNode.getId()).collect(Collectors.toList()));

            // 启用的时候直接更新已存在节点的配置状态
            if (task.isEnable()) {
                List<NodeCfgStateEntity> existEntities = NodeCfgStateEntityUtil.buildByIds(existNodes,
                    DeployTaskStateEnum.RUNNING,
                    task.getSolution(),
                    task.getDomainType(),
                    task.getTaskCfgType());
                nodeCfgStateDao.updateConfigState(existEntities);
            } else {
                // 去使能的时候不用做操作
                LOGGER.warn("no need to undo existNodeIds: {}", existIds.toString());
            }

            // The copy, not the original, receives the filtered node list, the entity id list and
            // the state entities; the ids are taken from the filtered nodes.
            GlobalEnableTask ifitTask = task.copyTask(task);
            List<Node> newNodes = allNodes.stream()
                .filter(e -> !existIds.contains(e.getId()))
                .collect(Collectors.toList());
            List<NodeCfgStateEntity> newEntities = task.getNodeCfgStateEntities()
                .stream()
                .filter(en -> !existIds.contains(en.getNodeId()))
                .collect(Collectors.toList());

            ifitTask.setNodes(newNodes);
            ifitTask.setEntityIdList(newNodes.stream().map(e -> e.getId()).collect(Collectors.toList()));
            ifitTask.setNodeCfgStateEntities(newEntities);
            return ifitTask;
        }
    }

    /**
     * SRV6 maps to IFIT, and every other type, including LEARNING or any IFIT variant, maps to
     * SRV6.
     */
    private static String getOppsiteCfgType(String cfgType) {
        if (SRV6.equals(cfgType)) {
            return IFIT;
        }
        return SRV6;
    }

}
