/*
 * Pushes the iFIT global enable or disable setting to network elements for a global enable task
 * and, when enabling, pushes per-device iFIT node IDs as well, then records which nodes succeeded.
 * deploy is the entry point. It narrows the task through DeviceShareUtil, seeds per-node step
 * states under one step type, runs the global step, and runs the node-ID step only when enabling.
 * Each step sends one ConfigProxy request per page of nodes, maps the echo results back to
 * step-state entities by RSS UUID, and hands failures to EnableCfgStepHandler and to the task's
 * operation logger. The stored step states are then read back to save SDK node data and to set the
 * task's successful node IDs.
 */
package com.syberel.ifit.config.pool;

import com.google.common.collect.Maps;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.AnlyObjectUtils;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.syberel.ifit.config.dao.NodeCfgStateDao;
import com.syberel.ifit.config.dao.NodeStepCfgStateDao;
import com.syberel.ifit.config.persistence.model.EnableCfgStepType;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.ifit.config.support.ConfigEchoUtils;
import com.syberel.ifit.config.support.IfitConfigProUtils;
import com.syberel.ifit.config.task.GlobalEnableTask;
import com.syberel.ifit.config.util.IfitNodeIdCaculate;
import com.syberel.ifit.config.util.NodeIdPlanUtil;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.ifit.iterator.ListPageIterator;
import com.syberel.ifit.proxy.ConfigProxy;
import com.syberel.sqmipranservice.model.NodeID;
import com.syberel.ifit.config.pool.model.ResultPara;
import com.syberel.sqmipranservice.model.SetIFitGlobalInput;
import com.syberel.sqmipranservice.model.SetIFitGlobeInputInfo;
import com.syberel.sqmipranservice.model.SetIFitNodeIDInput;
import com.syberel.sqmipranservice.model.SetIFitNodeIDInputInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service implementing the iFIT step of a global enable task; deploy and
 * setFailedStateWhenException override hooks of EnableTaskService.
 */
@Service
public class IfitEnableAtomicService extends EnableTaskService {

    private static final OssLog LOGGER = OssLogFactory.getLogger(IfitEnableAtomicService.class);

    /**
     * Values written as the iFIT state of the global request; getIfitOpParam picks one from the
     * task's enable flag.
     */
    private static final String PARAM_IFIT_ENABLE = "Enable";
    private static final String PARAM_IFIT_DISABLE = "Disable";

    /**
     * SRV6 must equal the task config type exactly, while LEARNING only needs to occur inside it;
     * syncSdkNodeStateFromEntity relies on this difference.
     */
    private static final String SRV6 = "SRV6";
    private static final String LEARNING = "LEARNING";

    /**
     * Step type key passed to initNewReq, handleFailedResult, updateSuccStepState and every DAO
     * query here, so all of them read and write the same step-state rows.
     */
    private static final String MY_STEP_CFG_TYPE = EnableCfgStepType.IFIT_IFIT.getValue();

    /**
     * Fixed reasons logged for every device of a page whose request threw, because no per-device
     * echo exists in that case.
     */
    private static final String EXCEPTION_WHEN_SEND_SET_IFIT_GLOBAL_REASON = "Exception occurred during deploying ifit.";
    private static final String EXCEPTION_WHEN_SET_IFIT_NODE_ID_INPUT = "Exception occurred during deploying ifit node-id.";

    /**
     * Most collaborators come from the CfgCoreBeans aggregate in the constructor; only this
     * handler is final.
     */
    private final EnableCfgStepHandler enableCfgStepHandler;
    private EnableCfgTaskHandler enableCfgTaskHandler;
    private ConfigProxy configProxy;
    private ConfigEchoUtils configEchoUtils;
    private IfitNodeIdCaculate ifitNodeIdCaculate;
    private NodeStepCfgStateDao nodeStepCfgStateDao;

    private IfitConfigProUtils ifitConfigProUtils;
    private DeviceShareUtil deviceShareUtil;

    /**
     * Field-injected, unlike the constructor-supplied collaborators, so it is set only after
     * construction and must not be used inside the constructor.
     */
    @Autowired
    private NodeCfgStateDao nodeCfgStateDao;

