/*
 * Deploys or removes global IFIT enablement on a batch of network nodes by turning one request
 * into task-pool tasks. doConfig and undoConfig both build a GlobalEnableTask, drop nodes whose
 * state row for the task's configuration type is already RUNNING or DELETING, and split the rest
 * into groups of ten. For each group they confirm the nodes through the entity service, write
 * RUNNING or DELETING state rows, and submit the group to the pool. Undo first keeps out nodes
 * that other monitors still depend on: under the SRV6 app those nodes are removed and reported by
 * device name, while for other apps any such node fails the whole request. Both flows hold one
 * shared lock, so each request's state checks and writes finish before another request starts.
 */
package com.syberel.ifit.config.service.configuration;

import com.google.common.collect.Lists;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.CapId;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.sqm.ifit.config.pool.model.Srv6VpnMonitorInfoDb;
import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.dao.NodeCfgStateDao;
import com.syberel.ifit.config.dao.NodebFlowMonitorDao;
import com.syberel.ifit.config.dao.PtnWhiteListDao;
import com.syberel.ifit.config.dao.Srv6VpnMonitorDao;
import com.syberel.ifit.config.dao.StaticFlowMonitorDao;
import com.syberel.ifit.config.dao.VllMonitorInfoDao;
import com.syberel.ifit.config.dao.WhiteListDeviceInfoDao;
import com.syberel.ifit.config.persistence.model.EnableCfgTaskType;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.pool.GlobalEnableService;
import com.syberel.ifit.config.pool.StepStatusUtil;
import com.syberel.ifit.config.pool.TaskPoolService;
import com.syberel.ifit.config.task.GlobalEnableTask;
import com.syberel.ifit.config.util.NodeIdPlanUtil;
import com.syberel.ifit.config.util.Srv6MonitorUtil;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.config.vo.NodeCfgStateEntityUtil;
import com.syberel.ifit.config.vo.SdkUtil;
import com.syberel.sqmipranservice.model.ConfigItem;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitConfigResp;
import com.syberel.sqmipranservice.model.StepState;
import com.syberel.sqmipranservice.model.VllMonitorInfo;
import com.utraffic.cbb.common.util.HttpContextUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * global enable config.
 */
