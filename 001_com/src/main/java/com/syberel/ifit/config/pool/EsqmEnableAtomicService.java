/*
 * Sends the global ESQM enable or disable configuration to nodes in pages and, when enabling, also
 * sends an SCTP age-time command. It then records per-node step states and copies the outcome into
 * the task's in-memory node objects. deploy is the entry point: it builds running states, runs
 * deployEsqm, then updates states from those running states. deployEsqm and
 * logEsqmAgeTimeFailedInfo write failed ids into the shared EnableTaskRunningStates object, so
 * they must finish before deploy updates stored states. Finally deploy re-reads stored states to
 * fill the task's set of ESQM success node ids.
 */
package com.syberel.ifit.config.pool;

import com.google.common.collect.Maps;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.AnlyMapUtils;
import com.huawei.nce.analyzer.util.AnlyObjectUtils;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.CapId;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Config;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.config.NodeCfgEsqm;
import com.syberel.ifit.config.dao.NodeStepCfgStateDao;
import com.syberel.ifit.config.persistence.model.EnableCfgStepType;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.ifit.config.pool.model.EsqmAgeTimeInfo;
import com.syberel.ifit.config.pool.model.EsqmAgeTimeInput;
import com.syberel.ifit.config.support.IfitConfigProUtils;
import com.syberel.ifit.config.task.GlobalEnableTask;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.ifit.config.vo.DeployTaskStateEnum;
import com.syberel.ifit.iterator.ListPageIterator;
import com.syberel.ifit.proxy.ConfigProxy;
import com.syberel.sqmipranservice.model.ConfigEsqmGlobalOutput;
import com.syberel.sqmipranservice.model.EsqmGlobalInput;
import com.syberel.sqmipranservice.model.EsqmGlobalInputInfo;
import com.syberel.ifit.config.pool.model.ResultInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * esqm enable原子接口<br>
 * 只是提供原子化的启用功能，不做事务管理。
 */
@Service
public class EsqmEnableAtomicService extends EnableTaskService {
    /**
     * The value sent for each ESQM, GTP and SCTP switch: 1 when the task enables, 0 when it
     * disables, picked by getEsqmOpParam.
     */
    private static final int PARAM_ESQM_ENABLE = 1;
    private static final int PARAM_ESQM_DISABLE = 0;
    /**
     * A result description counts as success if, lower-cased, it contains this text; a non-null
     * description without it counts as failure.
     */
    private static final String ESQM_SUCC_FLAG = "success";
    /**
     * The step-type key used for every state read and write in this class.
     */
    private static final String MY_STEP_CFG_TYPE = EnableCfgStepType.IFIT_ESQM.getValue();
    private static final OssLog LOGGER = OssLogFactory.getLogger(EsqmEnableAtomicService.class);
    /**
     * The reason logged for every device of a page whose send threw an exception.
     */
    private static final String EXCEPTION_OCCURRED_DURING_DEPLOYING_ESQM = "Exception occurred during deploying esqm.";
    /**默认老化时间*/
    private static final int DEFAULT_SCTP_AGE_TIME = 60;
    /** 设备不支持此命令 */
    private final static int DEVICE_NOT_SUPPORT_THIS_COMMAND = 1107499887;

    /**
     * The handlers, proxy and config utility are taken from CfgCoreBeans in the constructor; only
     * the DAO is injected directly.
     */
    private EnableCfgStepHandler enableCfgStepHandler;
    private EnableCfgTaskHandler enableCfgTaskHandler;
    private ConfigProxy configProxy;
    private NodeStepCfgStateDao nodeStepCfgStateDao;
    private IfitConfigProUtils ifitConfigProUtils;


    @Autowired
    public EsqmEnableAtomicService(CfgCoreBeans cfgCoreBeans,NodeStepCfgStateDao nodeStepCfgStateDao) {
        enableCfgStepHandler = cfgCoreBeans.getEnableCfgStepHandler();
        configProxy=cfgCoreBeans.getConfigProxy();
        enableCfgTaskHandler = cfgCoreBeans.getEnableCfgTaskHandler();
        this.nodeStepCfgStateDao = nodeStepCfgStateDao;
        ifitConfigProUtils = cfgCoreBeans.getIfitConfigProUtils();
    }