    @Autowired
    private NodeIdPlanUtil nodeIdPlanUtil;

    /**
     * Copies the four shared beans out of CfgCoreBeans and keeps the directly injected utilities.
     */
    @Autowired
    public IfitEnableAtomicService(CfgCoreBeans cfgCoreBeans,
            IfitNodeIdCaculate ifitNodeIdCaculate,
            NodeStepCfgStateDao nodeStepCfgStateDao,
            IfitConfigProUtils ifitConfigProUtils,
            DeviceShareUtil deviceShareUtil) {
        this.enableCfgStepHandler = cfgCoreBeans.getEnableCfgStepHandler();
        this.enableCfgTaskHandler = cfgCoreBeans.getEnableCfgTaskHandler();
        this.configProxy = cfgCoreBeans.getConfigProxy();
        this.configEchoUtils = cfgCoreBeans.getConfigEchoUtils();
        this.ifitNodeIdCaculate = ifitNodeIdCaculate;
        this.nodeStepCfgStateDao = nodeStepCfgStateDao;

        this.ifitConfigProUtils = ifitConfigProUtils;
        this.deviceShareUtil = deviceShareUtil;
    }

    /**
     * Maps the enable flag to the request value: true gives "Enable", false gives "Disable".
     */
    static String getIfitOpParam(boolean enable) {
        if (enable) {
            return PARAM_IFIT_ENABLE;
        } else {
            return PARAM_IFIT_DISABLE;
        }
    }

    /**
     * Builds one global request for a page; the state is set before the empty check, so an empty
     * page still yields a request with a state and an empty NE list.
     */
    private SetIFitGlobalInput getSetIfitGlobalInputRequest(List<NodeStepCfgStateEntity> needReqNodeStates,
            boolean enable) {

        SetIFitGlobalInput input = new SetIFitGlobalInput();
        SetIFitGlobeInputInfo setIFitGlobeInputInfo = new SetIFitGlobeInputInfo();
        setIFitGlobeInputInfo.setIfitState(getIfitOpParam(enable));
        setIFitGlobeInputInfo.setNeList(new ArrayList<String>());

        input.setInput(setIFitGlobeInputInfo);

        if (CollectionUtils.isEmpty(needReqNodeStates)) {
            LOGGER.error("nodes is null, build SetIFitGlobalInput failed.");
            return input;
        }

        // The NE list holds RSS UUIDs, which is also the key the echo results are matched on
        // later.
        for (NodeStepCfgStateEntity nodeState : needReqNodeStates) {
            setIFitGlobeInputInfo.getNeList().add(nodeState.getNodeRssUuid());
        }

        return input;
    }

    /**
     * Builds the node-ID request for a page, one NodeID entry per node state in page order; an
     * empty or null page returns a request with an empty node list.
     */
    private SetIFitNodeIDInput getSetIfitNodeIdInput(List<NodeStepCfgStateEntity> needReqNodeStates) {

        SetIFitNodeIDInput setIfitNodeIdInput = new SetIFitNodeIDInput();
        SetIFitNodeIDInputInfo setIfitNodeIdInputInfo = new SetIFitNodeIDInputInfo();
        setIfitNodeIdInput.setInput(setIfitNodeIdInputInfo);
        setIfitNodeIdInputInfo.setNodeList(new ArrayList<NodeID>());

        if (needReqNodeStates == null || needReqNodeStates.isEmpty()) {
            return setIfitNodeIdInput;
        }

        // Planned node IDs are keyed by node ID, not by RSS UUID, while each entry's NE ID is the
        // RSS UUID.
        Map<String, Integer> neNodeIdMap = nodeIdPlanUtil.applyIfitNodeIdsForCfgNes(needReqNodeStates);

        for (NodeStepCfgStateEntity nodeState : needReqNodeStates) {
            NodeID nodeId = new NodeID();
            nodeId.setNeId(nodeState.getNodeRssUuid());
            // -1 marks a node with no planned ID; such an entry is still sent, but without a node
            // ID. Example: map {n1=5} and page [n1, n2] gives n1 with node ID 5 and n2 with none.
            Integer nodeIdInt = neNodeIdMap.getOrDefault(nodeState.getNodeId(), -1);
            if (nodeIdInt != -1) {
                nodeId.setNodeId(nodeIdInt);
            }
            setIfitNodeIdInputInfo.getNodeList().add(nodeId);
        }

        return setIfitNodeIdInput;
    }

