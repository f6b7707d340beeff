/*
 * Keeps per-node deployment state for a configuration step in NodeStepCfgStateDao rows keyed by
 * node id and step type. initNewReq must come first: it inserts UNDEPLOYED rows for unseen ids,
 * skips ids that already failed, and keeps the rows CfgFilterUtil reports as needing work for the
 * task's direction. It then marks those rows running and returns them in an
 * EnableTaskRunningStates. updateSuccStepState records success for that direction, and
 * setStepFailedStateWhenException converts states after an error.
 */
package com.syberel.ifit.config.pool;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.nce.analyzer.util.AnlyObjectUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.syberel.ifit.config.dao.NodeStepCfgStateDao;
import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.ifit.config.task.GlobalEnableTask;
import com.syberel.ifit.config.vo.DeployStepStateEnum;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

public class EnableKpiStepHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(EnableKpiStepHandler.class);
    /**
     * Stored as the native id for a node that has none.
     */
    private static final String NO_SUPPORT = "NO SUPPORT";


    @Autowired
    private NodeStepCfgStateDao nodeStepCfgStateDao;

    /**
     * Creates rows only for ids that have none for this step type, so running a task again adds
     * nothing twice. Example: allIds [A,B] with A stored saves one new row for B with sequence
     * number 0.
     */
    private void initRecordsIfNew(GlobalEnableTask task, List<String> allIds, String stepCfgType) {
        final List<NodeStepCfgStateEntity> existEntities = nodeStepCfgStateDao.findByNodeIdsAndType(allIds, stepCfgType);
        final List<String> existIds = existEntities.stream().map(NodeStepCfgStateEntity::getNodeId).collect(Collectors.toList());
        final List<String> newIds = new LinkedList<>(allIds);
        newIds.removeAll(existIds);
        final List<NodeStepCfgStateEntity> newEntities = buildInitialEntities(newIds, task.getNodes(), stepCfgType, 0);
        nodeStepCfgStateDao.saveConfig(newEntities);
    }

    /**
     * The returned holder starts with an empty failed-id list; failedIds only removes nodes from
     * this step's work.
     */
    public EnableTaskRunningStates initNewReq(GlobalEnableTask task, List<String> failedIds, String stepCfgType) {
        // 1. check records exists
        initRecordsIfNew(task, task.getEntityIdList(), stepCfgType);

        // 2. filter out needed cfg nodes
        final List<String> neededIds = new LinkedList<>(task.getEntityIdList());
        // Example: ids [A,B,C] and failedIds [C] leave [A,B] to load and filter.
        neededIds.removeAll(failedIds);
        final List<NodeStepCfgStateEntity> cfgStateEntities = nodeStepCfgStateDao.findByNodeIdsAndType(neededIds, stepCfgType);
        final List<NodeStepCfgStateEntity> neededCfgStateEntities = CfgFilterUtil.filterNeededCfgNodes(cfgStateEntities, task.isEnable());

        // 3. update needed nodes state to running
        final String state = DeployStepStateEnum.getRunningState(task.isEnable()).getValue();
        final String stateMsg = DeployStepStateEnum.getRunningState(task.isEnable()).getValue();
        final List<String> needCfgIds = neededCfgStateEntities.stream().map(needCfgId -> needCfgId.getNodeId()).collect(Collectors.toList());
        // The kept rows are set to the running state before return, which is the state
        // setStepFailedStateWhenException later converts.
        nodeStepCfgStateDao.updateConfigStateByIds(needCfgIds, stepCfgType, state, stateMsg, System.currentTimeMillis());


        // An empty result is only warned about, and an empty holder is still returned.
        if (CollectionUtil.isEmpty(neededCfgStateEntities)) {
            LOGGER.warn("cfg step: {} DO/UNDO[{}]: needReqNodeStates are empty", stepCfgType, task.isEnable());
        }
        return new EnableTaskRunningStates(neededCfgStateEntities, new LinkedList<>());
    }


    /**
     * Each id must have a matching Node among the task's nodes; otherwise Optional.get throws
     * NoSuchElementException and no list is returned. The native id falls back to NO_SUPPORT when
     * it is null.
     */
    private List<NodeStepCfgStateEntity> buildInitialEntities(List<String> ids, List<Node> nodes, String stepCfgType, int seqNum) {
        List<NodeStepCfgStateEntity> entities = new ArrayList<>(ids.size());
        ids.forEach(myId -> {
            final Optional<Node> optNode = nodes.stream().filter(node -> AnlyObjectUtils.equals(node.getId(), myId)).findAny();
            entities.add(NodeStepCfgStateEntity.builder()
                    .nodeId(myId)
                    .stepCfgType(stepCfgType)
                    .deployState(DeployStepStateEnum.UNDEPLOYED.getValue())
                    .deployStateMsg(DeployStepStateEnum.UNDEPLOYED.getValue())
                    .sequenceNum(seqNum)
                    .updateTime(System.currentTimeMillis())
                    .nodeNativeId(optNode.get().getNativeId() == null ? NO_SUPPORT : optNode.get().getNativeId())
                    .nodeRssUuid(optNode.get().getRssUuid())
                    .build());
        });
        return entities;
    }

    /**
     * Reloads the rows, maps each deploy state through convertRunningToFailedState and saves the
     * entities back, so rows in different states convert independently.
     */
    public void setStepFailedStateWhenException(List<String> idList, String stepType) {
        List<NodeStepCfgStateEntity> entities = nodeStepCfgStateDao.findByNodeIdsAndType(idList, stepType);
        for (NodeStepCfgStateEntity entity : entities) {
            entity.setDeployState(DeployStepStateEnum.convertRunningToFailedState(entity.getDeployState()));
            entity.setDeployStateMsg(DeployStepStateEnum.convertRunningToFailedState(entity.getDeployState()));
        }
        nodeStepCfgStateDao.updateConfigState(entities);
    }

    /**
     * Has no empty check, so an empty list still reaches the DAO as an id update.
     */
    public void updateSuccStepState(List<NodeStepCfgStateEntity> succEntities, boolean enable, String stepCfgType) {
        final List<String> nodeIds = succEntities.stream().map(NodeStepCfgStateEntity::getNodeId).collect(Collectors.toList());
        final String succState = DeployStepStateEnum.getStepSuccState(enable).getValue();
        final String succStateMsg = DeployStepStateEnum.getStepSuccState(enable).getValue();
        nodeStepCfgStateDao.updateConfigStateByIds(nodeIds, stepCfgType, succState, succStateMsg, System.currentTimeMillis());
    }
}