    private int getEsqmOpParam(boolean enable) {
        if (enable) {
            return PARAM_ESQM_ENABLE;
        }
        return PARAM_ESQM_DISABLE;
    }


    /**
     * Delegates to the step handler, passing this class's simple name along with the ids.
     */
    @Override
    public void setFailedStateWhenException(List<String> idList) {
        enableCfgStepHandler.setStepFailedStateWhenException(idList, getClass().getSimpleName());
    }

    @Override
    public void deploy(GlobalEnableTask task, List<String> lastFailedIds) {
        // LEARNING tasks send nothing and get an empty success set, so later steps see no ESQM
        // nodes.
        if ("LEARNING".equals(task.getTaskCfgType())) {
            task.setEsqmSuccessNodeIds(Collections.emptySet());
            return;
        }
        // 1.初始化新的Esqm配置请求数据
        EnableTaskRunningStates currentStates = enableCfgStepHandler.initNewReq(task, Collections.emptyList(), MY_STEP_CFG_TYPE);
        // 2.部署
        deployEsqm(task, currentStates);

        // 3.更新部署状态
        String partialSuccess = DeployStepStateEnum.PARTIAL_SUCCESS.getValue();
        // step1和step2失败节点部分成功, 且step1失败节点去掉状态不对的工单记录
        currentStates.getStep1FailedNodeIds().removeAll(currentStates.getFailedIds());
        // Nodes whose age-time command failed but whose global ESQM config did not fail get
        // partial success for both state fields, stamped with the current time.
        nodeStepCfgStateDao.updateConfigStateByIds(currentStates.getStep1FailedNodeIds(), MY_STEP_CFG_TYPE, partialSuccess, partialSuccess, System.currentTimeMillis());
        // step2成功且step1不失败的节点
        List<String> esqmStep2SuccessIds = currentStates.getNeedCfgNodes().stream().map(NodeStepCfgStateEntity::getNodeId).collect(Collectors.toList());
        // Removing the partial-success ids keeps them from being overwritten as fully succeeded by
        // the next call.
        esqmStep2SuccessIds.removeAll(currentStates.getStep1FailedNodeIds());
        enableCfgStepHandler.updateSuccStepStateByIds(task.isEnable(), MY_STEP_CFG_TYPE, esqmStep2SuccessIds);

        // 4. 刷新sdk对象esqm成功节点信息
        syncSdkNodeStateFromEntity(task);
        // 5. 刷新任务esqm成功节点id集合
        List<NodeStepCfgStateEntity> cfgStateEntities = nodeStepCfgStateDao.findByNodeIdsAndType(task.getEntityIdList(), MY_STEP_CFG_TYPE);
        // The set is rebuilt from stored states for all task entities, so it also covers nodes
        // that succeeded in earlier runs, not only in this call.
        Set<String> ifitSuccessNodeIds = cfgStateEntities.stream().filter(node -> DeployStepStateEnum.isSucc(node.getDeployState())).map(NodeStepCfgStateEntity::getNodeId)
            .collect(Collectors.toSet());
        task.setEsqmSuccessNodeIds(ifitSuccessNodeIds);
    }

    /**
     * Every node gets the same switches. When enabling, ESQM, GTP and SCTP are 1 and TCP is always
     * 0. When disabling, all four are 0.
     */
    private EsqmGlobalInput getEsqmGlobalDeployRequest(List<NodeStepCfgStateEntity> reqNodes, boolean enable) {
        EsqmGlobalInput globalInput = new EsqmGlobalInput();
        reqNodes.forEach(node -> {
            EsqmGlobalInputInfo inputInfo = new EsqmGlobalInputInfo();
            inputInfo.setUuid(node.getNodeRssUuid());
            inputInfo.setEsqmSwitch(getEsqmOpParam(enable));
            inputInfo.setTcpSwitch(0); // 不支持tcp
            inputInfo.setGtpSwitch(getEsqmOpParam(enable));
            inputInfo.setSctpSwitch(getEsqmOpParam(enable));
            globalInput.getInputList().add(inputInfo);
        });
        return globalInput;
    }