    /**
     * Delegates to the step handler, passing this class's simple name as the tag of the failing
     * component.
     */
    @Override
    public void setFailedStateWhenException(List<String> idList) {
        this.enableCfgStepHandler.setStepFailedStateWhenException(idList, this.getClass().getSimpleName());
    }

    /**
     * The step work runs on the narrowed task from changeStautsWithoutDeploy, while the sync and
     * success count use the original task and its full entity list.
     */
    @Override
    public void deploy(GlobalEnableTask task, List<String> lastFailedIds) {
        // When the narrowed task has no entity IDs, both requests and the success report are
        // skipped, but the sync and success count below still run.
        GlobalEnableTask ifitTask = deviceShareUtil.changeStautsWithoutDeploy(task, nodeCfgStateDao);

        // 没有需要下发的设备时，跳过ifit全局配置和设备ID的下发
        if (!AnlyCollectionUtils.isEmpty(ifitTask.getEntityIdList())) {

            //初始化任务的步骤状态
            EnableTaskRunningStates currentStates = this.enableCfgStepHandler
                    .initNewReq(ifitTask, Collections.emptyList(), MY_STEP_CFG_TYPE);

            // Enabling sends the global setting first and the node IDs after it; disabling sends
            // only the global setting.
            if (ifitTask.isEnable()) {
                //下发ifit全局使能
                deployEnableIfit(ifitTask, currentStates);
                //下发ifit设备id
                deployEnableIfitNodeId(ifitTask, currentStates);
            } else {
                //下发ifit全局去使能
                deployEnableIfit(ifitTask, currentStates);
            }

            // 汇报节点的下发时状态
            this.enableCfgStepHandler.updateSuccStepState(currentStates.getNeedCfgNodes(),
                    ifitTask.isEnable(),
                    MY_STEP_CFG_TYPE);
        }

        // 统一处理数据
        this.syncSdkNodeStateFromEntity(task);
        // 统计ifit下发成功的结点
        List<NodeStepCfgStateEntity> cfgStateEntities = nodeStepCfgStateDao.findByNodeIdsAndType(
                task.getEntityIdList(), MY_STEP_CFG_TYPE);
        // Only rows whose deploy state counts as success go in. Example: rows n1=success and
        // n2=failed give {n1}.
        Set<String> ifitSuccessNodeIds = cfgStateEntities.stream()
                .filter(node -> DeployStepStateEnum.isSucc(node.getDeployState()))
                .map(NodeStepCfgStateEntity::getNodeId).collect(
                        Collectors.toSet());
        task.setIfitSuccessNodeIds(ifitSuccessNodeIds);
    }

    /**
     * Builds "not support ifit" reasons from each node's detailed device subtype and product
     * version and logs them as node-ID failures.
     */
    private void logIfitFailed(GlobalEnableTask task, List<NodeStepCfgStateEntity> unSupportIfitDevice) {
        if (AnlyCollectionUtils.isEmpty(unSupportIfitDevice)) {
            return;
        }
        List<Node> allNodes = task.getNodes();
        // Index of the task's nodes by ID, so each unsupported state finds its node without a
        // scan.
        Map<String, Node> nodeMap = Maps.newHashMapWithExpectedSize(allNodes.size());
        for (Node node : allNodes) {
            nodeMap.put(node.getId(), node);
        }
        // States whose node ID is not among the task's nodes are dropped instead of producing a
        // null entry.
        List<Node> nodes = unSupportIfitDevice.stream().map(nodeState -> nodeMap.get(nodeState.getNodeId()))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        Map<String, String> failedDeviceNameToReason = new HashMap<>(16);
        nodes.forEach(node -> {
            String deviceName = node.getName();
            // Reasons are keyed by device name, so two nodes with the same name keep only the last
            // reason.
            String reason = String.format(Locale.ENGLISH, "DeviceType:%s,Version:%s,not support ifit.",
                    node.getDetailDeviceSubType(), node.getDetailProductVersion());
            failedDeviceNameToReason.put(deviceName, reason);
        });
        task.getGlobalEnableOperLogger().logDeployIfitNodeIdFailed(failedDeviceNameToReason);
    }

