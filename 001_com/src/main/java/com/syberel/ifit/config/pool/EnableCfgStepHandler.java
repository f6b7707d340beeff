/*
 * Tracks how far each node has got through one configuration step. The state is kept in
 * NodeStepCfgStateDao rows keyed by node id and step type. A request starts with initNewReq: it
 * creates UNDEPLOYED rows for node ids not yet stored, drops ids that already failed, and keeps
 * only the rows CfgFilterUtil says still need work for the enable or disable direction. It then
 * marks those rows running and returns them in an EnableTaskRunningStates. Callers report outcomes
 * with updateSuccStepState, updateSuccStepStateByIds or handleFailedResult, and
 * setStepFailedStateWhenException converts states after an error.
 */
package com.syberel.ifit.config.pool;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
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
import org.springframework.stereotype.Service;

/**
 * The only instance field is the injected DAO, so calls on this Spring bean share no per-request
 * state.
 */
@Service
public class EnableCfgStepHandler {

    /**
     * Stored as the node native id when the task's Node has none, so buildInitialEntities never
     * writes a null native id.
     */
    private static final String NO_SUPPORT = "NO SUPPORT";
    private static final Logger LOGGER = LoggerFactory.getLogger(EnableCfgStepHandler.class);

    @Autowired
    private NodeStepCfgStateDao nodeStepCfgStateDao;


    /**
     * Logs the ids of the nodes that failed at the given stage, and logs nothing when the list is
     * empty.
     */
    private void logFailedNodes(String stage, List<NodeStepCfgStateEntity> nodes) {
        if (!AnlyCollectionUtils.isEmpty(nodes)) {
            final List<String> failedNodeIds = nodes.stream().map(e -> e.getNodeId()).collect(Collectors.toList());
            LOGGER.error("stage {} : failed node id list: {}", stage, failedNodeIds);
        }
    }

    /**
     * Removes the failed entries from the caller's working list in place, so later steps of the
     * same request skip them; the list must be mutable and removal relies on entity equality.
     * Example: working list [A,B,C] with failed [B] becomes [A,C], and B gets the failure state
     * for the task's direction. Returns early when failedNodes is empty.
     */
    public void handleFailedResult(List<NodeStepCfgStateEntity> failedNodes, List<NodeStepCfgStateEntity> allNeedReqNodeStates, GlobalEnableTask task, String stepCfgType) {
        if (AnlyCollectionUtils.isEmpty(failedNodes))
            return;
        allNeedReqNodeStates.removeAll(failedNodes);
        logFailedNodes(stepCfgType, failedNodes);
        updateFailStepState(failedNodes, task.isEnable(), stepCfgType);
    }

    /**
     * Inserts rows only for ids that have no row for this step type yet, so running a task again
     * does not duplicate rows. Example: allIds [A,B,C] with stored [A] gives newIds [B,C], each
     * created with sequence number 0.
     */
    private void initRecordsIfNew(GlobalEnableTask task, List<String> allIds, String stepCfgType) {
        final List<NodeStepCfgStateEntity> existEntities = nodeStepCfgStateDao.findByNodeIdsAndType(allIds, stepCfgType);
        List<String> existIds = existEntities.stream().map(NodeStepCfgStateEntity::getNodeId).collect(Collectors.toList());
        // Copies the list so that removeAll leaves the caller's id list unchanged.
        final List<String> newIds = new LinkedList<>(allIds);
        newIds.removeAll(existIds);
        final List<NodeStepCfgStateEntity> newEntities = buildInitialEntities(newIds, task.getNodes(), stepCfgType, 0);
        nodeStepCfgStateDao.saveConfig(newEntities);
    }

    /**
     * Must run before any success or failure update for a request, because it creates the rows
     * those updates target. The returned holder's failed-id list starts empty; failedIds here only
     * excludes nodes from this step.
     */
    public EnableTaskRunningStates initNewReq(GlobalEnableTask task, List<String> failedIds, String stepCfgType) {
        // 1. check records exists
        initRecordsIfNew(task, task.getEntityIdList(), stepCfgType);

        // 2. filter out needed cfg nodes
        List<String> neededIds = new LinkedList<>(task.getEntityIdList());
        // Example: entity ids [A,B,C] with failedIds [B] leaves [A,C] to load.
        neededIds.removeAll(failedIds);
        final List<NodeStepCfgStateEntity> cfgStateEntities = nodeStepCfgStateDao.findByNodeIdsAndType(neededIds, stepCfgType);
        // Keeps only the rows whose stored state still needs work in this direction, as judged by
        // CfgFilterUtil.
        final List<NodeStepCfgStateEntity> neededCfgStateEntities = CfgFilterUtil.filterNeededCfgNodes(cfgStateEntities,
                task.isEnable());

        // 3. update needed nodes state to running
        final String state = DeployStepStateEnum.getRunningState(task.isEnable()).getValue();
        final String stateMsg = DeployStepStateEnum.getRunningState(task.isEnable()).getValue();
        final List<String> needCfgIds = neededCfgStateEntities.stream().map(e -> e.getNodeId()).collect(Collectors.toList());
        // Marks the kept rows running in one DAO call before returning them, so
        // setStepFailedStateWhenException can later convert them if the step throws.
        nodeStepCfgStateDao.updateConfigStateByIds(needCfgIds, stepCfgType, state, stateMsg, System.currentTimeMillis());

        // An empty result only produces a warning; the caller still gets a holder, with an empty
        // list.
        if (CollectionUtil.isEmpty(neededCfgStateEntities)) {
            LOGGER.warn("cfg step: {} DO/UNDO[{}]: needReqNodeStates are empty", stepCfgType, task.isEnable());
        }

        return new EnableTaskRunningStates(neededCfgStateEntities, new LinkedList<>());
    }