    /**
     * 构建下发esqm老化时间命令所需的参数对象
     * @param reqNodes 节点信息
     * @return esqm老化时间下发命令所需的参数模型
     */
    private EsqmAgeTimeInput getEsqmAgeTimeRequest(List<NodeStepCfgStateEntity> reqNodes) {
        EsqmAgeTimeInput globalInput = new EsqmAgeTimeInput();
        reqNodes.forEach(node -> {
            EsqmAgeTimeInfo inputInfo = new EsqmAgeTimeInfo();
            // A non-numeric native id makes Integer.valueOf throw NumberFormatException, an
            // IllegalArgumentException, which deployEsqm catches by failing the whole page.
            inputInfo.setDevId(Integer.valueOf(node.getNodeNativeId()));
            inputInfo.setProtocol("sctp");
            // Each device gets SCTP with a fixed age time of 60.
            inputInfo.setAgeTime(DEFAULT_SCTP_AGE_TIME);
            globalInput.getInputList().add(inputInfo);
        });
        return globalInput;
    }

    /**
     * Results with a null description are ignored and count as neither success nor failure. The
     * map key is the result's object id, compared later with node RSS UUIDs. If an object id
     * repeats, the last failed description wins. Example: "Success" lower-cases to "success" and
     * is skipped, while "Timeout" is stored.
     */
    private Map<String, String> filterEsqmFailedResult(ResultInfo esqmEnableResultInfo) {
        Map<String, String> failedRssUuidToReason = new HashMap<>();
        esqmEnableResultInfo.getResultPara().stream().filter(e -> e.getDesc() != null && !e.getDesc().toLowerCase(Locale.ENGLISH).contains(ESQM_SUCC_FLAG))
            .forEach(resultPara -> failedRssUuidToReason.put(resultPara.getObjectId(), resultPara.getDesc()));
        return failedRssUuidToReason;
    }