    /**
     * Sends the global enable or disable setting page by page. Each page either completes or is
     * marked wholly failed, so one page's exception does not stop the later pages.
     */
    private void deployEnableIfit(GlobalEnableTask configTask, EnableTaskRunningStates currentStates) {

        List<NodeStepCfgStateEntity> allNeedReqNodeStates = currentStates.getNeedCfgNodes();

        if (CollectionUtil.isEmpty(allNeedReqNodeStates)) {
            LOGGER.info("deployEnableIfit DO/UNDO[{}]: needReqNodeStates are empty", configTask.isEnable());
            return;
        }

        // Page size is read from configuration on each call. Example: 250 nodes with size 100 give
        // pages of 100, 100 and 50.
        int pageSize = ifitConfigProUtils.getIfitConfigBatchMaxNum();
        ListPageIterator<NodeStepCfgStateEntity> pageIterator = new ListPageIterator<>(allNeedReqNodeStates, pageSize);

        LOGGER.warn("[batch deployEnableIfit] totalNum: {}, pageSize: {}", allNeedReqNodeStates.size(), pageSize);
        while (pageIterator.hasNext()) {
            LOGGER.warn("[batch deployEnableIfit] {}", pageIterator.state());
            List<NodeStepCfgStateEntity> needReqNodeStates = pageIterator.next();

            List<NodeStepCfgStateEntity> failedStepCfgStates;
            try {
                //下发
                SetIFitGlobalInput setIfitGlobalInput = getSetIfitGlobalInputRequest(needReqNodeStates,
                        configTask.isEnable());
                // Result map of per-object echoes; each ResultPara carries the object ID, which is
                // matched against RSS UUIDs, and a description that decides success.
                Map<String, ResultPara> map = configProxy.sendSetIfitGlobal(setIfitGlobalInput);
                //解析
                failedStepCfgStates = filterFailedIfitGlobalResultRssUuid(map, needReqNodeStates, configTask.isEnable());
                //处理失败的结点
                this.enableCfgStepHandler.handleFailedResult(failedStepCfgStates,
                        allNeedReqNodeStates,
                        configTask,
                        MY_STEP_CFG_TYPE);

                //记录日志
                logDeployIfitFailed(failedStepCfgStates, map, configTask);
            } catch (AnlyServiceException e) {
                // The page is copied so the failed list is a list separate from the paging source.
                LOGGER.error("exception when sendSetIfitGlobal, reason: {}", e.getMessage());
                //由于发生异常、所有结点都置对应的失败
                failedStepCfgStates = new ArrayList<>(needReqNodeStates);
                //处理失败的结点
                this.enableCfgStepHandler.handleFailedResult(failedStepCfgStates,
                        allNeedReqNodeStates,
                        configTask,
                        MY_STEP_CFG_TYPE);

                //记录日志
                logDeployIfitException(failedStepCfgStates, configTask);
            }
        }
        LOGGER.warn("[batch SendSetIfitGlobal ] end");
    }

    /**
     * Maps failed step states to node config states for device names and gives each device the
     * same exception reason.
     */
    private void logDeployIfitException(List<NodeStepCfgStateEntity> failedStepCfgStates,
            GlobalEnableTask configTask) {
        List<NodeCfgStateEntity> failedCfgStates = enableCfgTaskHandler.toNodeCfgStates(
                failedStepCfgStates,
                configTask.getTaskCfgType());
        Map<String, String> failedDeviceNameToReason = new HashMap<>(16);
        failedCfgStates.forEach(cfgState -> {
            String deviceName = cfgState.getDeviceName();
            failedDeviceNameToReason.put(deviceName, EXCEPTION_WHEN_SEND_SET_IFIT_GLOBAL_REASON);
        });

        configTask.getGlobalEnableOperLogger().logDeployIfitFailed(failedDeviceNameToReason);
    }

