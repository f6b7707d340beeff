/*
 * Runs configuration enable and disable tasks on network nodes as an ordered chain of step
 * services, then records each node's result. deploy picks the chain from a domain, solution and
 * config-type topology, or from a fixed default. It runs every step against one shared list of
 * failed ids, forward for enable and backward for disable. It then reconciles the node-level state
 * rows in NodeCfgStateDao against the per-step rows in NodeStepCfgStateDao. KPI tasks take their
 * own path, deriving each node's state from its step states and deleting rows after a successful
 * undo. Step services are registered by simple class name at injection, and the task's nodes are
 * saved through the entity application service last.
 */
package com.syberel.ifit.config.pool;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.cloudsop.sqmipranservice.common.InvUtils;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.AnlyObjectUtils;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.syberel.ifit.config.dao.NodeCfgStateDao;
import com.syberel.ifit.config.dao.NodeStepCfgStateDao;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.ifit.config.support.CfgTopo;
import com.syberel.ifit.config.support.CfgTopoStep;
import com.syberel.ifit.config.support.DomainSolutionEnableCfgTopo;
import com.syberel.ifit.config.support.EnableCfgTopo;
import com.syberel.ifit.config.task.GlobalEnableTask;
import com.syberel.ifit.config.util.TaskDeployUtil;
import com.syberel.ifit.config.util.VllMonitorUtil;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.model.NodeCfgDeployEntity;
import com.syberel.sqmipranservice.model.IfitConfigReq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Implements the TaskService contract through deploy and setFailedStateWhenException, which the
 * task pool calls after this bean registers itself.
 */
@Service
public class GlobalEnableService extends TaskService {
    private static final OssLog LOGGER = OssLogFactory.getLogger(GlobalEnableService.class);

    /**
     * Step types a LEARNING node without ESQM is checked against, instead of the full topology's
     * steps; they must match the simple class names used as keys in enableServices.
     */
    private static final List<String> LEARNING_STEP_CFGS = Arrays.asList(
            "IfitEnableAtomicService",
            "SubscribeIfitEnableAtomicService");

    /**
     * Exact, case-sensitive task config type that sends deploy down the KPI path.
     */
    private static final String KPI_ENABLE_CFG_TYPE = "KPI";
    private final SubscribeEsqmEnableAtomicService subscribeEsqmEnableAtomicService;
    private final SubscribeIfitEnableAtomicService subscribeIfitEnableAtomicService;
    /**
     * Step services keyed by simple class name; topology step types are looked up here, so a step
     * type must equal a registered class's simple name.
     */
    private final Map<String, EnableTaskService> enableServices = new HashMap<>(16);
    private final EntityAppService entityAppService;
    private final NodeStepCfgStateDao nodeStepCfgStateDao;
    /**
     * Topology read once in the constructor and kept for the bean's life; getCfgTopo treats a null
     * value or empty topology data as "no topology".
     */
    private final EnableCfgTopo enableCfgTopo;
    private final IfitEnableAtomicService ifitEnableAtomicService;
    private final EsqmEnableAtomicService esqmEnableAtomicService;
    private final DeepHashEnableAtomicService deepHashEnableAtomicService;
    private final TaskPoolService taskPoolService;
    private final NodeCfgStateDao nodeCfgStateDao;
    /**
     * Field-injected and used only when updating VLL service node status after a non-KPI deploy.
     */
    @Autowired
    private InvUtils invUtils;

    @Autowired
    public GlobalEnableService(CfgCoreBeans cfgCoreBeans, EnableCfgCoreBeans enableCfgCoreBeans) {
        this.entityAppService = cfgCoreBeans.getEntityAppService();
        this.taskPoolService = cfgCoreBeans.getTaskPoolService();
        this.nodeStepCfgStateDao = enableCfgCoreBeans.getNodeStepCfgStateDao();
        this.nodeCfgStateDao = enableCfgCoreBeans.getNodeCfgStateDao();
        this.enableCfgTopo = TaskDeployUtil.loadTopo();
        this.ifitEnableAtomicService = enableCfgCoreBeans.getIfitEnableAtomicService();
        this.esqmEnableAtomicService = enableCfgCoreBeans.getEsqmEnableAtomicService();
        this.deepHashEnableAtomicService = enableCfgCoreBeans.getDeepHashEnableAtomicService();
        this.subscribeEsqmEnableAtomicService = enableCfgCoreBeans.getSubscribeEsqmEnableAtomicService();
        this.subscribeIfitEnableAtomicService = enableCfgCoreBeans.getSubscribeIfitEnableAtomicService();
    }

