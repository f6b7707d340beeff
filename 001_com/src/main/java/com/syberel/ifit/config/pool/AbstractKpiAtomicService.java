/*
 * Tracks the state of deploying one KPI configuration step to network nodes and mirrors it into
 * the node model; each concrete subclass is one step type, identified by its simple class name.
 * Callers first use initDeployNodeCfgEntites to mark node rows and step rows as running. After the
 * device results arrive, handleDeployNodeStepCfgEntites and handleDeployNodeCfgEntites record
 * success or failure in the step rows and node rows, and syncKpiCfgModelStatus enables or removes
 * the KPI capability on the successful nodes. Node rows and step rows are kept in two tables, one
 * for each DAO field, and both are keyed by node id.
 */
package com.syberel.ifit.config.pool;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.CapId;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Config;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.NodeCfgAnomalyIdentifyKpi;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.NodeCfgResourcePredictKpi;
import com.syberel.ifit.config.dao.NodeCfgStateDao;
import com.syberel.ifit.config.dao.NodeStepCfgStateDao;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.ifit.config.statemachine.KpiDeployStateEnum;
import com.syberel.ifit.config.statemachine.KpiStateEnum;
import com.syberel.ifit.config.task.GlobalEnableTask;
import com.syberel.ifit.config.util.TaskDeployUtil;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.ResResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * Callers do not choose the step type: every state string and step row that this class writes uses
 * getClass().getSimpleName() of the concrete subclass, so each subclass has its own rows and its
 * own markers in the detailed state.
 */
