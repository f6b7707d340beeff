/*
 * Pushes the global deep-hash attribute to network devices for a global enable or disable task,
 * one batch of nodes at a time. deploy skips learning-type tasks and asks the step handler for the
 * nodes that still need this step. deployEnableDeepHash then pages those nodes and builds one
 * multi-device request per page. It sends each request through the config proxy and splits the
 * reply into failed and succeeded nodes. Failures are matched by the result's object id against
 * each node's RSS UUID, recorded through the step handler and written with per-device reasons to
 * the task's operation logger; a service exception fails the whole page.
 */
package com.syberel.ifit.config.pool;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.cloudsop.sqmipranservice.model.DeepHashResultInfo;
import com.huawei.cloudsop.sqmipranservice.model.DeepHashResultPara;
import com.huawei.cloudsop.sqmipranservice.model.GlobalAttributeCfg;
import com.huawei.cloudsop.sqmipranservice.model.GlobalAttributeCfgInput;
import com.huawei.cloudsop.sqmipranservice.model.GlobalAttributeCfgMulti;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.syberel.ifit.config.persistence.model.EnableCfgStepType;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.ifit.config.support.IfitConfigProUtils;
import com.syberel.ifit.config.task.GlobalEnableTask;
import com.syberel.ifit.iterator.ListPageIterator;
import com.syberel.ifit.proxy.ConfigProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeepHashEnableAtomicService extends EnableTaskService {
    private static final OssLog LOGGER = OssLogFactory.getLogger(DeepHashEnableAtomicService.class);
    /**
     * Error code handled apart from the others: it maps to a fixed not-supported reason, and on
     * disable it does not mark the node failed.
     */
    private static final int DEVICE_NOT_SUPPORT_DEEP_HASH_ERROR_CODE = 1107499887;
    private static final String MY_STEP_CFG_TYPE = EnableCfgStepType.IFIT_DEEPHASH.getValue();
    private static final String EXCEPTION_WHEN_SEND_SET_DEEP_HASH = "Exception occurred during deploying gtp deep hash.";
    /**
     * Operation mask attached to every per-device input; it names the only global attribute this
     * request sets.
     */
    private final String[] operMask = new String[]{"globalLoadBlcTnlGtpEn"};
    private final EnableCfgStepHandler enableCfgStepHandler;
    private final EnableCfgTaskHandler enableCfgTaskHandler;
    private final ConfigProxy configProxy;
    private final IfitConfigProUtils ifitConfigProUtils;

    @Autowired
    public DeepHashEnableAtomicService(CfgCoreBeans cfgCoreBeans, IfitConfigProUtils ifitConfigProUtils) {
        this.enableCfgStepHandler = cfgCoreBeans.getEnableCfgStepHandler();
        this.enableCfgTaskHandler = cfgCoreBeans.getEnableCfgTaskHandler();
        this.configProxy = cfgCoreBeans.getConfigProxy();
        this.ifitConfigProUtils = ifitConfigProUtils;
    }

    /**
     * Builds one input entry per node, each with the node's RSS UUID and the same operation mask.
     * The attribute is written as the inverse of enable: an enable task sends
     * globalLoadBlcTnlGtpEn=false and a disable task sends true. An empty or null node list yields
     * a request whose input list is empty rather than null.
     */
    private GlobalAttributeCfgMulti getSetDeepHashGlobalInputRequest(List<NodeStepCfgStateEntity> needReqNodeStates,
        boolean enable) {
        GlobalAttributeCfgMulti input = new GlobalAttributeCfgMulti();
        input.setInput(new ArrayList<>());
        if (CollectionUtils.isEmpty(needReqNodeStates)) {
            LOGGER.error("nodes is null, build SetDeepHashGlobalInput failed.");
            return input;
        }

        for (NodeStepCfgStateEntity nodeState : needReqNodeStates) {
            GlobalAttributeCfgInput setDeepHashInputInfo = new GlobalAttributeCfgInput();
            GlobalAttributeCfg deepHashInput = new GlobalAttributeCfg();
            deepHashInput.setNeUuid(nodeState.getNodeRssUuid());
            deepHashInput.setGlobalLoadBlcTnlGtpEn(!enable);
            setDeepHashInputInfo.setOperMask(Arrays.asList(operMask));
            setDeepHashInputInfo.setGlobalCfg(deepHashInput);
            input.getInput().add(setDeepHashInputInfo);
        }
        return input;
    }

    @Override
    public void setFailedStateWhenException(List<String> idList) {
        enableCfgStepHandler.setStepFailedStateWhenException(idList, this.getClass().getSimpleName());
    }

    @Override
    public void deploy(GlobalEnableTask task, List<String> lastFailedIds) {
        // 学习智能不需要考虑Deep Hash
        if ("LEARNING".equals(task.getTaskCfgType())) {
            // Returning before initNewReq means no step state is created or updated for learning
            // tasks.
            return;
        }
        EnableTaskRunningStates currentStates = enableCfgStepHandler.initNewReq(task, lastFailedIds, MY_STEP_CFG_TYPE);
        this.deployEnableDeepHash(task, currentStates);
    }

    private void deployEnableDeepHash(GlobalEnableTask configTask, EnableTaskRunningStates currentStates) {
        List<NodeStepCfgStateEntity> allNeedReqNodeStates = currentStates.getNeedCfgNodes();
        if (CollectionUtil.isEmpty(allNeedReqNodeStates)) {
            LOGGER.info("deployEnableDeepHash DO/UNDO[{}]: needReqNodeStates are empty", configTask.isEnable());
            return;
        }
        // 批量请求，然后错误消息解析，校验错误信息，解析
        int pageSize = ifitConfigProUtils.getIfitConfigBatchMaxNum();
        ListPageIterator<NodeStepCfgStateEntity> pageIterator = new ListPageIterator<>(allNeedReqNodeStates, pageSize);

        LOGGER.warn("[batch deployEnableDeepHash] totalNum: {}, pageSize: {}", allNeedReqNodeStates.size(), pageSize);
        // Each page is sent as its own request, so a failed reply or exception in one page does
        // not stop the pages after it.
        while (pageIterator.hasNext()) {
            LOGGER.warn("[batch deployEnableDeepHash] {}", pageIterator.state());
            List<NodeStepCfgStateEntity> needReqNodeStates = pageIterator.next();
            try {
                GlobalAttributeCfgMulti setDeepHashGlobalInput = getSetDeepHashGlobalInputRequest(needReqNodeStates,
                    configTask.isEnable());
                DeepHashResultInfo setDeepHashGlobalOutput = configProxy.sendDeepHashGlobalConfiguration(
                    setDeepHashGlobalInput);
                // Only nodes of the current page can come back as failed, because the filter runs
                // over needReqNodeStates.
                List<NodeStepCfgStateEntity> failedStepCfgStates = filterFailedDeepHashGlobalResultRssUuid(
                    setDeepHashGlobalOutput, needReqNodeStates, configTask.isEnable());
                enableCfgStepHandler.handleFailedResult(failedStepCfgStates, allNeedReqNodeStates, configTask,
                    MY_STEP_CFG_TYPE);
                logDeployDeepHashFailed(failedStepCfgStates, setDeepHashGlobalOutput, configTask);
                // 部署deep hash成功，不能决定其他步骤一定成功
                List<NodeStepCfgStateEntity> temAllCfgNodes = new ArrayList<>(currentStates.getNeedCfgNodes());
                temAllCfgNodes.removeAll(failedStepCfgStates);
                enableCfgStepHandler.updateSuccStepState(temAllCfgNodes, configTask.isEnable(), MY_STEP_CFG_TYPE);
            } catch (AnlyServiceException e) {
                LOGGER.error("exception when sendSetIfitGlobal, reason: ", e);
                // When the call itself fails there is no per-node result, so every node in the
                // page is treated as failed.
                List<NodeStepCfgStateEntity> failedStepCfgStates = new ArrayList<>(needReqNodeStates);
                enableCfgStepHandler.handleFailedResult(failedStepCfgStates, allNeedReqNodeStates, configTask,
                    MY_STEP_CFG_TYPE);
                logDeployDeepHashException(failedStepCfgStates, configTask);
            }
        }
        LOGGER.warn("[batch SendSetDeepHashGlobal] end");
    }

    /**
     * Gives every failed device the same fixed exception message, since no per-device reply
     * exists; devices sharing a name collapse into one map entry.
     */
    private void logDeployDeepHashException(List<NodeStepCfgStateEntity> failedStepCfgStates,
        GlobalEnableTask configTask) {
        List<NodeCfgStateEntity> failedCfgStates = enableCfgTaskHandler.toNodeCfgStates(failedStepCfgStates,
            configTask.getTaskCfgType());
        Map<String, String> failedDeviceNameToReason = new HashMap<>(16);
        failedCfgStates.forEach(cfgState -> {
            String deviceName = cfgState.getDeviceName();
            failedDeviceNameToReason.put(deviceName, EXCEPTION_WHEN_SEND_SET_DEEP_HASH);
        });

        configTask.getGlobalEnableOperLogger().logDeepHashFailed(failedDeviceNameToReason);
    }

    /**
     * Maps each failed node's device name to the reason its RSS UUID received in the reply; a node
     * with no matching result entry is logged with a null reason.
     */
    private void logDeployDeepHashFailed(List<NodeStepCfgStateEntity> failedStepCfgStates,
        DeepHashResultInfo setDeepHashGlobalOutput, GlobalEnableTask configTask) {
        List<NodeCfgStateEntity> failedCfgStates = enableCfgTaskHandler.toNodeCfgStates(failedStepCfgStates,
            configTask.getTaskCfgType());
        Map<String, String> failedRssUuidToReason = parseFailedDeepHashGlobalResult(setDeepHashGlobalOutput);
        Map<String, String> failedDeviceNameToReason = new HashMap<>(16);
        failedCfgStates.forEach(nodeState -> {
            String deviceName = nodeState.getDeviceName();
            String reason = failedRssUuidToReason.get(nodeState.getNodeRssUuid());
            failedDeviceNameToReason.put(deviceName, reason);
        });

        configTask.getGlobalEnableOperLogger().logDeepHashFailed(failedDeviceNameToReason);
    }

    /**
     * Collects one reason per object id for each non-zero error code. The not-supported code gets
     * a fixed text, and any other non-zero code keeps the device's description. Code 0 adds
     * nothing and is only debug-logged. A repeated object id keeps the last reason seen.
     */
    private Map<String, String> parseFailedDeepHashGlobalResult(DeepHashResultInfo setDeepHashGlobalOutput) {
        Map<String, String> failedRssUuidToReason = new HashMap<>(16);
        List<DeepHashResultPara> resultParas = setDeepHashGlobalOutput.getResultPara();
        for (DeepHashResultPara resultPara : resultParas) {
            // 设备不支持该命令时统一记录为不支持
            if (resultPara.getErrorCode() == DEVICE_NOT_SUPPORT_DEEP_HASH_ERROR_CODE) {
                failedRssUuidToReason.put(resultPara.getObjectId(), "DEVICE NOT SUPPORT THIS COMMAND");
                continue;
            }
            // 其他错误消息，加以记录
            if (resultPara.getErrorCode() != 0) {
                failedRssUuidToReason.put(resultPara.getObjectId(), resultPara.getDesc());
                continue;
            }
            LOGGER.debug("Unexpected ErrorCode:{}", resultPara.getErrorCode());
        }
        return failedRssUuidToReason;
    }

    /**
     * Decides which page nodes failed, using the error code and the direction. On enable, any
     * non-zero code fails the node. On disable, the not-supported code is ignored: a node
     * answering with that code fails an enable but passes a disable, while code 5 fails both. The
     * result keeps the order of reqNodes, and object ids outside the page are ignored.
     */
    private List<NodeStepCfgStateEntity> filterFailedDeepHashGlobalResultRssUuid(
        DeepHashResultInfo setDeepHashGlobalOutput, List<NodeStepCfgStateEntity> reqNodes, boolean isEnable) {
        Set<String> failedRssUuids = new HashSet<>(16);
        List<DeepHashResultPara> resultPara = setDeepHashGlobalOutput.getResultPara();
        for (DeepHashResultPara deepHashResultPara : resultPara) {
            // Deep hash使能时，任何错误码都视为失败
            if (isEnable && deepHashResultPara.getErrorCode() != 0) {
                failedRssUuids.add(deepHashResultPara.getObjectId());
            }

            // Deep hash去使能时，设备不支持不导致去使能任务失败
            if (!isEnable
                && (deepHashResultPara.getErrorCode() != 0 && deepHashResultPara.getErrorCode()
                != DEVICE_NOT_SUPPORT_DEEP_HASH_ERROR_CODE)) {
                failedRssUuids.add(deepHashResultPara.getObjectId());
            }
        }
        return reqNodes.stream().filter(state -> failedRssUuids.contains(state.getNodeRssUuid())).collect(
            Collectors.toList());
    }
}
