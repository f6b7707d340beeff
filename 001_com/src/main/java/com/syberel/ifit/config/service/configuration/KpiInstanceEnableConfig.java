/*
 * Handles the KPI instance feature's deploy, start, stop and undo requests by turning each request
 * into a GlobalEnableTask, recording per-node deploy state through NodeCfgStateDao and handing the
 * task to TaskPoolService. Each of these four operations first drops request ids whose stored row
 * is RUNNING or DELETING, and does its filtering, database writes and submission under one shared
 * lock. For deploy, a detailed state string is planned per node as comma-separated
 * service:action:step entries, the first carrying a type prefix ending in '_'; the
 * anomaly-identify and resource-predict services can be enabled alone or together. The planned
 * nodes are then checked against the entity SDK and their rows updated or inserted, while start,
 * stop and undo only rewrite the steps of rows that already exist.
 */
package com.syberel.ifit.config.service.configuration;

import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.AnlyMapUtils;
import com.huawei.nce.analyzer.util.AnlyStringUtils;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.CapId;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.dao.NodeCfgStateDao;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.pool.GlobalEnableService;
import com.syberel.ifit.config.pool.TaskPoolService;
import com.syberel.ifit.config.task.GlobalEnableTask;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.config.vo.NodeCfgStateEntityUtil;
import com.syberel.ifit.config.vo.SdkUtil;
import com.syberel.sqmipranservice.model.ConfigItem;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.utraffic.cbb.common.util.HttpContextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class KpiInstanceEnableConfig extends AbstractIfitConfigurationConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(KpiInstanceEnableConfig.class);
    private static final String CONFIG_FEATURE = "FEATURE_KPI_INSTANCE";

    /**
     * Passed into every GlobalEnableTask built here; this class calls nothing on it directly.
     */
    private final GlobalEnableService service;

    private final TaskPoolService taskPoolService;

    /**
     * Shared by doConfig, startConfig, stopConfig and undoConfig; rows written inside the lock get
     * the RUNNING task state, so a request that waits here then sees those nodes in
     * filterRunningIds and skips them.
     */
    private final Object taskEntityInitLock = new Object();

    // DAO
    private final NodeCfgStateDao nodeCfgStateDao;

    // service
    private final EntityAppService entityAppService;

    /**
     * 构造方法
     *
     * @param  service          GlobalEnableService
     * @param  taskPoolService  TaskPoolService
     * @param  nodeCfgStateDao  NodeCfgStateDao
     * @param  entityAppService EntityAppService
     */
    @Autowired
    public KpiInstanceEnableConfig(GlobalEnableService service, TaskPoolService taskPoolService,
        NodeCfgStateDao nodeCfgStateDao, EntityAppService entityAppService) {
        this.service = service;
        this.taskPoolService = taskPoolService;
        this.nodeCfgStateDao = nodeCfgStateDao;
        this.entityAppService = entityAppService;
    }

    @Override
    public IfitConfigResp doConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        // 任务初始化，加锁保证任务创建互斥
        synchronized (taskEntityInitLock) {
            // The boolean is true only for deploy; start, stop and undo pass false. The operation
            // log takes the caller's login address and user name from the request context.
            GlobalEnableTask configTask =
                new GlobalEnableTask(service, ifitConfigReq, "KPI", true, new OperLogParams(
                    HttpContextUtil.getLoginAddress(context), HttpContextUtil.getUserName(context), "",
                    "", ""));
            // Must run before planning, which reads stored states only for the ids left after
            // removing nodes busy in another task.
            filterRunningIds(ifitConfigReq, configTask);
            // 构建节点详细部署状态并放入任务
            saveNodeCfgStateEntitiesToTask(ifitConfigReq, configTask);
            // If every requested node is busy, nothing is written or submitted and the response is
            // still returned.
            if (!AnlyCollectionUtils.isEmpty(configTask.getEntityIdList())) {
                // Fails when no node has a step left to deploy or the entity SDK result does not
                // fit the ids; the task is then dropped without submission.
                if (!initTaskData(configTask)) {
                    LOGGER.error("init task data failed return without deploy");
                } else {
                    taskPoolService.submitTask(configTask);
                }
            }
        }

        // Returned on every path, whether or not a task was submitted.
        return toIfitConfigResp();
    }

    /**
     * Plans the detailed deploy state per request item; kpiEnableType chooses the plan, where
     * resourcePredict or anomalyIdentify enables one service and merges with a stored
     * single-service state of the other type, and any other value enables both.
     */
    private void saveNodeCfgStateEntitiesToTask(IfitConfigReq ifitConfigReq, GlobalEnableTask task) {

        List<NodeCfgStateEntity> nodeCfgStateEntities = new ArrayList<>(10);

        String actionEnum = task.getAction().toString();

        // Maps node id to its stored detailed state for the task's cfg type; Collectors.toMap
        // throws IllegalStateException if the DAO returns two rows for one node id.
        Map<String, String> nodeRecentState =
            nodeCfgStateDao.findByNodeIdsAndCfgType(task.getEntityIdList(), task.getTaskCfgType()).stream()
                .collect(Collectors.toMap(NodeCfgStateEntity::getNodeId, NodeCfgStateEntity::getDetailedDeployState));
        // 为每个配置项构建详细部署状态，仅保留含待部署步骤的节点
        for (ConfigItem configItem : ifitConfigReq.getConfigItems()) {
            // KPI最近部署或运行的状态
            String recentState = nodeRecentState.getOrDefault(configItem.getId(), "");

            // KPI 开关信息不能为空
            if (AnlyMapUtils.isEmpty(configItem.getItemParams())) {
                // Items without parameters get no plan, so their nodes are not deployed by this
                // request.
                continue;
            }
            LOGGER.info("[saveNodeCfgStateEntitiesToTask] the recentState is {}", recentState);
            String configDetail;
            if ("resourcePredict".equals(configItem.getItemParams().get("kpiEnableType"))) {
                if (recentState.contains("KpiAnomalyIdentify_")) {
                    // A stored anomaly-only state is upgraded to the combined form, e.g.
                    // KpiAnomalyIdentify_KpiAnomalyIdentifyAtomicService:DO:SUCCESS becomes
                    // [KpiAnomalyIdentify-KpiResourcePredict]_KpiAnomalyIdentifyAtomicService:DO:SUCCESS,
                    // a comma and a not-deployed KpiResourcePredictAtomicService step for the
                    // current action.
                    configDetail = recentState.replace("KpiAnomalyIdentify_", "[KpiAnomalyIdentify-KpiResourcePredict]_")
                        + ","
                        + getConfigDetails("KpiResourcePredictAtomicService", actionEnum);
                } else {
                    // Empty, predict-only and already combined stored states land here; the
                    // combined prefix does not contain KpiAnomalyIdentify_, so it never takes the
                    // branch above.
                    configDetail = buildConfigDetailsByRecentState(recentState,
                        "KpiResourcePredictAtomicService", task.getAction().toString(), "KpiResourcePredict_");
                }
            } else if ("anomalyIdentify".equals(configItem.getItemParams().get("kpiEnableType"))) {
                if (recentState.contains("KpiResourcePredict_")) {
                    // Mirror of the resourcePredict case: the predict step keeps its stored status
                    // under the combined prefix and a fresh anomaly-identify step is appended.
                    configDetail = recentState.replace("KpiResourcePredict_", "[KpiAnomalyIdentify-KpiResourcePredict]_")
                        + ","
                        + getConfigDetails("KpiAnomalyIdentifyAtomicService", actionEnum);
                } else {
                    configDetail = buildConfigDetailsByRecentState(recentState,
                        "KpiAnomalyIdentifyAtomicService", task.getAction().toString(), "KpiAnomalyIdentify_");
                }
            } else {
                // Any other or missing kpiEnableType enables both services.
                configDetail = buildAllMetricConfigDetail(recentState, actionEnum);
            }
            NodeCfgStateEntity nodeCfgStateEntity = new NodeCfgStateEntity();
            nodeCfgStateEntity.setNodeId(configItem.getId());
            nodeCfgStateEntity.setDetailedDeployState(configDetail);

            // Keeps a node only when some step still holds the UNDEPLOYED text; e.g. a stored
            // KpiResourcePredict_KpiResourcePredictAtomicService:DO:SUCCESS under resourcePredict
            // passes through unchanged and is dropped.
            if (configDetail.contains("UNDEPLOYED")) {
                nodeCfgStateEntities.add(nodeCfgStateEntity);
            }
        }

        // initTaskData relies on this list: an empty list makes it fail, and its entries supply
        // the detailed states written to stored and new rows.
        task.setNodeCfgStateEntities(nodeCfgStateEntities);
    }

    /**
     * 构建分析与预测同时开启时的详细部署状态
     *
     * @param  recentState NodeCfgStateEntity中的详细状态详情
     * @param  actionEnum  动作类型
     * @return             处理后的详细部署状态
     */
    private String buildAllMetricConfigDetail(String recentState, String actionEnum) {
        // With action text DO this gives the combined prefix, KpiAnomalyIdentifyAtomicService:DO:
        // and the not-deployed value, a comma, then KpiResourcePredictAtomicService:DO: and the
        // same value, so both steps start pending.
        String initConfigDetail =
            getConfigDetails("[KpiAnomalyIdentify-KpiResourcePredict]_KpiAnomalyIdentifyAtomicService", actionEnum)
                + ","
                + getConfigDetails("KpiResourcePredictAtomicService", actionEnum);
        // A stored step that failed to deploy or start, or was undone, forces a full redeploy. A
        // stored state with the combined "[...]_" prefix matches neither branch, because the
        // prefix names are followed by '-' or ']' and not '_'. split("_")[1] takes the step text
        // after the single-type prefix, e.g. "KpiAnomalyIdentifyAtomicService:DO:SUCCESS", and
        // puts it in place of that step's placeholder.
        boolean stale = recentState.contains(":DO:FAILURE") || recentState.contains(":START:FAILURE")
            || recentState.contains(":UNDO:");
        if (recentState.contains("KpiAnomalyIdentify_") && !stale) {
            // 保留已有的分析状态
            return initConfigDetail.replace(
                "KpiAnomalyIdentifyAtomicService:DO:UNDEPLOYED", recentState.split("_")[1]);
        } else if (recentState.contains("KpiResourcePredict_") && !stale) {
            // 保留已有的预测状态
            return initConfigDetail.replace(
                "KpiResourcePredictAtomicService:DO:UNDEPLOYED", recentState.split("_")[1]);
        } else {
            // 全部重新部署
            return initConfigDetail;
        }
    }

    /**
     * Plans a single-service state: a node never deployed gets kpiType as prefix before a fresh
     * step, e.g. KpiAnomalyIdentify_ then KpiAnomalyIdentifyAtomicService:DO: and the not-deployed
     * value; otherwise the stored string is kept apart from resetting kpiState's failures.
     */
    private String buildConfigDetailsByRecentState(String recentState, String kpiState, String action, String kpiType) {
        if (AnlyStringUtils.isEmpty(recentState)) {
            // 还未部署过，按当前类型初始化
            return (kpiType + getConfigDetails(kpiState, action));
        } else {
            // A start failure turns back into a pending DO step, so the service is deployed again
            // rather than only restarted.
            if (recentState.contains(":START:FAILURE")) {
                // 启动失败的状态改为待部署
                return recentState.replace(kpiState + ":START:FAILURE", kpiState + ":DO:UNDEPLOYED");
            }
            // 部署失败的状态改为待部署
            return recentState.replace(kpiState + ":DO:FAILURE", kpiState + ":DO:UNDEPLOYED");
        }
    }

    /**
     * Builds one step as service, action and DeployStepStateEnum.UNDEPLOYED's value joined by ':';
     * callers prepend a type prefix where one is needed.
     */
    private String getConfigDetails(String kpiType, String action) {
        return kpiType + ":" + action + ":" + DeployStepStateEnum.UNDEPLOYED.getValue();
    }

    /**
     * Start, stop and undo share this flow: unlike doConfig they plan no new states and only
     * rewrite rows that already exist, with the request's action deciding what is written.
     */
    @Override
    public IfitConfigResp startConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        synchronized (taskEntityInitLock) {
            GlobalEnableTask configTask =
                new GlobalEnableTask(service, ifitConfigReq, "KPI", false, new OperLogParams(
                    HttpContextUtil.getLoginAddress(context), HttpContextUtil.getUserName(context), "",
                    "", ""));
            filterRunningIds(ifitConfigReq, configTask);
            if (!AnlyCollectionUtils.isEmpty(configTask.getEntityIdList())) {
                // 更新数据库记录
                if (!updateDetailedDeployState(configTask)) {
                    LOGGER.error("start task data failed return without deploy");
                } else {
                    taskPoolService.submitTask(configTask);
                }
            }
        }
        return toIfitConfigResp();
    }

    @Override
    public IfitConfigResp stopConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        synchronized (taskEntityInitLock) {
            // Same flow as startConfig; only the log text on failure differs.
            GlobalEnableTask configTask =
                new GlobalEnableTask(service, ifitConfigReq, "KPI", false, new OperLogParams(
                    HttpContextUtil.getLoginAddress(context), HttpContextUtil.getUserName(context), "",
                    "", ""));
            filterRunningIds(ifitConfigReq, configTask);
            if (!AnlyCollectionUtils.isEmpty(configTask.getEntityIdList())) {
                // 更新数据库记录
                if (!updateDetailedDeployState(configTask)) {
                    LOGGER.error("stop task data failed return without deploy");
                } else {
                    taskPoolService.submitTask(configTask);
                }
            }
        }
        return toIfitConfigResp();
    }

    @Override
    public IfitConfigResp undoConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        synchronized (taskEntityInitLock) {
            // Same flow as startConfig; undo steps are written with the UNDO action taken from the
            // request.
            GlobalEnableTask configTask =
                new GlobalEnableTask(service, ifitConfigReq, "KPI", false, new OperLogParams(
                    HttpContextUtil.getLoginAddress(context), HttpContextUtil.getUserName(context), "",
                    "", ""));
            filterRunningIds(ifitConfigReq, configTask);
            if (!AnlyCollectionUtils.isEmpty(configTask.getEntityIdList())) {
                // 更新数据库记录
                if (!updateDetailedDeployState(configTask)) {
                    LOGGER.error("undo task data failed return without deploy");
                } else {
                    taskPoolService.submitTask(configTask);
                }
            }
        }
        return toIfitConfigResp();
    }

    @Override
    public IfitConfigResp modifyConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        return null;
    }

    @Override
    public String supportFeature() {
        return CONFIG_FEATURE;
    }

    /**
     * 更新详细部署状态
     *
     * @param  configTask 全局enable任务
     * @return            更新结果
     */
    private boolean updateDetailedDeployState(GlobalEnableTask configTask) {
        List<String> ids = configTask.getEntityIdList();
        // Resolves the nodes through the entity SDK for both KPI capabilities; unlike
        // initTaskData, an empty or partial result does not stop the update.
        configTask.setNodes(
            SdkUtil.initNodesByReq(ids, entityAppService,
                Arrays.asList(CapId.ANOMALY_IDENTIFY_KPI, CapId.RESOURCE_PREDICT_KPI)));
        // Only nodes that already have a row for this cfg type are rewritten; requested nodes
        // without one are left out of the task's state list.
        List<NodeCfgStateEntity> existEntities = nodeCfgStateDao.findByNodeIdsAndCfgType(ids, configTask.getTaskCfgType());
        for (NodeCfgStateEntity existEntity : existEntities) {
            // DO, UNDO, START and STOP all map to RUNNING, which makes later requests skip these
            // nodes in filterRunningIds.
            existEntity.setDeployState(getInitTaskStateByAction(configTask.getAction()).getValue());
            String currentAction = configTask.getAction().toString();
            // [KpiAnomalyIdentify-KpiResourcePredict]_KpiAnomalyIdentifyAtomicService:DO:SUCCESS,KpiResourcePredictAtomicService:DO:SUCCESS
            String[] originalDeployStates = existEntity.getDetailedDeployState().split(",");
            List<String> currentDetailedStates = new ArrayList<>(10);

            for (String singleState : originalDeployStates) {
                // Drops the service name, e.g. KpiResourcePredictAtomicService:DO:SUCCESS gives
                // DO:SUCCESS, then splits into action and step state; a step with fewer than two
                // fields after the name makes index 1 throw.
                String actionAndStepState = singleState.substring(singleState.indexOf(':') + 1);
                String[] originalActionAndStepStates = actionAndStepState.split(":");
                // A step that already succeeded for the same action, compared ignoring case, is
                // kept; any other is reset, e.g. with action STOP, ...AtomicService:DO:SUCCESS
                // becomes ...AtomicService:STOP: and the not-deployed value, and a combined prefix
                // survives because only the text after the first ':' is replaced.
                if (currentAction.equalsIgnoreCase(originalActionAndStepStates[0])
                    && DeployStepStateEnum.SUCCESS.toString().equalsIgnoreCase(originalActionAndStepStates[1])) {
                    currentDetailedStates.add(singleState);
                } else {
                    String currentState = singleState.replace(actionAndStepState,
                        currentAction + ":" + DeployStepStateEnum.UNDEPLOYED.getValue());
                    currentDetailedStates.add(currentState);
                }
            }
            // Rejoined with commas in the original step order.
            existEntity.setDetailedDeployState(String.join(",", currentDetailedStates));
            LOGGER.warn("updateDetailedDeployState the exist entity is {}", existEntity.getDetailedDeployState());
        }
        // All rewritten rows go in one update call and then become the task's state list, so the
        // submitted task works from the same strings.
        nodeCfgStateDao.updateConfigState(existEntities);
        configTask.setNodeCfgStateEntities(existEntities);
        return true;
    }

    /**
     * 初始化任务的数据库记录
     *
     * @param  configTask 全局enable任务
     * @return            初始化结果
     */
    private boolean initTaskData(GlobalEnableTask configTask) {
        // An empty plan means no node has a step to deploy, so nothing is written and the task is
        // not started.
        if (AnlyCollectionUtils.isEmpty(configTask.getNodeCfgStateEntities())) {
            return false;
        }
        List<String> ids = configTask.getEntityIdList();
        // sdk 查询
        List<Node> nodes =
            SdkUtil.initNodesByReq(ids, entityAppService,
                Arrays.asList(CapId.ANOMALY_IDENTIFY_KPI, CapId.RESOURCE_PREDICT_KPI));
        // If the SDK finds none of the nodes, no rows are written.
        if (AnlyCollectionUtils.isEmpty(nodes)) {
            LOGGER.error("sdk query returned empty nodes for ids: {}", ids);
            return false;
        }
        List<String> nodeIds = nodes.stream().map(Measurable::getId).collect(Collectors.toList());
        // The SDK result decides the final ids: an id the task never asked for aborts the request,
        // while missing ids are dropped, e.g. task ids a, b, c with SDK ids a, c continue with a
        // and c only.
        if (!SdkUtil.listEqualWithoutOrder(nodeIds, ids)) {
            if (!ids.containsAll(nodeIds)) {
                LOGGER.error("sdk returned unexist ids, sdk node ids: {}, task ids: {}", nodeIds, ids);
                return false;
            } else {
                LOGGER.warn("sdk returned ids is less than task ids, use sdk ids for task, "
                    + "sdk node ids: {}, task ids: {}", nodeIds, ids);
                ids = nodeIds;
            }
        }

        // 筛选出来更新数据库记录
        List<NodeCfgStateEntity> existEntities = nodeCfgStateDao.findByNodeIdsAndCfgType(ids,
            configTask.getTaskCfgType());
        LOGGER.warn("the existEntities size is = {}", existEntities.size());
        // Must run before saveNewEntities and before the task's state list is replaced at the end,
        // because both read the plan built in saveNodeCfgStateEntitiesToTask from
        // configTask.getNodeCfgStateEntities().
        updateExistEntitiesAsStarting(existEntities, configTask);
        // 筛选出来新增数据库记录
        List<String> existIds =
            existEntities.stream().map(NodeCfgStateEntity::getNodeId).collect(Collectors.toList());
        // Nodes without a stored row for this cfg type get new rows.
        List<Node> newNodes =
            nodes.stream().filter(node -> !existIds.contains(node.getId())).collect(Collectors.toList());
        List<NodeCfgStateEntity> newEntities = saveNewEntities(newNodes, configTask);
        // The task's state list becomes the stored rows followed by the new ones; planned entries
        // for nodes the SDK left out are discarded.
        List<NodeCfgStateEntity> allEntities = new LinkedList<>(existEntities);
        allEntities.addAll(newEntities);
        // 更新任务
        configTask.setNodes(nodes);
        // Entity ids are reset to the SDK node ids so the task's ids and nodes agree.
        configTask.setEntityIdList(nodes.stream().map(Measurable::getId).collect(Collectors.toList()));
        configTask.setNodeCfgStateEntities(allEntities);

        return true;
    }

    /**
     * 保存新数据库记录
     *
     * @param  newNodes   需要保存的数据
     * @param  configTask 任务
     * @return            新保存的数据库记录
     */
    private List<NodeCfgStateEntity> saveNewEntities(List<Node> newNodes, GlobalEnableTask configTask) {
        // New rows start with the task state for the action and carry the task's solution, domain
        // type and cfg type.
        List<NodeCfgStateEntity> newEntities =
            NodeCfgStateEntityUtil.buildByIds(newNodes, getInitTaskStateByAction(configTask.getAction()),
                configTask.getSolution(), configTask.getDomainType(), configTask.getTaskCfgType());

        // Copies each new row's detailed state from the planned entry with the same node id; a
        // node without one keeps what buildByIds set.
        for (NodeCfgStateEntity newEntity : newEntities) {
            configTask.getNodeCfgStateEntities().stream()
                .filter(nodeCfgStateEntity -> nodeCfgStateEntity.getNodeId().equals(newEntity.getNodeId()))
                .findFirst().ifPresent(nodeCfgStateEntity -> newEntity
                    .setDetailedDeployState(nodeCfgStateEntity.getDetailedDeployState()));
        }

        // Saved before being returned, so new rows are in the database before the caller submits
        // the task.
        nodeCfgStateDao.saveConfig(newEntities);
        return newEntities;
    }

    /**
     * Only DO, UNDO, START and STOP give RUNNING; any other action, or null, gives FAILURE because
     * the checks call equals on the constants.
     */
    private DeployTaskStateEnum getInitTaskStateByAction(IfitConfigReq.ActionEnum actionEnum) {
        DeployTaskStateEnum state = DeployTaskStateEnum.FAILURE;
        if (IfitConfigReq.ActionEnum.DO.equals(actionEnum) || IfitConfigReq.ActionEnum.UNDO.equals(actionEnum)
            || IfitConfigReq.ActionEnum.START.equals(actionEnum) || IfitConfigReq.ActionEnum.STOP.equals(actionEnum)) {
            state = DeployTaskStateEnum.RUNNING;
        }
        return state;
    }

    /**
     * 更新数据库
     *
     * @param existEntities 已存在的数据库记录
     * @param configTask    部署任务
     */
    private void updateExistEntitiesAsStarting(List<NodeCfgStateEntity> existEntities, GlobalEnableTask configTask) {
        String action = configTask.getAction().toString();
        // Planned detailed state by node id; duplicate node ids in the plan make toMap throw
        // IllegalStateException.
        Map<String, String> nodeStates =
            configTask.getNodeCfgStateEntities().stream()
                .collect(Collectors.toMap(NodeCfgStateEntity::getNodeId, NodeCfgStateEntity::getDetailedDeployState));

        for (NodeCfgStateEntity existEntity : existEntities) {
            // Every stored row gets the task state, even one with no planned state, and all of
            // them are written at the end.
            existEntity.setDeployState(getInitTaskStateByAction(configTask.getAction()).getValue());
            // A stored row with no planned entry keeps its old detailed state.
            String currentState = nodeStates.getOrDefault(existEntity.getNodeId(), "");
            if (AnlyStringUtils.isEmpty(currentState)) {
                // 任务中没有该节点的详细状态
                continue;
            }
            String originalState = existEntity.getDeployState();

            // When originalState and the plan name different single-service prefixes, both steps
            // are reset to pending under the combined prefix instead of taking the plan.
            if (originalState.contains("KpiAnomalyIdentify_") && currentState.contains("KpiResourcePredict_")
                || originalState.contains("KpiResourcePredict_") && currentState.contains("KpiAnomalyIdentify_")) {
                existEntity.setDetailedDeployState(
                    getConfigDetails("[KpiAnomalyIdentify-KpiResourcePredict]_KpiAnomalyIdentifyAtomicService", action)
                        + ","
                        + getConfigDetails("KpiResourcePredictAtomicService", action));
            } else {

                // Otherwise the planned string replaces the stored one as it is.
                existEntity.setDetailedDeployState(currentState);
            }
        }
        // Written before new rows are saved, inside the caller's lock.
        nodeCfgStateDao.updateConfigState(existEntities);
    }

    /**
     * 过滤掉RUNNING和DELETING状态的id
     *
     * @param ifitConfigReq 参数
     * @param configTask    任务
     */
    private void filterRunningIds(IfitConfigReq ifitConfigReq, GlobalEnableTask configTask) {
        // Ids come from every request item, including items that later get no plan.
        List<String> ids = ifitConfigReq.getConfigItems().stream().map(config -> config.getId())
            .collect(Collectors.toList());
        List<NodeCfgStateEntity> runningNodes = nodeCfgStateDao.findByState(ids, configTask.getTaskCfgType(),
            DeployTaskStateEnum.RUNNING.getValue());
        List<NodeCfgStateEntity> deletingNodes = nodeCfgStateDao.findByState(ids, configTask.getTaskCfgType(),
            DeployTaskStateEnum.DELETING.getValue());
        List<String> runningIds = runningNodes.stream().map(node -> node.getNodeId()).collect(Collectors.toList());
        runningIds.addAll(deletingNodes.stream().map(node -> node.getNodeId()).collect(Collectors.toList()));
        // removeAll drops every occurrence of a busy id, so repeated request entries for it go as
        // well.
        ids.removeAll(runningIds);

        // Becomes the task's entity id list, which the later steps use as the set of nodes to act
        // on.
        configTask.setEntityIdList(ids);
    }
}