    @Autowired
    public void setEnableServices(List<EnableTaskService> enableServices) {
        enableServices.forEach(enableService -> {
            LOGGER.info("setEnableServices : {}", enableService.getClass().getSimpleName());
            this.enableServices.put(enableService.getClass().getSimpleName(), enableService);
        });
    }

    @PostConstruct
    void registerServiceAndClearStates() {
        taskPoolService.registerServiceAndClearStates(this);
    }

    @Override
    public void deploy(Task task) {
        // Any other task type is logged and dropped without touching state or saving nodes.
        if (!(task instanceof GlobalEnableTask)) {
            LOGGER.error("illegal parameter, task type {} is not GlobalEnableTask", task.getClass().getName());
            return;
        }
        GlobalEnableTask configTask = (GlobalEnableTask) task;
        List<EnableTaskService> taskServices = getServiceTopoByTask(configTask);
        if (configTask.getTaskCfgType().equals(KPI_ENABLE_CFG_TYPE)) {
            runKpiTopo(taskServices, configTask);
            updateKpiTaskState(configTask.getNodeCfgStateEntities(), configTask.getTaskCfgType(),
                    TaskDeployUtil.getKpiServiceName(taskServices), configTask.getAction().toString());
        } else {
            runTopo(taskServices, configTask);
            updateTaskState(configTask);
        }
        // Runs after state has been written on either path; a save failure is logged inside and
        // does not undo the recorded states.
        saveConfigToSdk(configTask);
    }

    /**
     * Reconciles KPI node state from step rows. It groups the step rows of the nodes that already
     * have a KPI state row by node id and lets handleKpiUpdateDetail decide, per node, update or
     * delete. It then writes node updates, deletes node rows, and deletes step rows per step type,
     * in that order.
     */
    private void updateKpiTaskState(List<NodeCfgStateEntity> nodeStateEntities, String taskType, List<String> serviceNames,
                                    String action) {
        LOGGER.info("Begin to updateKpiTaskState");
        List<String> nodeIds = nodeStateEntities.stream().map(NodeCfgStateEntity::getNodeId).collect(Collectors.toList());
        // Only nodes with an existing row of this config type get their step rows fetched; nodes
        // without one end up with no step states below.
        List<NodeCfgStateEntity> existEntities = nodeCfgStateDao.findByNodeIdsAndCfgType(nodeIds, taskType);
        List<String> existNodeIds = new ArrayList<>(existEntities.size());
        existEntities.forEach(existEntity -> existNodeIds.add(existEntity.getNodeId()));
        List<NodeStepCfgStateEntity> nodeStepEntities = new LinkedList<>();
        serviceNames.forEach(serviceName -> nodeStepEntities.addAll(
                nodeStepCfgStateDao.findByNodeIdsAndType(existNodeIds, serviceName)));
        // Because step rows are appended in serviceNames order, each node's list starts with its
        // row from the earliest service that has one, which is what stepStates.get(0) reads later.
        Map<String, List<NodeStepCfgStateEntity>> nodeIdToStepEntities = new HashMap<>(existNodeIds.size());
        for (NodeStepCfgStateEntity nodeStepCfgStateEntity : nodeStepEntities) {
            List<NodeStepCfgStateEntity> toStepEntities = new LinkedList<>();
            if (nodeIdToStepEntities.containsKey(nodeStepCfgStateEntity.getNodeId())) {
                nodeIdToStepEntities.get(nodeStepCfgStateEntity.getNodeId()).add(nodeStepCfgStateEntity);
            } else {
                toStepEntities.add(nodeStepCfgStateEntity);
                nodeIdToStepEntities.put(nodeStepCfgStateEntity.getNodeId(), toStepEntities);
            }
        }
        List<String> deleteNodeIds = new LinkedList<>();
        NodeCfgDeployEntity nodeCfgDeployEntity = new NodeCfgDeployEntity();
        handleKpiUpdateDetail(nodeStateEntities, action, deleteNodeIds,
                nodeIdToStepEntities, nodeCfgDeployEntity);
        if (!CollectionUtil.isEmpty(nodeCfgDeployEntity.getUpdateNodeCfgStateEntites())) {
            nodeCfgStateDao.updateConfigState(nodeCfgDeployEntity.getUpdateNodeCfgStateEntites());
        }
        if (!CollectionUtil.isEmpty(deleteNodeIds)) {
            nodeCfgStateDao.deleteByNodeIdsAndCfgType(deleteNodeIds, KPI_ENABLE_CFG_TYPE);
        }
        // Step rows are deleted per step type, each call carrying the ids of every node whose undo
        // fully succeeded and that had a row of that type.
        for (String stepCfg : nodeCfgDeployEntity.getDeleteStepCfgsToNodeIds().keySet()) {
            LOGGER.info("THE FINAL TASK = {} {}", nodeCfgDeployEntity.getDeleteStepCfgsToNodeIds().get(stepCfg), stepCfg);
            nodeStepCfgStateDao.deleteByNodeIdsAndType(nodeCfgDeployEntity.getDeleteStepCfgsToNodeIds().get(stepCfg), stepCfg);
        }
        LOGGER.info("End to updateKpiTaskState");
    }