    /**
     * Logs the echoed description of each failed device as its reason, looked up by the device's
     * RSS UUID.
     */
    private void logDeployIfitFailed(List<NodeStepCfgStateEntity> failedStepCfgStates,
            Map<String, ResultPara> map,
            GlobalEnableTask configTask) {
        List<NodeCfgStateEntity> failedCfgStates = enableCfgTaskHandler.toNodeCfgStates(
                failedStepCfgStates,
                configTask.getTaskCfgType());
        // Rebuilds the UUID-to-reason map from the raw echoes, using the same success test as the
        // failure filter, so the reasons match the failed set.
        Map<String, String> failedRssUuidToReason = parseFailedIfitGlobalResult(map, configTask.isEnable());
        Map<String, String> failedDeviceNameToReason = new HashMap<>(16);
        failedCfgStates.forEach(nodeState -> {
            String deviceName = nodeState.getDeviceName();
            String reason = failedRssUuidToReason.get(nodeState.getNodeRssUuid());
            failedDeviceNameToReason.put(deviceName, reason);
        });

        configTask.getGlobalEnableOperLogger().logDeployIfitFailed(failedDeviceNameToReason);
    }

    /**
     * Same as logDeployIfitFailed but for the node-ID step, using the node-ID success test and the
     * node-ID failure logger.
     */
    private void logDeployIfitNodeIdFailed(List<NodeStepCfgStateEntity> failedStepCfgStates,
            Map<String, ResultPara> map,
            GlobalEnableTask configTask) {
        List<NodeCfgStateEntity> failedCfgStates = enableCfgTaskHandler.toNodeCfgStates(
                failedStepCfgStates,
                configTask.getTaskCfgType());
        Map<String, String> failedUuidToReason = parseFailedSetIfitNodeId(map);
        Map<String, String> failedDeviceNameToReason = new HashMap<>();
        failedCfgStates.forEach(node -> {
            String deviceName = node.getDeviceName();
            String reason = failedUuidToReason.get(node.getNodeRssUuid());
            failedDeviceNameToReason.put(deviceName, reason);
        });
        configTask.getGlobalEnableOperLogger().logDeployIfitNodeIdFailed(failedDeviceNameToReason);
    }

    /**
     * Collects the object ID and description of each echo that the node-ID success test rejects;
     * an empty response is only logged and gives an empty map.
     */
    private Map<String, String> parseFailedSetIfitNodeId(Map<String, ResultPara> map) {
        Map<String, String> failedRssUuidToReason = new HashMap<>();

        List<ResultPara> resultParas = new ArrayList<>(map.values());
        if (resultParas.isEmpty()) {
            LOGGER.error("setIFitNodeIdOutput's body is empty,  response may parsed failed, output: {}.",
                    JsonUtils.toJson(map));
        }
        for (ResultPara resultPara : resultParas) {
            if (!configEchoUtils.isIfitNodeIdSuccess(resultPara.getDesc())) {
                failedRssUuidToReason.put(resultPara.getObjectId(), resultPara.getDesc());
            }
        }

        return failedRssUuidToReason;
    }

    /**
     * Picks the enable or disable echo test, since the same description can mean success for one
     * operation and failure for the other.
     */
    private boolean isIfitDeploySucc(String desc, boolean enable) {
        return enable ? configEchoUtils.isIfitEnableSuccess(desc) : configEchoUtils.isIfitDisableSuccess(desc);
    }

    /**
     * Object ID to description for every echo that failed for the given operation; a null response
     * gives an empty map.
     */
    private Map<String, String> parseFailedIfitGlobalResult(Map<String, ResultPara> map, boolean enable) {
        Map<String, String> failedRssUuidToReason = new HashMap<>(16);

        if (null == map) {
            return failedRssUuidToReason;
        }

        List<ResultPara> resultParas = new ArrayList<>(map.values());
        for (ResultPara resultPara : resultParas) {
            if (!isIfitDeploySucc(resultPara.getDesc(), enable)) {
                failedRssUuidToReason.put(resultPara.getObjectId(), resultPara.getDesc());
            }
        }

        return failedRssUuidToReason;
    }