    /**
     * Recovery path after an exception: reloads the rows for the ids, maps each deploy state
     * through convertRunningToFailedState, and writes the entities back, so each row can end in
     * its own state.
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
     * Ids with no matching Node in the task are logged and skipped, so the result can be shorter
     * than ids. The lookup scans every node for each id.
     */
    private List<NodeStepCfgStateEntity> buildInitialEntities(List<String> ids, List<Node> nodes, String stepCfgType, int seqNum) {
        List<NodeStepCfgStateEntity> entities = new ArrayList<>(ids.size());
        for (int i = 0; i < ids.size(); i++) {
            final String myId = ids.get(i);
            final Optional<Node> optNode = nodes.stream().filter(e -> AnlyObjectUtils.equals(e.getId(), myId)).findAny();
            if (!optNode.isPresent()) {
                LOGGER.error("failed to find sdk data for id {}, ignore it", ids.get(i));
                continue;
            }
            entities.add(NodeStepCfgStateEntity.builder()
                    .nodeId(ids.get(i))
                    .stepCfgType(stepCfgType)
                    .deployState(DeployStepStateEnum.UNDEPLOYED.getValue())
                    .deployStateMsg(DeployStepStateEnum.UNDEPLOYED.getValue())
                    .sequenceNum(seqNum)
                    .updateTime(System.currentTimeMillis())
                    .nodeNativeId(optNode.get().getNativeId() == null ? NO_SUPPORT : optNode.get().getNativeId())
                    .nodeRssUuid(optNode.get().getRssUuid())
                    .build());
        }
        return entities;
    }

    /**
     * Writes the failure state for the direction to all given nodes in one update, stamped with
     * the current time; empty input returns without a DAO call.
     */
    public void updateFailStepState(List<NodeStepCfgStateEntity> nodeCfgStateEntities, boolean enable, String cfgType) {
        if (AnlyCollectionUtils.isEmpty(nodeCfgStateEntities))
            return;
        final List<String> ndeIds = nodeCfgStateEntities.stream().map(NodeStepCfgStateEntity::getNodeId).collect(Collectors.toList());
        final String failedState = DeployStepStateEnum.getStepFailState(enable).getValue();
        final String failedStateMsg = DeployStepStateEnum.getStepFailState(enable).getValue();
        nodeStepCfgStateDao.updateConfigStateByIds(ndeIds, cfgType, failedState, failedStateMsg, System.currentTimeMillis());
    }

    /**
     * Writes the success state for the direction with one id-based update; empty input returns
     * without touching the DAO.
     */
    public void updateSuccStepState(List<NodeStepCfgStateEntity> succEntities, boolean enable, String stepCfgType) {
        if (AnlyCollectionUtils.isEmpty(succEntities))
            return;
        final List<String> nodeIds = succEntities.stream().map(NodeStepCfgStateEntity::getNodeId).collect(Collectors.toList());
        final String succState = DeployStepStateEnum.getStepSuccState(enable).getValue();
        final String succStateMsg = DeployStepStateEnum.getStepSuccState(enable).getValue();
        nodeStepCfgStateDao.updateConfigStateByIds(nodeIds, stepCfgType, succState, succStateMsg, System.currentTimeMillis());
    }

    /**
     * Id-based form of updateSuccStepState for callers that hold only node ids; it has no empty
     * check, so the DAO gets whatever list is passed.
     */
    public void updateSuccStepStateByIds(boolean enable, String stepCfgType, List<String> nodeIds) {
        final String succState = DeployStepStateEnum.getStepSuccState(enable).getValue();
        final String succStateMsg = DeployStepStateEnum.getStepSuccState(enable).getValue();
        nodeStepCfgStateDao.updateConfigStateByIds(nodeIds, stepCfgType, succState, succStateMsg, System.currentTimeMillis());
    }
}