    /**
     * Fills three outputs: node rows to update, node ids to delete, and step type to node ids to
     * delete. The caller persists all three. An empty input list or an empty step map returns
     * before anything is added, so nothing is written in that case.
     */
    private void handleKpiUpdateDetail(List<NodeCfgStateEntity> nodeStateEntities, String action,
                                       List<String> deleteNodeIds,
                                       Map<String, List<NodeStepCfgStateEntity>> nodeIdToStepEntities,
                                       NodeCfgDeployEntity nodeCfgDeployEntity) {
        if (CollectionUtils.isEmpty(nodeStateEntities) || CollectionUtils.isEmpty(nodeIdToStepEntities)) {
            LOGGER.error("nodeStateEntities and nodeIdToStepEntities can not be null");
            return;
        }
        for (NodeCfgStateEntity nodeCfgStateEntity : nodeStateEntities) {
            nodeCfgStateEntity.setUpdateTime(System.currentTimeMillis());
            List<String> stepStates = nodeIdToStepEntities.getOrDefault(nodeCfgStateEntity.getNodeId(),
                    Collections.emptyList()).
                    stream().map(NodeStepCfgStateEntity::getDeployState).collect(Collectors.toList());
            // A node with no step rows is set to FAILURE and added to the update list.
            if (CollectionUtil.isEmpty(stepStates)) {
                LOGGER.error("updateKpiTaskState but can not find stepCfgs by nodeId = {}",
                        nodeCfgStateEntity.getNodeId());
                nodeCfgStateEntity.setDeployState(DeployStepStateEnum.FAILURE.getValue());
                nodeCfgDeployEntity.getUpdateNodeCfgStateEntites().add(nodeCfgStateEntity);
                continue;
            }
            LOGGER.info("the stepStates is {}", stepStates.toString());
            // A node with both a SUCCESS and a FAILURE step is partial, whatever the action; for
            // example, step states [SUCCESS, FAILURE] give PARTIAL_SUCCESS.
            if (stepStates.containsAll(Arrays.asList(DeployStepStateEnum.SUCCESS.getValue(),
                    DeployStepStateEnum.FAILURE.getValue()))) {
                handleKpiCfgPartialSuccessStatus(nodeCfgDeployEntity.getUpdateNodeCfgStateEntites(),
                        nodeCfgStateEntity);
            } else if (stepStates.stream().allMatch(DeployStepStateEnum.SUCCESS.getValue()::equals) &&
                    IfitConfigReq.ActionEnum.UNDO.toString().equalsIgnoreCase(action)) {
                // All steps succeeded on an UNDO (matched case-insensitively), so the node's KPI
                // row and all its step rows are queued for deletion rather than updated.
                handleKpiCfgDeleteSuccessStatus(deleteNodeIds, nodeCfgDeployEntity.getDeleteStepCfgsToNodeIds(),
                        nodeIdToStepEntities, nodeCfgStateEntity);
            } else {
                // STOP is matched case-sensitively. With states [SUCCESS, SUCCESS] and action
                // STOP, the node's state becomes the action text itself; if the first state is
                // anything else, it becomes FAILURE.
                if (IfitConfigReq.ActionEnum.STOP.toString().equals(action)) {
                    nodeCfgStateEntity.setDeployState(
                            DeployStepStateEnum.SUCCESS.getValue().equalsIgnoreCase(stepStates.get(0)) ? action :
                                    DeployTaskStateEnum.FAILURE.getValue());
                } else if (DeployStepStateEnum.DELETE_FAILURE.getValue().equalsIgnoreCase(stepStates.get(0))) {
                    nodeCfgStateEntity.setDeployState(DeployTaskStateEnum.FAILURE.getValue());
                } else {
                    nodeCfgStateEntity.setDeployState(stepStates.get(0));
                }
                nodeCfgDeployEntity.getUpdateNodeCfgStateEntites().add(nodeCfgStateEntity);
            }
        }
    }