    /**
     * Sends node IDs page by page in the same way as deployEnableIfit. Node IDs are planned per
     * page, just before each page's request is built.
     */
    private void deployEnableIfitNodeId(GlobalEnableTask configTask, EnableTaskRunningStates currentStates) {

        List<NodeStepCfgStateEntity> allNeedReqNodeStates = currentStates.getNeedCfgNodes();
        if (CollectionUtil.isEmpty(allNeedReqNodeStates)) {
            LOGGER.info("deployEnableIfitNodeId DO/UNDO[{}]: needReqNodeStates are empty", configTask.isEnable());
            return;
        }

        // Shares the batch size setting with the global step.
        int pageSize = ifitConfigProUtils.getIfitConfigBatchMaxNum();
        ListPageIterator<NodeStepCfgStateEntity> pageIterator = new ListPageIterator<>(allNeedReqNodeStates, pageSize);

        LOGGER.warn("[batch deployEnableIfitNodeId] totalNum: {}, pageSize: {}", allNeedReqNodeStates.size(), pageSize);
        while (pageIterator.hasNext()) {
            LOGGER.warn("[batch deployEnableIfitNodeId] {}", pageIterator.state());
            List<NodeStepCfgStateEntity> needReqNodeStates = pageIterator.next();

            List<NodeStepCfgStateEntity> failedStepCfgStates;
            try {
                //设置设备ID
                SetIFitNodeIDInput setIFitNodeIdInput = getSetIfitNodeIdInput(needReqNodeStates);
                // Sent through the node-ID endpoint; the echoes are judged by isIfitNodeIdSuccess,
                // not by the enable or disable test.
                Map<String, ResultPara> map = configProxy.sendSetNodeId(setIFitNodeIdInput);
                //解析
                failedStepCfgStates = filterFailedSetIfitNodeId(map, needReqNodeStates);

                //处理失败的结点
                this.enableCfgStepHandler.handleFailedResult(failedStepCfgStates,
                        allNeedReqNodeStates,
                        configTask,
                        MY_STEP_CFG_TYPE);

                //记录日志
                logDeployIfitNodeIdFailed(failedStepCfgStates, map, configTask);
            } catch (AnlyServiceException e) {
                LOGGER.error("exception when sendSetIfitGlobal, reason: {}", e.getMessage());
                //由于发生异常、所有结点都置对应的失败
                failedStepCfgStates = new ArrayList<>(needReqNodeStates);
                //处理失败的结点
                this.enableCfgStepHandler.handleFailedResult(failedStepCfgStates,
                        allNeedReqNodeStates,
                        configTask,
                        MY_STEP_CFG_TYPE);

                //记录日志
                logDeployIfitNodeIdException(failedStepCfgStates, configTask);
            }
        }

        LOGGER.warn("[batch deployEnableIfitNodeId] end");
    }

    /**
     * Counterpart of logDeployIfitException for the node-ID step, with its own fixed reason and
     * logger method.
     */
    private void logDeployIfitNodeIdException(List<NodeStepCfgStateEntity> failedStepCfgStates,
            GlobalEnableTask configTask) {
        List<NodeCfgStateEntity> failedCfgStates = enableCfgTaskHandler.toNodeCfgStates(
                failedStepCfgStates,
                configTask.getTaskCfgType());
        Map<String, String> failedDeviceNameToReason = new HashMap<>(16);
        failedCfgStates.forEach(cfgState -> {
            String deviceName = cfgState.getDeviceName();
            failedDeviceNameToReason.put(deviceName, EXCEPTION_WHEN_SET_IFIT_NODE_ID_INPUT);
        });

        configTask.getGlobalEnableOperLogger().logDeployIfitNodeIdFailed(failedDeviceNameToReason);
    }