public abstract class AbstractKpiAtomicService extends EnableTaskService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractKpiAtomicService.class);

    /**
     * Separator for the "stepType:action:state" markers inside a node's detailed deploy state, and
     * for the parts of a new step row's state message.
     */
    protected static final String KPI_DETAILED_DEPLOY_STATE_SPLIT = ":";

    /**
     * DAO for the per-step rows, one row for each node and step type.
     */
    @Autowired
    protected NodeStepCfgStateDao nodeStepCfgStateDao;

    /**
     * DAO for the per-node rows, which hold the overall deploy state and the detailed deploy state
     * string.
     */
    @Autowired
    protected NodeCfgStateDao nodeCfgStateDao;

    /**
     * init the node state, it is necessary to save node step config state table
     *
     * @param nodeCfgStateEntities node config state entities
     * @param action do、undo、suspend and so on
     */
    protected List<NodeStepCfgStateEntity> initDeployNodeCfgEntites(
            List<NodeCfgStateEntity> nodeCfgStateEntities, String action, int sequenceNum) {

        // Despite its name, this list collects node ids, in input order, for the DO branch below.
        List<String> nodeStepCfgStateEntities = new ArrayList<>(nodeCfgStateEntities.size());
        nodeCfgStateEntities.forEach(needNodeEntity -> {
            needNodeEntity.setDeployState(DeployStepStateEnum.RUNNING.getValue());
            // For each node row, set the overall state to RUNNING and swap this step's UNDEPLOYED
            // marker for a RUNNING marker. If the marker is missing, replace leaves the detailed
            // string unchanged.
            LOGGER.info("need Node detailed = {}", needNodeEntity.getDetailedDeployState());
            //设置横向deploy 详细状态
            String detailed = needNodeEntity.getDetailedDeployState().replace(
                    buildDeployDetailMessage(action, DeployStepStateEnum.UNDEPLOYED.getValue()),
                    buildDeployDetailMessage(action, DeployStepStateEnum.RUNNING.getValue()));

            needNodeEntity.setDetailedDeployState(detailed);
            nodeStepCfgStateEntities.add(needNodeEntity.getNodeId());

        });

        // Persist the node rows first; the step rows are loaded only after this.
        nodeCfgStateDao.updateConfigState(nodeCfgStateEntities);

        // Loads only the step rows whose type is this subclass, for the given node ids.
        List<NodeStepCfgStateEntity> savedStepCfgStateEntities =
                nodeStepCfgStateDao.findByNodeIdsAndType(nodeCfgStateEntities.stream().map(NodeCfgStateEntity::getNodeId)
                        .collect(Collectors.toList()), this.getClass().getSimpleName());
        // The action is compared without case here, but syncSuccessKpiCfgModelStatus compares it
        // with case. For DO, nodes without a step row get a new one; other actions only update
        // rows that already exist, so nodes without a row are left out of the result.
        if (IfitConfigReq.ActionEnum.DO.toString().equalsIgnoreCase(action)) {
            // check exists config
            Map<String, NodeStepCfgStateEntity> stepCfgStates = savedStepCfgStateEntities.stream()
                    .collect(Collectors.toMap(NodeStepCfgStateEntity::getNodeId, node -> node));
            // toMap throws IllegalStateException if a node id occurs twice, both here and in the
            // step-row map above.
            Map<String, NodeCfgStateEntity> cfgStates =
                    nodeCfgStateEntities.stream().collect(Collectors.toMap(NodeCfgStateEntity::getNodeId, node -> node));
            List<NodeStepCfgStateEntity> oldStepEntity = new ArrayList<>();
            List<NodeStepCfgStateEntity> newStepEntity = new ArrayList<>();
            // Example: the input nodes are n1 and n2, and only n1 has a saved step row. The n1 row
            // goes to oldStepEntity; a new RUNNING row is built for n2 and saved.
            nodeStepCfgStateEntities.forEach(nodeId -> {
                if (stepCfgStates.containsKey(nodeId)) {
                    oldStepEntity.add(stepCfgStates.get(nodeId));
                } else {
                    newStepEntity.add(buildNodeStepCfgStateEntity(cfgStates.get(nodeId), action, sequenceNum));
                }
            });
            // New rows are created already in the RUNNING state, so only the existing rows need
            // updateStepConfigState.
            nodeStepCfgStateDao.saveConfig(newStepEntity);

            // update config Step
            updateStepConfigState(oldStepEntity);
            // The returned list holds the new rows first, then the existing ones. It is the list
            // the caller later passes to handleDeployNodeStepCfgEntites.
            newStepEntity.addAll(oldStepEntity);
            return newStepEntity;
        }
        // Non-DO actions: mark every saved step row of this type RUNNING and return them.
        updateStepConfigState(savedStepCfgStateEntities);
        return savedStepCfgStateEntities;
    }

    /**
     * Sets each row to RUNNING with the current time in milliseconds and writes the list through
     * the step DAO.
     */
    private void updateStepConfigState(List<NodeStepCfgStateEntity> savedStepCfgStateEntities) {
        for (NodeStepCfgStateEntity savedStepCfgStateEntity : savedStepCfgStateEntities) {
            //设置纵向deploy 详细状态
            savedStepCfgStateEntity.setDeployState(DeployStepStateEnum.RUNNING.getValue());
            savedStepCfgStateEntity.setUpdateTime(System.currentTimeMillis());
            nodeStepCfgStateDao.updateConfigState(savedStepCfgStateEntities);
        }
    }

    /**
     * handle the node state, it is necessary to save node step config state table
     *
     * @param nodeStepCfgStateEntities node step config state entities
     * @param resResults results from ran
     * @param task task
     */
    protected void handleDeployNodeStepCfgEntites(List<NodeStepCfgStateEntity> nodeStepCfgStateEntities,
            List<ResResult> resResults, GlobalEnableTask task) {
        // CollectionUtils.isEmpty also treats null as empty, so null input only logs and returns
        // without changing anything.
        if (CollectionUtils.isEmpty(nodeStepCfgStateEntities) || CollectionUtils.isEmpty(resResults)) {
            LOGGER.error("nodeStepCfgStateEntities and resResults can not be null");
            return;
        }
        // Results are keyed by NE id, which must equal the step row's node id; a repeated NE id
        // makes toMap throw.
        Map<String, ResResult> resResultMap =
                resResults.stream().collect(Collectors.toMap(ResResult::getNeId, result -> result));

        nodeStepCfgStateEntities.forEach(nodeStepCfgStateEntity -> {
            // Only a result equal to SUCCESS, ignoring case, counts as success; any other value
            // becomes FAILURE. The device's detail text becomes the row's message.
            nodeStepCfgStateEntity.setDeployState(
                    KpiDeployStateEnum.SUCCESS.getDeployState().equalsIgnoreCase(resResultMap.
                            get(nodeStepCfgStateEntity.getNodeId()).getResult())
                            ? KpiDeployStateEnum.SUCCESS.getDeployState()
                            : KpiDeployStateEnum.FAILURE.getDeployState());
            nodeStepCfgStateEntity.setDeployStateMsg(resResultMap.get(nodeStepCfgStateEntity.getNodeId()).getDetail());
        });

        // The operation log is written before the step rows are persisted, and is tagged with this
        // step type.
        TaskDeployUtil.saveKpiOperationLog(resResults, this.getClass().getSimpleName(), task);
        nodeStepCfgStateDao.updateConfigState(nodeStepCfgStateEntities);
    }

    /**
     * handle the node state after deploy the new model, it is necessary to save node config state table
     *
     * @param nodeCfgStateEntities node config state entities
     * @param resResults results from ran
     * @param action do、undo、suspend、resume and so on
     * @param deployState deploy state in node table
     */
    protected void handleDeployNodeCfgEntites(List<NodeCfgStateEntity> nodeCfgStateEntities,
            List<ResResult> resResults, String action, String deployState) {

        // Separate the successful nodes from the failed nodes
        List<String> failedDeployNodeIds = new ArrayList<>(resResults.size());
        // Only non-SUCCESS results are collected, so a node with no result entry at all is treated
        // as successful below.
        resResults.forEach(resResult -> {
            LOGGER.info("result neId = {}, result = {}", resResult.getNeId(), resResult.getResult());
            if (!DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(resResult.getResult())) {
                failedDeployNodeIds.add(resResult.getNeId());
            }
        });
        // Splits the node rows by membership in the failed-id list, comparing by node id.
        List<NodeCfgStateEntity> failedNodeCfgStateEntities = new LinkedList<>();
        List<NodeCfgStateEntity> successNodeCfgStateEntities = new LinkedList<>();
        nodeCfgStateEntities.forEach(nodeCfgStateEntity -> {
            if (failedDeployNodeIds.contains(nodeCfgStateEntity.getNodeId())) {
                failedNodeCfgStateEntities.add(nodeCfgStateEntity);
            } else {
                successNodeCfgStateEntities.add(nodeCfgStateEntity);
            }
        });

        // A failed node's RUNNING marker for this step and action becomes a FAILURE marker. Both
        // groups then get the same caller-supplied overall deployState; only the marker differs.
        failedNodeCfgStateEntities.forEach(failedNodeCfgStateEntity -> {
            String detailed = failedNodeCfgStateEntity.getDetailedDeployState().
                    replace(this.buildDeployDetailMessage(action, DeployStepStateEnum.RUNNING.getValue()),
                            this.buildDeployDetailMessage(action, DeployStepStateEnum.FAILURE.getValue()));
            failedNodeCfgStateEntity.setDeployState(deployState);
            failedNodeCfgStateEntity.setDetailedDeployState(detailed);
        });

        // A successful node's RUNNING marker becomes a SUCCESS marker, which is what later steps
        // can look for in the detailed string.
        successNodeCfgStateEntities.forEach(successNodeCfgStateEntity -> {
            String detailed = successNodeCfgStateEntity.getDetailedDeployState().
                    replace(this.buildDeployDetailMessage(action, DeployStepStateEnum.RUNNING.getValue()),
                            this.buildDeployDetailMessage(action, DeployStepStateEnum.SUCCESS.getValue()));
            successNodeCfgStateEntity.setDeployState(deployState);
            successNodeCfgStateEntity.setDetailedDeployState(detailed);
        });

        // All rows, failed and successful, are written in one call.
        nodeCfgStateDao.updateConfigState(nodeCfgStateEntities);
    }

    /**
     * Builds the marker that initDeployNodeCfgEntites and handleDeployNodeCfgEntites search for
     * and replace. For example, a subclass named FooKpiStep with action do and state s gives
     * "FooKpiStep:do:s".
     */
    protected String buildDeployDetailMessage(String action, String deployState) {
        return this.getClass().getSimpleName() + KPI_DETAILED_DEPLOY_STATE_SPLIT + action
                + KPI_DETAILED_DEPLOY_STATE_SPLIT + deployState;
    }

    /**
     * Creates an unsaved step row for a node that has none yet. It copies the node's ids and the
     * node row's update time, not the current time.
     */
    protected NodeStepCfgStateEntity buildNodeStepCfgStateEntity(NodeCfgStateEntity nodeCfgStateEntity, String action, int sequenceNum) {

        NodeStepCfgStateEntity nodeStepCfgStateEntity = new NodeStepCfgStateEntity();

        nodeStepCfgStateEntity.setNodeId(nodeCfgStateEntity.getNodeId());
        nodeStepCfgStateEntity.setNodeNativeId(nodeCfgStateEntity.getNodeNativeId());
        nodeStepCfgStateEntity.setNodeRssUuid(nodeCfgStateEntity.getNodeRssUuid());
        // The step type is the subclass name, which is what findByNodeIdsAndType filters on.
        nodeStepCfgStateEntity.setStepCfgType(this.getClass().getSimpleName());
        nodeStepCfgStateEntity.setUpdateTime(nodeCfgStateEntity.getUpdateTime());
        nodeStepCfgStateEntity.setDeployState(DeployStepStateEnum.RUNNING.getValue());

        // The initial message joins the init KPI state and two UNDEPLOYED states with ":"
        // separators.
        nodeStepCfgStateEntity.setDeployStateMsg(KpiStateEnum.INIT_SATE.getKpiState()
                + KPI_DETAILED_DEPLOY_STATE_SPLIT + KpiDeployStateEnum.UNDEPLOYED.getDeployState()
                + KPI_DETAILED_DEPLOY_STATE_SPLIT + KpiDeployStateEnum.UNDEPLOYED.getDeployState());
        nodeStepCfgStateEntity.setSequenceNum(sequenceNum);
        // The collector task id starts as an empty string rather than null.
        nodeStepCfgStateEntity.setCollecorTaskId("");

        return nodeStepCfgStateEntity;
    }

    /**
     * sync the kpi config model status
     *
     * @param action do、undo、suspend、resume and so on
     * @param resResults results from ran
     * @param nodeEntities node entities
     * @param capId the capid: anomalyIdenitifyKpi and resourcePredictKpi
     */
    protected void syncKpiCfgModelStatus(String action, List<ResResult> resResults, List<Node> nodeEntities, CapId
            capId)
        throws AnlyServiceException {
        LOGGER.info("Begin to syncKpiCfgModelStatus by action = {} capId = {}", action, capId.getValue());

        // A node counts as successful here only if it has no failed result at all. For example,
        // results (n1, SUCCESS), (n1, FAIL) and (n2, SUCCESS) leave only n2.
        List<String> successDeployNodeIds = new ArrayList<>(resResults.size());
        List<String> failedDeployNodeIds = new ArrayList<>(resResults.size());
        resResults.forEach(resResult -> {
            LOGGER.info("result neId = {}, result = {}", resResult.getNeId(), resResult.getResult());
            if (DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(resResult.getResult())) {
                successDeployNodeIds.add(resResult.getNeId());
            } else {
                failedDeployNodeIds.add(resResult.getNeId());
            }
        });

        // distinct removes repeated success ids, but each node is still checked only once in the
        // loop below.
        List<String> finalSyncNodeIds = successDeployNodeIds.stream().filter(successId -> !failedDeployNodeIds.
                contains(successId)).distinct().collect(Collectors.toList());
        // Only nodes from nodeEntities are synced; ids in the results with no matching Node are
        // ignored.
        for (Node nodeEntity : nodeEntities) {
            if (finalSyncNodeIds.contains(nodeEntity.getId())) {
                syncSuccessKpiCfgModelStatus(action, capId, nodeEntity);
            }
        }
        LOGGER.info("End to syncKpiCfgModelStatus by action = {} capId = {}", action, capId.getValue());
    }

    /**
     * Applies the action to one node's model. DO and START enable the capability's config, adding
     * it if absent. UNDO deletes it. Any other action is only logged.
     */
    private void syncSuccessKpiCfgModelStatus(String action, CapId capId, Node nodeEntity) {
        try {
            // Action names are compared here with case, unlike the case-insensitive DO check in
            // initDeployNodeCfgEntites.
            if (!IfitConfigReq.ActionEnum.DO.toString().equals(action)
                    && !IfitConfigReq.ActionEnum.START.toString().equals(action)) {
                if (IfitConfigReq.ActionEnum.UNDO.toString().equals(action)) {
                    Config config = nodeEntity.getConfig(capId);
                    LOGGER.info("Begin to syncKpiCfgModelStatus by action = {} capId = {} nodeId = {}", action,
                            capId.getValue(), nodeEntity.getId());
                    // The config is deleted only when the capability id matches the config's
                    // concrete type; otherwise a warning is logged and the node is left as it is.
                    if (CapId.ANOMALY_IDENTIFY_KPI.equals(capId) && config instanceof NodeCfgAnomalyIdentifyKpi) {
                        NodeCfgAnomalyIdentifyKpi nodeCfgAnomalyIdentify = (NodeCfgAnomalyIdentifyKpi
                                ) config;
                        nodeEntity.delConfig(nodeCfgAnomalyIdentify);
                    } else if (CapId.RESOURCE_PREDICT_KPI.equals(capId) && config instanceof NodeCfgResourcePredictKpi) {
                        NodeCfgResourcePredictKpi nodeCfgResourcePredict = (NodeCfgResourcePredictKpi
                                ) config;
                        nodeEntity.delConfig(nodeCfgResourcePredict);
                    } else {
                        LOGGER.warn("syncKpiCfgModelStatus invalid capId = {} and cation = {}", capId.getValue(),
                                action);
                    }
                } else {
                    LOGGER.error("the action is invalid and the action is {}", action);
                }
            } else {
                // addConfigIfAbsent returns the node's config for this capability, creating one if
                // needed, before it is enabled.
                Config config = nodeEntity.addConfigIfAbsent(capId);
                LOGGER.info("Begin to syncKpiCfgModelStatus by action = {} capId = {} nodeId = {}", action,
                        capId.getValue(), nodeEntity.getId());
                if (CapId.ANOMALY_IDENTIFY_KPI.equals(capId) && config instanceof NodeCfgAnomalyIdentifyKpi) {
                    NodeCfgAnomalyIdentifyKpi nodeCfgAnomalyIdentify = (NodeCfgAnomalyIdentifyKpi) config;
                    nodeCfgAnomalyIdentify.setEnabled(Boolean.TRUE);
                } else if (CapId.RESOURCE_PREDICT_KPI.equals(capId) && config instanceof NodeCfgResourcePredictKpi) {
                    NodeCfgResourcePredictKpi nodeCfgResourcePredict = (NodeCfgResourcePredictKpi) config;
                    nodeCfgResourcePredict.setEnabled(Boolean.TRUE);
                } else {
                    LOGGER.error("syncKpiCfgModelStatus invalid capId = {}", capId.getValue());
                }
            }

        } catch (AnlyServiceException e) {
            // An AnlyServiceException from the model calls is only logged at info level as an
            // unsupported capability, so one node's failure does not stop the loop in
            // syncKpiCfgModelStatus.
            LOGGER.info("capId {} unsupported In config ", capId.getValue());
        }

    }


}