    /**
     * Sets the task-level PARTIAL_SUCCESS and queues the row for update.
     */
    private void handleKpiCfgPartialSuccessStatus(List<NodeCfgStateEntity> updateNodeCfgStateEntites,
                                                  NodeCfgStateEntity nodeCfgStateEntity) {
        nodeCfgStateEntity.setDeployState(DeployTaskStateEnum.PARTIAL_SUCCESS.getValue());
        updateNodeCfgStateEntites.add(nodeCfgStateEntity);
    }

    /**
     * The state set here is never persisted, because the node is only added to the delete lists.
     * Its row is removed by deleteByNodeIdsAndCfgType instead.
     */
    private void handleKpiCfgDeleteSuccessStatus(List<String> deleteNodeIds,
                                                 Map<String, List<String>> deleteStepCfgsToNodeIds,
                                                 Map<String, List<NodeStepCfgStateEntity>> nodeIdToStepEntities,
                                                 NodeCfgStateEntity nodeCfgStateEntity) {
        nodeCfgStateEntity.setDeployState(DeployTaskStateEnum.DELETE_SUCCESS.getValue());
        deleteNodeIds.add(nodeCfgStateEntity.getNodeId());
        // The node is always present in the map here, since this is only reached when its step
        // state list was non-empty.
        for (NodeStepCfgStateEntity deleteStepEntity : nodeIdToStepEntities.get(nodeCfgStateEntity.getNodeId())) {
            if (deleteStepCfgsToNodeIds.containsKey(deleteStepEntity.getStepCfgType())) {
                deleteStepCfgsToNodeIds.get(deleteStepEntity.getStepCfgType()).add(deleteStepEntity.getNodeId());
            } else {
                List<String> deleteStepNodeIds = new LinkedList<>();
                deleteStepNodeIds.add(deleteStepEntity.getNodeId());
                deleteStepCfgsToNodeIds.put(deleteStepEntity.getStepCfgType(), deleteStepNodeIds);
            }
        }
    }

    /**
     * Runs every step in topology order, whether enabling or disabling, passing the same failedIds
     * list so one step can see ids marked failed by earlier steps.
     */
    private void runKpiTopo(List<EnableTaskService> topo, GlobalEnableTask task) {
        List<String> failedIds = new LinkedList<>();
        for (EnableTaskService service : topo) {
            if (!AnlyCollectionUtils.isEmpty(failedIds)) {
                LOGGER.info("runKpiTopo before step {}, failed ids: {} .", service.getClass().getName(), failedIds);
            }
            service.deploy(task, failedIds);
        }
    }