    /**
     * Returns the page's states whose RSS UUID has a rejected echo. Nodes missing from the
     * response count as not failed, so an empty response marks none failed.
     */
    private List<NodeStepCfgStateEntity> filterFailedSetIfitNodeId(Map<String, ResultPara> map,
            List<NodeStepCfgStateEntity> reqNodeStates) {
        Set<String> failedRssUuids = new HashSet<>(16);

        List<ResultPara> resultParas = new ArrayList<>(map.values());
        // An empty response is logged as a probable parse failure and processing goes on, which
        // leaves the page unfailed.
        if (resultParas.isEmpty()) {
            LOGGER.error("setIFitNodeIdOutput's body is empty, response may parsed failed, output: {}.",
                    JsonUtils.toJson(map));
        }
        for (ResultPara resultPara : resultParas) {
            if (!configEchoUtils.isIfitNodeIdSuccess(resultPara.getDesc())) {
                failedRssUuids.add(resultPara.getObjectId());
            }
        }

        // Output keeps the request order of the page, not the order of the response.
        return reqNodeStates.stream().filter(state -> failedRssUuids.contains(state.getNodeRssUuid()))
                .collect(Collectors.toList());
    }

    /**
     * Returns the page's states whose RSS UUID has an echo that failed the enable or disable test;
     * nodes absent from a non-null response are not counted as failed.
     */
    private List<NodeStepCfgStateEntity> filterFailedIfitGlobalResultRssUuid(Map<String, ResultPara> map,
            List<NodeStepCfgStateEntity> reqNodes, boolean enable) {
        Set<String> failedRssUuids = new HashSet<>(16);

        // A null response means no per-device result, so the whole page is returned as failed.
        if (null == map) {
            return reqNodes;
        }

        List<ResultPara> resultParas = new ArrayList<>(map.values());
        for (ResultPara resultPara : resultParas) {
            if (!isIfitDeploySucc(resultPara.getDesc(), enable)) {
                failedRssUuids.add(resultPara.getObjectId());
            }
        }

        return reqNodes.stream().filter(state -> failedRssUuids.contains(state.getNodeRssUuid()))
                .collect(Collectors.toList());
    }

    /**
     * 同步SDK所需数据：按任务配置类型（SRV6、流量学习、普通ifit）保存结点的配置信息
     */
    public void syncSdkNodeStateFromEntity(GlobalEnableTask task) {
        // Reads all step-state rows of this step type for the task's entity IDs, whatever their
        // deploy state, and saves SDK data for each one whose node is in the task.
        List<Node> nodes = task.getNodes();

        // 获取本次配置结点的步骤状态
        List<NodeStepCfgStateEntity> succEntities = this.nodeStepCfgStateDao.findByNodeIdsAndType(
                task.getEntityIdList(), MY_STEP_CFG_TYPE);
        // Each entity is matched to its node by a linear search of the task's nodes, so the cost
        // grows with the number of entities times the number of nodes.
        for (NodeStepCfgStateEntity entity : succEntities) {
            Optional<Node> optNode = nodes.stream()
                    .filter(e -> AnlyObjectUtils.equals(e.getId(), entity.getNodeId()))
                    .findAny();
            // An entity whose node is missing from the task is logged and skipped, so the
            // remaining entities are still saved.
            if (!optNode.isPresent()) {
                LOGGER.error("failed to find sdk node data for id {}", entity.getNodeId());
                continue;
            }
            Node node = optNode.get();
            // SRV6场景
            if (SRV6.equals(task.getTaskCfgType())) {
                // SRV6 saves VPN-related iFIT data instead of the plain iFIT data. Learning types
                // save both learning data and plain iFIT data, and all other types save plain iFIT
                // data only.
                this.deviceShareUtil.saveNodeCfgIfitVpnInfo(task, node, ifitNodeIdCaculate);
            } else if (task.getTaskCfgType().contains(LEARNING)) {
                // 流量学习场景
                this.deviceShareUtil.saveNodeCfgLearningIfitInfo(task, node);
                // 流量学习场景，也需要保存ifit业务信息
                this.deviceShareUtil.saveNodeCfgIfitInfo(task, node, ifitNodeIdCaculate);
            } else {
                // 保存 ifit业务数据
                this.deviceShareUtil.saveNodeCfgIfitInfo(task, node, ifitNodeIdCaculate);
            }
        }
    }

}