    /**
     * Each page is sent on its own, so a failure in one page never stops later pages. Failed ids
     * gathered here reach deploy through currentStates.
     */
    private void deployEsqm(GlobalEnableTask configTask, EnableTaskRunningStates currentStates) {
        List<NodeStepCfgStateEntity> allNeedReqNodeStates = currentStates.getNeedCfgNodes();
        if (CollectionUtil.isEmpty(allNeedReqNodeStates)) {
            LOGGER.info("deployEsqm DO/UNDO[{}]: allNeedReqNodeStates are empty", configTask.isEnable());
            return;
        }
        // The batch size comes from configuration and sets how many nodes go into one request.
        int pageSize = ifitConfigProUtils.getIfitConfigBatchMaxNum();
        ListPageIterator<NodeStepCfgStateEntity> pageIterator = new ListPageIterator<>(allNeedReqNodeStates, pageSize);
        LOGGER.warn("[batch deployEsqm] totalNum: {}, pageSize: {}", allNeedReqNodeStates.size(), pageSize);
        while (pageIterator.hasNext()) {
            LOGGER.warn("[batch deployEsqm] {}", pageIterator.state());
            List<NodeStepCfgStateEntity> needReqNodeStates = pageIterator.next();
            // 构建部署请求
            EsqmGlobalInput esqmGlobalRequest = getEsqmGlobalDeployRequest(needReqNodeStates, configTask.isEnable());
            try {
                // If the age-time send below throws after this call succeeds, the catch still
                // marks the whole page failed.
                ConfigEsqmGlobalOutput esqmEnableResultInfo = this.configProxy.sendEsqmGlobalConfiguration(esqmGlobalRequest);
                //如果是启用步骤则还要下发老化时间命令
                if(configTask.isEnable()){
                    EsqmAgeTimeInput esqmAgeTimeInput = getEsqmAgeTimeRequest(needReqNodeStates);
                    com.syberel.ifit.config.pool.model.ResultInfo esqmSctpAgentTimeResultInfo = this.configProxy.sendEsqmSctpAgeTime(esqmAgeTimeInput);
                    //拼接下发老化时间失败的设备信息并输出操作日志
                    logEsqmAgeTimeFailedInfo(configTask, currentStates, esqmSctpAgentTimeResultInfo);
                }
                // Only failures of the global ESQM result go into failedIds. Age-time failures are
                // recorded separately as step-1 failures.
                Map<String, String> failedUuidToReason = filterEsqmFailedResult(esqmEnableResultInfo.getOutput().getResultInfo());
                Set<String> failedUuids = failedUuidToReason.keySet();
                List<NodeStepCfgStateEntity> failedNodes = needReqNodeStates.stream().filter(state -> failedUuids.contains(state.getNodeRssUuid()))
                        .collect(Collectors.toList());
                // A new list is built from the current failed ids plus this page's ids and set
                // back, so failures of earlier pages are kept.
                List<String> failedIds = new ArrayList<>(currentStates.getFailedIds());
                failedIds.addAll(failedNodes.stream().map(NodeStepCfgStateEntity::getNodeId).collect(Collectors.toList()));
                currentStates.setFailedIds(failedIds);
                // Failed nodes and the full request list go to the step handler, which records the
                // failure for this step type.
                enableCfgStepHandler.handleFailedResult(failedNodes, allNeedReqNodeStates, configTask, MY_STEP_CFG_TYPE);
                logDeployEsqmFailed(failedNodes, failedUuidToReason, configTask);
            } catch (ServiceException | IllegalArgumentException e) {
                LOGGER.error("exception when deployEsqm, reason: {}", e);
                // With no usable result, every node of the page is treated as failed.
                List<NodeStepCfgStateEntity> failedNodes = new ArrayList<>(needReqNodeStates);
                enableCfgStepHandler.handleFailedResult(failedNodes, allNeedReqNodeStates, configTask, MY_STEP_CFG_TYPE);
                logDeployEsqmException(failedNodes, configTask);
                // One thrown exception marks the whole current page failed; later pages are still
                // sent.
                continue;
            }
        }
        LOGGER.warn("[batch deployEsqm] end");
    }
    /** 拼接下发老化时间失败的设备信息并输出操作日志
     * @param configTask 任务对象
     * @param currentStates 任务当前的状态信息
     * @param esqmSctpAgentTimeResultInfo 下发esqm sctp老化时间命令的结果集
     */
    private void logEsqmAgeTimeFailedInfo(GlobalEnableTask configTask, EnableTaskRunningStates currentStates, com.syberel.ifit.config.pool.model.ResultInfo esqmSctpAgentTimeResultInfo) {
        // Age-time results are matched by object id against node native ids, the same ids sent as
        // devId. Results with no matching node are skipped silently.
        List<Node> nodes = configTask.getNodes();
        // The map is keyed by native id and holds the whole Node, not just its name.
        Map<String, Node> nodeNativeId2Name = Maps.newHashMapWithExpectedSize(nodes.size());
        /**设备nativeId->设备*/
        nodes.forEach(node -> nodeNativeId2Name.put(node.getNativeId(),node));
        /**设备名称->失败原因*/
        Map<String,String> failedRssUuidToReason = new HashMap<>();
        esqmSctpAgentTimeResultInfo.getResultPara().stream().filter(e -> e.getDesc() != null && !e.getDesc().toLowerCase(Locale.ENGLISH).contains(ESQM_SUCC_FLAG))
            .forEach(resultPara-> {
                String desc = resultPara.getDesc();
                // This error code is replaced by a fixed readable text in the log.
                if(resultPara.getErrorCode() == DEVICE_NOT_SUPPORT_THIS_COMMAND){
                    desc = "DEVICE NOT SUPPORT THIS COMMAND";
                }
                Node node = nodeNativeId2Name.get(resultPara.getObjectId());
                if(node == null) {
                    return;
                }
                // The node id is added to step-1 failed ids, which deploy later turns into partial
                // success.
                currentStates.getStep1FailedNodeIds().add(node.getId());
                // Despite the variable name, the key here is the device name.
                failedRssUuidToReason.put(node.getName(), desc);
            });
        Map<String, String> sqmSctpAgentTimeFailedUuidToReason = failedRssUuidToReason;
        // Nothing is logged when no age-time result failed.
        if(AnlyMapUtils.isEmpty(sqmSctpAgentTimeFailedUuidToReason)){
            return;
        }
        configTask.getGlobalEnableOperLogger().logDeployEsqmAgeTimeFailed(sqmSctpAgentTimeFailedUuidToReason);
    }