    @Override
    public void setFailedStateWhenException(List<String> ids) {
        String cfgType = ids.remove(0);
        for (EnableTaskService service : enableServices.values()) {
            service.setFailedStateWhenException(ids);
        }
        setTaskFailedStateWhenException(ids, cfgType);
    }

    /**
     * Domain and solution match case-insensitively and the first matching entry wins; the config
     * type must be an exact key of that entry's configItems.
     */
    private Optional<CfgTopo> getCfgTopo(String domain, String solution, String cfgType) {
        if (domain == null || solution == null || cfgType == null) {
            return Optional.empty();
        }
        if (enableCfgTopo == null || AnlyCollectionUtils.isEmpty(enableCfgTopo.getTopoData())) {
            return Optional.empty();
        }
        Optional<DomainSolutionEnableCfgTopo> topo = enableCfgTopo.getTopoData().stream()
                .filter(e -> domain.equalsIgnoreCase(e.getDomain()) &&
                        solution.equalsIgnoreCase(e.getSolution()))
                .findFirst();
        if (topo.isPresent() && topo.get().getConfigItems() != null &&
                topo.get().getConfigItems().containsKey(cfgType)) {
            return Optional.of(topo.get().getConfigItems().get(cfgType));
        }
        return Optional.empty();
    }

    /**
     * A topology is usable only if it has steps, every step type is a registered service name, and
     * no two steps share an id; for example, step ids 1, 2, 2 fail on the second 2.
     */
    private boolean checkOptCfgTopo(CfgTopo cfgTopo) {
        if (AnlyCollectionUtils.isEmpty(cfgTopo.getSteps())) {
            LOGGER.error("empty steps for cfg topo {}", cfgTopo.getType());
            return false;
        }
        Map<Integer, Boolean> idMap = new HashMap<>(16);
        for (CfgTopoStep cfgTopoStep : cfgTopo.getSteps()) {
            if (!enableServices.containsKey(cfgTopoStep.getType())) {
                LOGGER.error("{} not exist in cfg topo {}", cfgTopoStep.getType(),
                        cfgTopo.getType());
                return false;
            }
            if (idMap.containsKey(cfgTopoStep.getId())) {
                LOGGER.error("duplicated index: {} for cfg topo {}", cfgTopoStep.getId(),
                        cfgTopo.getType());
                return false;
            }
            idMap.put(cfgTopoStep.getId(), Boolean.TRUE);
        }
        return true;
    }

    /**
     * A config type containing LEARNING is looked up as IFIT; the task's own type is not changed.
     * A valid topology yields its steps' services in listed order. Otherwise the fixed fallback is
     * used: the five atomic services for domain ip (any case), or just the IFIT enable and IFIT
     * subscribe services for other domains.
     */
    public List<EnableTaskService> getServiceTopoByTask(GlobalEnableTask task) {
        String domain = task.getDomainType();
        String solution = task.getSolution();
        String cfgType = task.getTaskCfgType();
        LOGGER.info("load cfg topp for domain:{}, solution: {}, cfgType:{}", domain, solution, cfgType);
        if (cfgType.contains("LEARNING")) {
            cfgType = "IFIT";
        }
        Optional<CfgTopo> optCfgTopo = getCfgTopo(domain, solution, cfgType);
        if (optCfgTopo.isPresent() && checkOptCfgTopo(optCfgTopo.get())) {
            List<CfgTopoStep> steps = optCfgTopo.get().getSteps();
            return steps.stream()
                    .map(e -> enableServices.get(e.getType()))
                    .collect(Collectors.toList());
        }
        LOGGER.error("load cfg topo failed, fall back to default topo");
        if ("ip".equalsIgnoreCase(domain)) {
            return Arrays.asList(ifitEnableAtomicService, esqmEnableAtomicService, deepHashEnableAtomicService,
                    subscribeEsqmEnableAtomicService, subscribeIfitEnableAtomicService);
        } else {
            return Arrays.asList(ifitEnableAtomicService, subscribeIfitEnableAtomicService);
        }
    }