@Component
public class GlobalEnableConfig extends AbstractIfitConfigurationConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalEnableConfig.class);

    private static final String CONFIG_FEATURE = "FEATURE_IFIT_GLOABL_ENABLE";

    /**
     * Compared for exact equality with the task's configuration type; a match makes the SRv6
     * monitor filter return no nodes.
     */
    private static final String IFIT = "IFIT";

    /**
     * Maximum number of node ids per submitted task; 25 eligible ids become groups of 10, 10 and
     * 5.
     */
    private static final int GROUP_SIZE = 10;

    private final TaskPoolService taskPoolService;

    private final GlobalEnableService globalEnableService;

    /**
     * Guards doConfig and undoConfig of this instance. The RUNNING/DELETING filter reads state
     * rows that initTaskData then writes, so without it two concurrent requests could both find a
     * node idle and both submit it.
     */
    private final Object taskEntityInitLock = new Object();

    private final NodebFlowMonitorDao nodebFlowMonitorDao;
    private final EntityAppService entityAppService;
    private final NodeCfgStateDao nodeCfgStateDao;

    @Autowired
    private Srv6VpnMonitorDao srv6VpnMonitorDao;

    @Autowired
    private StaticFlowMonitorDao staticFlowMonitorDao;

    @Autowired
    private VllMonitorInfoDao vllMonitorInfoDao;

    @Autowired
    private NodeIdPlanUtil nodeIdPlanUtil;

    @Autowired
    private PtnWhiteListDao ptnWhiteListDao;

    @Autowired
    private WhiteListDeviceInfoDao whiteListDeviceInfoDao;

    @Autowired
    public GlobalEnableConfig(GlobalEnableService globalEnableService,
                              TaskPoolService taskPoolService,
                              NodeCfgStateDao nodeCfgStateDao,
                              NodebFlowMonitorDao nodebFlowMonitorDao,
                              EntityAppService entityAppService) {
        this.globalEnableService = globalEnableService;
        this.taskPoolService = taskPoolService;
        this.nodeCfgStateDao = nodeCfgStateDao;
        this.nodebFlowMonitorDao = nodebFlowMonitorDao;
        this.entityAppService = entityAppService;
    }

    @Override
    public IfitConfigResp doConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        synchronized (taskEntityInitLock) {
            LOGGER.info("The kpi config req = {}", ifitConfigReq);
            // The true flag marks an enable task; saveNewEntities and
            // updateExistEntitiesAsStarting read it to choose RUNNING over DELETING.
            GlobalEnableTask configTask = new GlobalEnableTask(globalEnableService, ifitConfigReq,
                EnableCfgTaskType.getTaskCfgType(ifitConfigReq.getCfgType()), true, new OperLogParams(
                HttpContextUtil.getLoginAddress(context), HttpContextUtil.getUserName(context), "", "", ""));
            // Each returned task is a copy holding at most GROUP_SIZE node ids, with nodes already
            // in progress removed.
            List<GlobalEnableTask> tasks = filterRunningIds(ifitConfigReq, configTask);
            for (GlobalEnableTask singleTask : tasks) {
                if (!AnlyCollectionUtils.isEmpty(singleTask.getEntityIdList())) {
                    // A failed entity-service check skips only this group; the groups before and
                    // after it are still submitted.
                    if (!initTaskData(singleTask)) {
                        LOGGER.error("init task data failed return without deploy");
                        continue;
                    }
                    taskPoolService.submitTask(singleTask);
                }
            }
        }
        return toIfitConfigResp();
    }

    @Override
    public IfitConfigResp undoConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        // 校验是否配置白名单， 若配置白名单不允许 删除
        List<String> filterNodeNames = Collections.synchronizedList(new ArrayList<>(ifitConfigReq.getConfigItems().size()));
        synchronized (taskEntityInitLock) {
            // The false flag makes this a removal task, so its state rows are written as DELETING.
            GlobalEnableTask configTask = new GlobalEnableTask(globalEnableService, ifitConfigReq,
                EnableCfgTaskType.getTaskCfgType(ifitConfigReq.getCfgType()), false, new OperLogParams(
                HttpContextUtil.getLoginAddress(context), HttpContextUtil.getUserName(context), "", "", ""));
            List<GlobalEnableTask> tasks = filterRunningIds(ifitConfigReq, configTask);
            for (GlobalEnableTask singleTask : tasks) {
                // SRV6场景只过滤不能删除的节点，其余节点正常删除；其他场景存在不能删除的节点则整体失败
                try {
                    // The SRv6 filter sets the group's pruned id list before the emptiness check
                    // below, so a group whose nodes are all blocked is never submitted.
                    if ("SRV6".equals(ifitConfigReq.getApp())) {
                        filterNodeNames.addAll(filterNodeAlreadyConfigIfitMonitor(ifitConfigReq, singleTask));
                        LOGGER.warn("node already config ifit monitor: {}", JsonUtil.toJson(filterNodeNames));
                        filterNodeNames.addAll(filterNodeAlreadyConfigVllMonitor(singleTask));
                        LOGGER.warn("node already config srv6/vll monitor: {}", JsonUtil.toJson(filterNodeNames));
                    } else if (singleTask == tasks.get(0)) {
                        // The nodes of every group are checked before the first group is
                        // submitted, so a blocked node anywhere fails the request as a whole.
                        checkUndoIfitNodes(tasks.stream().flatMap(task -> task.getEntityIdList().stream())
                            .collect(Collectors.toList()));
                    }
                } catch (AnlyServiceException ex) {
                    // Only the check of all groups throws, before any group is submitted.
                    return toFailIfitConfigResp(ex.getMessage());
                }
                if (!AnlyCollectionUtils.isEmpty(singleTask.getEntityIdList())) {
                    if (!initTaskData(singleTask)) {
                        LOGGER.error("init task data failed return without deploy");
                        continue;
                    }
                    taskPoolService.submitTask(singleTask);
                }
            }
        }

        // Names are only added on the SRV6 path, so other apps reach here with an empty list and
        // report success.
        if (AnlyCollectionUtils.isEmpty(filterNodeNames)) {
            return toIfitConfigResp();
        }
        // The total counts every non-empty id in the request, including nodes skipped as already
        // in progress, and is compared with the number of blocked names.
        List<String> totalNodeIds = getUndoNodeIds(ifitConfigReq);
        return cannotDeleteConfigResp(totalNodeIds, filterNodeNames);
    }

    @Override
    public IfitConfigResp modifyConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        // Modify has no behaviour for global enablement: an empty response is returned and no task
        // is created.
        return new IfitConfigResp();
    }

    @Override
    public IfitConfigResp startConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        // Start and stop have no behaviour here and return null.
        return null;
    }

    @Override
    public IfitConfigResp stopConfig(HttpContext context, IfitConfigReq ifitConfigReq) {
        return null;
    }

    /**
     * Returns the request's node ids minus those already RUNNING or DELETING for the task's
     * configuration type, cut into GROUP_SIZE groups. Each group is a copy of the template task
     * given a fresh ArrayList of its ids. An empty remainder yields no tasks.
     */
    private List<GlobalEnableTask> filterRunningIds(IfitConfigReq req, GlobalEnableTask task) {
        // 在设备状态表中筛选掉状态为进行中的设备
        List<String> ids = req.getConfigItems().stream().map(e -> e.getId()).collect(Collectors.toList());
        List<NodeCfgStateEntity> runningNodes = nodeCfgStateDao.findByState(ids, task.getTaskCfgType(),
            DeployTaskStateEnum.RUNNING.getValue());
        List<NodeCfgStateEntity> deletingNodes = nodeCfgStateDao.findByState(ids, task.getTaskCfgType(),
            DeployTaskStateEnum.DELETING.getValue());
        List<String> runningIds = runningNodes.stream().map(e -> e.getNodeId()).collect(Collectors.toList());
        runningIds.addAll(deletingNodes.stream().map(e -> e.getNodeId()).collect(Collectors.toList()));
        // Example: request ids [a,b,c,d], with b RUNNING and d DELETING, leave [a,c] as one group.
        ids.removeAll(runningIds);
        LOGGER.info(Arrays.toString(ids.toArray()));
        List<GlobalEnableTask> tasks = new ArrayList<>();
        for (List<String> groupIds : Lists.partition(ids, GROUP_SIZE)) {
            GlobalEnableTask globalEnableTask = task.copyTask(task);
            globalEnableTask.setEntityIdList(new ArrayList<>(groupIds));
            tasks.add(globalEnableTask);
        }
        return tasks;
    }

    /**
     * Confirms the group's nodes through the entity service, asking for the ESQM and IFIT
     * capabilities. It then brings every confirmed node's state row to RUNNING (enable) or
     * DELETING (undo), creating rows that don't exist yet, and rewrites the task's nodes, ids and
     * state rows from the confirmed set. Returns false, without writing any state, when the
     * service returns no nodes or a node id the task didn't ask for.
     */
    private boolean initTaskData(GlobalEnableTask task) {
        // 查询sdk 获取设备，不在sdk的设备过滤掉
        List<String> ids = task.getEntityIdList();
        List<Node> nodes = SdkUtil.initNodesByReq(ids, entityAppService, Arrays.asList(CapId.ESQM, CapId.IFIT));
        if (AnlyCollectionUtils.isEmpty(nodes)) {
            LOGGER.error("sdk query returned empty nodes for ids: {}", ids);
            return false;
        }
        List<String> nodeIds = nodes.stream().map(e -> e.getId()).collect(Collectors.toList());
        // Example: for task ids [a,b,c], a reply of [a,c] narrows the task to [a,c], while a reply
        // of [a,d] rejects the group.
        if (!SdkUtil.listEqualWithoutOrder(nodeIds, ids)) {
            if (!ids.containsAll(nodeIds)) {
                LOGGER.error("sdk returned unexist ids, sdk node ids: {}, task ids: {}", nodeIds, ids);
                return false;
            } else {
                LOGGER.warn("sdk returned ids is less than task ids, use sdk ids for task, sdk node ids: {}, task ids: {}", nodeIds, ids);
                ids = nodeIds;
            }
        }
        // 获取配置表状态
        List<NodeCfgStateEntity> existEntities = nodeCfgStateDao.findByNodeIdsAndCfgType(ids, task.getTaskCfgType());

        // 修改配置中的状态
        updateExistEntitiesAsStarting(existEntities, task);

        // 保存新的配置状态
        List<String> existIds = existEntities.stream().map(e -> e.getNodeId()).collect(Collectors.toList());
        // Nodes without a state row for this configuration type get new rows; rows that already
        // exist were updated just above.
        List<Node> newNodes = nodes.stream().filter(e -> !existIds.contains(e.getId())).collect(Collectors.toList());
        List<NodeCfgStateEntity> newEntities = saveNewEntities(newNodes, task);
        List<NodeCfgStateEntity> allEntities = new LinkedList<>(existEntities);
        allEntities.addAll(newEntities);
        // 任务重置
        task.setNodes(nodes);
        // Resetting the ids from the confirmed nodes drops any id the service didn't return, so
        // the pool task only works on nodes that now have a state row.
        task.setEntityIdList(nodes.stream().map(e -> e.getId()).collect(Collectors.toList()));
        task.setNodeCfgStateEntities(allEntities);
        return true;
    }

    /**
     * Builds state rows for nodes that have none, using RUNNING for enable and DELETING for undo,
     * and saves them.
     */
    private List<NodeCfgStateEntity> saveNewEntities(List<Node> newNodes, GlobalEnableTask task) {
        List<NodeCfgStateEntity> newEntities;
        if (task.isEnable()) {
            newEntities = NodeCfgStateEntityUtil.buildByIds(newNodes, DeployTaskStateEnum.RUNNING, task.getSolution(),
                task.getDomainType(), task.getTaskCfgType());
        } else {
            newEntities = NodeCfgStateEntityUtil.buildByIds(newNodes, DeployTaskStateEnum.DELETING, task.getSolution(),
                task.getDomainType(), task.getTaskCfgType());
        }
        // Node ids are planned onto the rows before saving, so the stored rows carry them.
        nodeIdPlanUtil.applyIfitNodeIds(newEntities);
        nodeCfgStateDao.saveConfig(newEntities);
        return newEntities;
    }

    /**
     * Marks existing rows with the task's in-progress state and saves them in one update call. The
     * configuration type is checked by substring: one containing LEARNING sets the IFIT flag, one
     * containing IFIT sets the ESQM flag, and a type containing both sets both flags.
     */
    private void updateExistEntitiesAsStarting(List<NodeCfgStateEntity> existEntities, GlobalEnableTask task) {
        // 更新所有状态为进行中
        String state = task.isEnable()
            ? DeployTaskStateEnum.RUNNING.getValue()
            : DeployTaskStateEnum.DELETING.getValue();
        for (NodeCfgStateEntity entity : existEntities) {
            if (task.getTaskCfgType().contains("LEARNING")) {
                entity.setIfitEnabled(true);
            }
            if (task.getTaskCfgType().contains("IFIT")) {
                entity.setEsqmEnabled(true);
            }

            entity.setDeployState(state);
        }
        // 更新配置表状态
        nodeCfgStateDao.updateConfigState(existEntities);
    }

    /**
     * The single undo check for non-SRV6 apps; it signals a blocked node by throwing rather than
     * by returning a result.
     */
    private void checkUndoIfitNodes(List<String> nodeIds) throws AnlyServiceException {
        cannotUndoNodeAlreadyConfigNodebFlowMonitor(nodeIds);
    }

    /**
     * Counts, across all given node ids, NodeB flow monitors, static flow monitors and white-list
     * group memberships. Any count above zero throws, so one dependent node blocks the whole list.
     */
    private void cannotUndoNodeAlreadyConfigNodebFlowMonitor(List<String> nodeIds) throws AnlyServiceException {
        long nodeAlreadyConfigNodebFlowNums = nodebFlowMonitorDao.countExistNodeIdNums(nodeIds);
        long staticFlowConfigNodeNums = staticFlowMonitorDao.countExistNodeIdNums(nodeIds);
        long whiteListGroupNodeNums = whiteListDeviceInfoDao.getGroupInfoCountByNodeID(nodeIds);
        LOGGER.warn("nodeIds is {} whiteListGroupNodeNums is {}", nodeIds, whiteListGroupNodeNums);
        if (nodeAlreadyConfigNodebFlowNums > 0 || staticFlowConfigNodeNums > 0 || whiteListGroupNodeNums > 0) {
            throw new AnlyServiceException(
                "there exists node that already config white list group or nodeb flow monitor or static flow monitor");
        }
    }

    /**
     * 过滤已成功创建SRv6监控关系的节点，这些节点不能删除
     */
    private List<String> filterNodeAlreadyConfigIfitMonitor(IfitConfigReq ifitConfigReq, GlobalEnableTask configTask) {
        // Checks every node id in the request, not only this group's. A node outside the group
        // ends the inner loop at once, so each call only prunes and reports nodes of the current
        // group.
        List<String> nodeIds = getUndoNodeIds(ifitConfigReq);
        List<String> filterNodeNames = new ArrayList<>(nodeIds.size());
        //隐性学习不下发显隐性对应的南向接口，在删除时也过滤显隐性对应的传输关系
        if (IFIT.equals(configTask.getTaskCfgType())) {
            return filterNodeNames;
        }
        if (AnlyCollectionUtils.isEmpty(nodeIds)) {
            return filterNodeNames;
        }

        List<String> taskNodeIds = configTask.getEntityIdList();
        GlobalEnableTask sourceTask = configTask;
        for (String nodeId : nodeIds) {
            List<Srv6VpnMonitorInfoDb> monitorInfos = srv6VpnMonitorDao.searchSrv6ByNodeId(nodeId);
            if (CollectionUtils.isEmpty(monitorInfos)) {
                continue;
            }
            String createFailStatus = DeployStepStateEnum.FAILURE.getValue();
            for (Srv6VpnMonitorInfoDb monitorInfo : monitorInfos) {
                // A node is filtered on its first monitor row whose status is not FAILURE.
                // Removing it makes the next row fall into the break, so a node is reported at
                // most once; a node whose rows all failed stays in the task and is removed as
                // usual.
                if (taskNodeIds.contains(nodeId) == true) {
                    if (!createFailStatus.equals(monitorInfo.getStatus())) {
                        taskNodeIds.remove(nodeId);
                        // The detailed state written back marks the IFIT step as not allowed to
                        // delete.
                        Map<String, String> resultMap = buildSuccDetailState(nodeId, sourceTask);

                        // 该设备srv6 iom成功创建关系，不能删除：
                        nodeCfgStateDao.updateDetailStateById(nodeId, configTask.getTaskCfgType(), resultMap.get("detailedDeployState"), System.currentTimeMillis());
                        filterNodeNames.add(resultMap.get("name"));
                    }
                } else {
                    break;
                }
            }
        }
        // The pruned list is set back on the task, so initTaskData and the pool only see nodes
        // still allowed to be removed.
        configTask.setEntityIdList(taskNodeIds);
        LOGGER.warn("to undo config, taskNodeIds: {}", JsonUtil.toJson(taskNodeIds));
        return filterNodeNames;

    }

    /**
     * 根据请求删除VLL监控关系判断哪些设备和vll关联，并且在vll服务中存在
     */
    private List<String> filterNodeAlreadyConfigVllMonitor(GlobalEnableTask configTask) {
        // Works on the group's ids after the SRv6 filter has already pruned them.
        List<String> taskNodeIds = configTask.getEntityIdList();
        if (AnlyCollectionUtils.isEmpty(taskNodeIds)) {
            return Collections.emptyList();
        }
        // 查询在vll中存在的设备，并从删除中设备列表中进行过滤
        List<VllMonitorInfo> vllMonitorInfos = vllMonitorInfoDao.queryVllMonitorByNodeIds(taskNodeIds);
        List<String> nodesWithInstance = new ArrayList<>();
        for (VllMonitorInfo vllMonitorInfo : vllMonitorInfos) {
            nodesWithInstance.addAll(Srv6MonitorUtil.getNodeIds(vllMonitorInfo));
        }
        // 取出需要过滤的设备
        List<String> filterNodes = new ArrayList<>();
        filterNodes.addAll(taskNodeIds);
        // Takes the intersection of the group's ids with the nodes that any VLL monitor refers to;
        // for example, group [a,b,c] with monitors on b and x gives [b].
        filterNodes.retainAll(nodesWithInstance);
        // 将这些设备从删除设备列表中清除，防止下发
        taskNodeIds.removeAll(nodesWithInstance);
        // 返回错误信息
        List<NodeCfgStateEntity> nodeCfgStateEntities = nodeCfgStateDao.findByNodeIdsAndCfgType(filterNodes, configTask.getTaskCfgType());
        // Names come from the state rows of the filtered nodes; a filtered node with no row for
        // this configuration type adds no name.
        return nodeCfgStateEntities.stream().map(NodeCfgStateEntity::getDeviceName).collect(Collectors.toList());
    }

    /**
     * Builds the device name and a rewritten detailed state for a node kept out of an SRv6 undo,
     * read from the node's state row for the task's configuration type; with no row, both values
     * are null.
     */
    private Map<String, String> buildSuccDetailState(String nodeId, GlobalEnableTask configTask) {
        // 根据节点与配置类型查询数据库
        String detailedDeployState = null;
        String deviceName = null;
        List<String> ids = new ArrayList<>(1);
        ids.add(nodeId);
        List<NodeCfgStateEntity> nodeCfgStateEntities = nodeCfgStateDao.findByNodeIdsAndCfgType(ids, configTask.getTaskCfgType());
        for (NodeCfgStateEntity entity : nodeCfgStateEntities) {
            if (nodeId.equals(entity.getNodeId())) {
                detailedDeployState = entity.getDetailedDeployState();
                deviceName = entity.getDeviceName();
                break;
            }
        }
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("name", deviceName);
        // An empty or null detailed state is stored back unchanged.
        if (StringUtils.isEmpty(detailedDeployState)) {
            resultMap.put("detailedDeployState", detailedDeployState);
            return resultMap;
        }
        List<StepState> stepStates = StepStatusUtil.parseDetailStateForUi(detailedDeployState);

        String ifitStatus = null;
        String srv6TemetryStatus = null;
        // A step named IFIT becomes the not-allowed-to-delete status. Any other step keeps its own
        // status under the SRv6 subscription label, and the last such step wins.
        for (StepState stepState : stepStates) {
            if ("IFIT".equals(stepState.getName())) {
                // 存在依赖的srv6_iom
                ifitStatus = "IfitEnableAtomicService:" + DeployStepStateEnum.NOTALLOW_DELETE.getValue();
            } else {
                srv6TemetryStatus = "Srv6SubscriptionEnableAtomicService:" + stepState.getStatus();
            }
        }
        // Example: steps IFIT and one other with status S give the IFIT part with
        // NOTALLOW_DELETE's value, a comma, then Srv6SubscriptionEnableAtomicService:S. A missing
        // part is written as the text null by string concatenation.
        detailedDeployState = ifitStatus + "," + srv6TemetryStatus;
        resultMap.put("detailedDeployState", detailedDeployState);
        return resultMap;

    }

    /**
     * Collects request ids in request order, skipping null or empty ones; duplicates are kept.
     */
    private List<String> getUndoNodeIds(IfitConfigReq srv6ConfigReq) {
        List<ConfigItem> configItems = srv6ConfigReq.getConfigItems();
        List<String> nodeIds = new ArrayList<>(configItems.size());
        for (ConfigItem configItem : configItems) {
            if (!StringUtils.isEmpty(configItem.getId())) {
                nodeIds.add(configItem.getId());
            }
        }
        return nodeIds;
    }


    /**
     * Builds the undo response when some nodes were kept: PARTIAL_SUCCESS if the request had more
     * ids than blocked names, otherwise FAIL. Example: 5 ids with 2 blocked names give
     * PARTIAL_SUCCESS; 3 ids with 3 blocked names give FAIL.
     */
    private com.syberel.sqmipranservice.model.IfitConfigResp cannotDeleteConfigResp(List<String> totalNodeIds,
        List<String> filterNodeNames) {
        com.syberel.sqmipranservice.model.IfitConfigResp.StatusEnum totalState = null;
        if (totalNodeIds.size() > filterNodeNames.size()) {
            totalState = com.syberel.sqmipranservice.model.IfitConfigResp.StatusEnum.PARTIAL_SUCCESS;
        } else {
            totalState = com.syberel.sqmipranservice.model.IfitConfigResp.StatusEnum.FAIL;
        }
        com.syberel.sqmipranservice.model.IfitConfigResp ifitConfigResp =
            new com.syberel.sqmipranservice.model.IfitConfigResp();
        ifitConfigResp.setStatus(totalState);
        ifitConfigResp.setErrMsg("there exists node that already config white list group or nodeb flow monitor or static flow monitor: " + JsonUtil.toJson(filterNodeNames));
        return ifitConfigResp;
    }

    @Override
    public String supportFeature() {
        return CONFIG_FEATURE;
    }
}