    private void logDeployEsqmFailed(List<NodeStepCfgStateEntity> failedStepCfgStates, Map<String, String> failedUuidToReason, GlobalEnableTask configTask) {
        // Step states are turned into config states to get device names. Each reason is looked up
        // by RSS UUID, and if two nodes share a device name, the later one wins.
        List<NodeCfgStateEntity> failedCfgStates = enableCfgTaskHandler.toNodeCfgStates(failedStepCfgStates, configTask.getTaskCfgType());
        Map<String, String> failedDeviceNameToReason = new HashMap<>(16);
        failedCfgStates.forEach(node -> {
            String deviceName = node.getDeviceName();
            String reason = failedUuidToReason.get(node.getNodeRssUuid());
            failedDeviceNameToReason.put(deviceName, reason);
        });

        configTask.getGlobalEnableOperLogger().logDeployEsqmFailed(failedDeviceNameToReason);
    }

    private void logDeployEsqmException(List<NodeStepCfgStateEntity> failedNodes, GlobalEnableTask configTask) {
        // Same as logDeployEsqmFailed, but every device gets the fixed exception reason.
        List<NodeCfgStateEntity> failedCfgStates = enableCfgTaskHandler.toNodeCfgStates(failedNodes, configTask.getTaskCfgType());
        Map<String, String> failedDeviceNameToReason = new HashMap<>(16);
        failedCfgStates.forEach(node -> {
            String deviceName = node.getDeviceName();
            failedDeviceNameToReason.put(deviceName, EXCEPTION_OCCURRED_DURING_DEPLOYING_ESQM);
        });
        configTask.getGlobalEnableOperLogger().logDeployEsqmFailed(failedDeviceNameToReason);
    }

    private void syncSdkNodeStateFromEntity(GlobalEnableTask task) {
        try {
            List<Node> nodes = task.getNodes();
            // Which state counts as success depends on whether the task enables or disables.
            String state = DeployTaskStateEnum.getTaskSuccState(task.isEnable()).getValue();
            List<NodeStepCfgStateEntity> succEntities = nodeStepCfgStateDao
                    .findByState(task.getEntityIdList(), MY_STEP_CFG_TYPE, state);
            List<NodeStepCfgStateEntity> partiSuccessEntities = nodeStepCfgStateDao
                    .findByState(task.getEntityIdList(), MY_STEP_CFG_TYPE, DeployTaskStateEnum.PARTIAL_SUCCESS.getValue());
            if (!AnlyCollectionUtils.isEmpty(partiSuccessEntities)) {
                List<String> nodeIds = partiSuccessEntities.stream().map(NodeStepCfgStateEntity::getNodeId).collect(Collectors.toList());
                LOGGER.warn("partialSuccessEntities:{}",nodeIds);
                // Partial-success nodes are treated as successes here, so their in-memory node
                // also gets the ESQM change.
                succEntities.addAll(partiSuccessEntities);
            }
            for (NodeStepCfgStateEntity entity : succEntities) {
                // Each stored entity is matched to a task node by id with a linear search over the
                // node list.
                Optional<Node> optNode = nodes.stream().filter(e -> AnlyObjectUtils.equals(e.getId(), entity.getNodeId())).findAny();
                if (optNode.isPresent()) {
                    Node node = optNode.get();
                    if (task.isEnable()) {
                        // When enabling, the ESQM config is added if absent, then set to TCP off
                        // and SCTP, GTP and enabled on.
                        Config config = node.addConfigIfAbsent(CapId.ESQM);
                        if (config instanceof NodeCfgEsqm) {
                            NodeCfgEsqm nodeCfgEsqm = (NodeCfgEsqm) config;
                            nodeCfgEsqm.setTcp(false); // 不支持tcp部署
                            nodeCfgEsqm.setSctp(task.isEnable());
                            nodeCfgEsqm.setGtp(task.isEnable());
                            nodeCfgEsqm.setEnabled(task.isEnable());
                        }
                    } else {
                        // When disabling, the node's ESQM config is removed if one exists.
                        Config nodeCfgEsqm = node.getConfig(CapId.ESQM);
                        if (nodeCfgEsqm != null) {
                            node.delConfig(nodeCfgEsqm);
                        }
                    }
                } else {
                    LOGGER.error("failed to find sdk node data for id {}", entity.getNodeId());
                }
            }
        } catch (AnlyServiceException e) {
            LOGGER.error("exception when syncSdkStateFromEntity", e);
        }
    }
}