    /**
     * On disable the chain runs backward, so the step enabled last is undone first. Both
     * directions share one failedIds list across steps.
     */
    private void runTopo(List<EnableTaskService> topo, GlobalEnableTask task) {
        List<String> failedIds = new LinkedList<>();
        if (task.isEnable()) {
            for (EnableTaskService service : topo) {
                if (!AnlyCollectionUtils.isEmpty(failedIds)) {
                    LOGGER.info("before step {}, failed ids: {} .", service.getClass().getName(), failedIds);
                }
                service.deploy(task, failedIds);
            }
        } else {
            ListIterator<EnableTaskService> it = topo.listIterator(topo.size());
            // Iterate in reverse.
            while (it.hasPrevious()) {
                it.previous().deploy(task, failedIds);
            }
        }
    }

    /**
     * The config topology comes from the first stored row's domain, solution and type, and the
     * enable direction from its deploy state. All ids are treated alike from that one row. Without
     * a valid topology nothing is marked failed.
     */
    public void setTaskFailedStateWhenException(List<String> idList, String cfgType) {
        List<NodeCfgStateEntity> entities = nodeCfgStateDao.findByNodeIdsAndCfgType(idList, cfgType);
        if (AnlyCollectionUtils.isEmpty(entities)) {
            return;
        }
        NodeCfgStateEntity oneEntity = entities.get(0);
        Optional<CfgTopo> optCfgTopo = getCfgTopo(oneEntity.getDomainType(), oneEntity.getSolution(),
                oneEntity.getCfgType());
        if (!optCfgTopo.isPresent() || !checkOptCfgTopo(optCfgTopo.get())) {
            LOGGER.error("failed to load cfg steps by parameter: domain {} solution {} type "
                            + "{}, failed state will not set",
                    oneEntity.getDomainType(), oneEntity.getSolution(), oneEntity.getCfgType());
            return;
        }
        List<CfgTopoStep> steps = optCfgTopo.get().getSteps();
        List<String> stepCfgs = steps.stream().map(e -> e.getType()).collect(Collectors.toList());
        updateFailedTasks(idList, stepCfgs, DeployTaskStateEnum.isEnable(oneEntity.getDeployState()),
                cfgType);
    }

    /**
     * One delete per step type, each over all given node ids.
     */
    private void delAllStepIds(List<String> ids, List<String> stepCfgsTypes) {
        for (String stepType : stepCfgsTypes) {
            nodeStepCfgStateDao.deleteByNodeIdsAndType(ids, stepType);
        }
    }

    /**
     * The topology is resolved again here to get step type names; they are the services' simple
     * class names, matching the keys used in NodeStepCfgStateDao.
     */
    private void updateTaskState(GlobalEnableTask task) {
        List<String> ids = task.getEntityIdList();
        List<EnableTaskService> enableTaskServices = getServiceTopoByTask(task);
        List<String> stepCfgs = enableTaskServices.stream().map(
                e -> e.getClass().getSimpleName()).collect(Collectors.toList());
        // Only an exact LEARNING type gets the split. Nodes without ESQM are judged on the two
        // learning steps only, the rest on the full chain.
        if ("LEARNING".equals(task.getTaskCfgType())) {
            List<String> learningIds = task.getNodeCfgStateEntities().stream()
                    .filter(entity -> !entity.isEsqmEnabled())
                    .map(NodeCfgStateEntity::getNodeId)
                    .collect(Collectors.toList());
            // Removes the learning nodes from the task's own entity id list in place, so the later
            // call sees only the remaining ids.
            ids.removeAll(learningIds);
            updateLogAndDb(task, learningIds, LEARNING_STEP_CFGS);
        }
        updateLogAndDb(task, ids, stepCfgs);
    }

    /**
     * Splits the ids into nodes that passed every step and the rest. Success nodes are logged and,
     * on enable, set to SUCCESS with a detailed state; on disable they are deleted. The rest go to
     * updateFailedTasks. The given ids list is reduced to the failed ones in place.
     */
    private void updateLogAndDb(GlobalEnableTask task, List<String> ids,
                                List<String> stepCfgs) {
        if (AnlyCollectionUtils.isEmpty(ids)) {
            return;
        }
        // A node counts as succeeded only if every step type has a row in the direction's success
        // state or in UNDEPLOYED.
        List<String> succIds = getAllStepSuccIds(ids, stepCfgs, task.isEnable());
        List<NodeCfgStateEntity> succEntities = task.getNodeCfgStateEntities().stream()
                .filter(e -> succIds.contains(e.getNodeId()))
                .collect(Collectors.toList());
        List<String> successDeviceNames = succEntities.stream().map(
                e -> e.getDeviceName()).collect(Collectors.toList());

        TaskDeployUtil.logDeploySuccess(successDeviceNames, task);
        String taskCfgType = task.getTaskCfgType();
        if (task.isEnable()) {
            String detailedSuccState = StepStatusUtil.buildSuccDetailState(stepCfgs,
                    task.isEnable());
            nodeCfgStateDao.updateConfigStateByIds(succIds, taskCfgType,
                    DeployTaskStateEnum.SUCCESS.getValue(),
                    detailedSuccState, System.currentTimeMillis());
        } else {
            // Step rows are deleted before the node row of this config type.
            delAllStepIds(succIds, stepCfgs);
            nodeCfgStateDao.deleteByNodeIdsAndCfgType(succIds, taskCfgType);
            // The task's pre-existing nodes are checked again without the IFIT enable step, so
            // their other steps' rows and node row are removed when those steps alone succeeded.
            // If IFIT enable is the only step, the filtered list is empty and no existing node
            // qualifies.
            List<String> existStepCfgs = stepCfgs.stream().filter(
                    stepCfg -> !IfitEnableAtomicService.class.getSimpleName().equals(stepCfg))
                    .collect(Collectors.toList());
            List<String> existSuccIds = getAllStepSuccIds(task.getExistNodeIds(),
                    existStepCfgs, task.isEnable());
            delAllStepIds(existSuccIds, existStepCfgs);
            nodeCfgStateDao.deleteByNodeIdsAndCfgType(existSuccIds, taskCfgType);
            // Existing nodes cleaned up here are also counted as succeeded, so they are kept out
            // of the failed update and included in the VLL status update.
            succIds.addAll(existSuccIds);
        }
        ids.removeAll(succIds);
        updateFailedTasks(ids, stepCfgs, task.isEnable(), taskCfgType);

        VllMonitorUtil.updateVllServiceNodeStatus(task, succIds, invUtils);
    }

    /**
     * Rebuilds each failed node's detailed state from scratch, one item per step type that has a
     * row for it. If any step succeeded, the node becomes PARTIAL_SUCCESS on enable or
     * DELETE_FAILURE on disable; otherwise its running state is turned into the matching failed
     * state. All loaded rows are saved in one call.
     */
    private void updateFailedTasks(List<String> failedIds, List<String> stepCfgs,
                                   boolean enable, String taskCfgType) {
        if (AnlyCollectionUtils.isEmpty(failedIds)) {
            return;
        }
        List<NodeCfgStateEntity> failedEntities = nodeCfgStateDao.findByNodeIdsAndCfgType(failedIds,
                taskCfgType);
        // The detailed state is cleared first so buildOneStepItem starts from an empty string and
        // appends steps in stepCfgs order.
        for (NodeCfgStateEntity entity : failedEntities) {
            entity.setDetailedDeployState("");
        }
        Map<String, Boolean> taskPartialSucc = new HashMap<>(16);
        // Only the first step row per node and type is used; a node with no row for a step gets no
        // item for it.
        for (String stepCfg : stepCfgs) {
            List<NodeStepCfgStateEntity> stepEntities = nodeStepCfgStateDao.findByNodeIdsAndType(failedIds, stepCfg);
            for (NodeCfgStateEntity nodeCfgStateEntity : failedEntities) {
                Optional<NodeStepCfgStateEntity> stepEntity =
                        stepEntities.stream().filter(e -> AnlyObjectUtils.equals(e.getNodeId(),
                                nodeCfgStateEntity.getNodeId())).findFirst();
                if (stepEntity.isPresent()) {
                    String detailState = nodeCfgStateEntity.getDetailedDeployState();
                    detailState = StepStatusUtil.buildOneStepItem(stepCfg, stepEntity.get().getDeployState(),
                            detailState);
                    nodeCfgStateEntity.setDetailedDeployState(detailState);
                    if (DeployStepStateEnum.isSucc(stepEntity.get().getDeployState())) {
                        taskPartialSucc.put(nodeCfgStateEntity.getNodeId(), Boolean.TRUE);
                    }
                }
            }
        }
        for (NodeCfgStateEntity entity : failedEntities) {
            if (taskPartialSucc.get(entity.getNodeId()) != null) {
                if (enable) {
                    entity.setDeployState(DeployTaskStateEnum.PARTIAL_SUCCESS.getValue());
                } else {
                    entity.setDeployState(DeployTaskStateEnum.DELETE_FAILURE.getValue());
                }
            } else {
                entity.setDeployState(DeployTaskStateEnum.convertRunningStateToFailedState(entity.getDeployState()));
            }
        }
        nodeCfgStateDao.updateConfigState(failedEntities);
    }

    /**
     * Counts, per node, the steps whose row is in the direction's success state or UNDEPLOYED, and
     * keeps nodes whose count equals the number of step types. For example, with 3 steps, success
     * in 2 and undeployed in 1 gives 3 and passes, while success in 2 and failure in 1 gives 2 and
     * fails. An empty step list always returns an empty list.
     */
    private List<String> getAllStepSuccIds(List<String> succIds, List<String> stepCfgs, boolean enable) {
        Map<String, Integer> allSuccIdMap = new HashMap<>(16);
        for (String stepCfg : stepCfgs) {
            List<NodeStepCfgStateEntity> succEntities = nodeStepCfgStateDao.findByState(succIds, stepCfg,
                    DeployStepStateEnum.getStepSuccState(enable).getValue());
            for (NodeStepCfgStateEntity entity : succEntities) {
                Integer succNum = allSuccIdMap.getOrDefault(entity.getNodeId(), 0);
                allSuccIdMap.put(entity.getNodeId(), succNum + 1);
            }
            // UNDEPLOYED counts as passed, so a step never applied to a node does not hold the
            // node back.
            List<NodeStepCfgStateEntity> unDeployEntities = nodeStepCfgStateDao.findByState(succIds, stepCfg,
                    DeployStepStateEnum.UNDEPLOYED.getValue());
            for (NodeStepCfgStateEntity entity : unDeployEntities) {
                Integer succNum = allSuccIdMap.getOrDefault(entity.getNodeId(), 0);
                allSuccIdMap.put(entity.getNodeId(), succNum + 1);
            }
        }
        List<String> allSuccIds = new LinkedList<>();
        Integer stepCfgsNum = stepCfgs.size();
        for (Map.Entry<String, Integer> entry : allSuccIdMap.entrySet()) {
            if (AnlyObjectUtils.equals(entry.getValue(), stepCfgsNum)) {
                allSuccIds.add(entry.getKey());
            }
        }
        return allSuccIds;
    }

    /**
     * Saves the task's nodes under a fixed entity type: Node class, resource type Node, with fixed
     * app and solution values.
     */
    private void saveConfigToSdk(GlobalEnableTask task) {
        try {
            entityAppService.save(task.getNodes(), EntityTypeDto.builder()
                    .app("5GIDN")
                    .solution("MobileCarrier")
                    .objectClazz(Node.class)
                    .resourceType("Node")
                    .build());
        } catch (AnlyServiceException e) {
            // The save error is only logged; deploy still completes normally and node states stay
            // as already written.
            LOGGER.error("entityAppService.save error: {}", e);
        }
    }
}
