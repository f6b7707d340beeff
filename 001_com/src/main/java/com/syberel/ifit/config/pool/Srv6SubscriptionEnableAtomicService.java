/*
 * Runs the SRV6 subscription step of a global enable task: it creates telemetry subscription tasks
 * through REST calls when the task enables, and deletes existing ones per node when it disables.
 * On enable, the nodes are first narrowed (in the IP domain, to supported nodes that passed the
 * earlier ifit step). They are then sent as one subscribe request, or as one forwarded request per
 * owner when JudgeSceneUtil.isSuper() holds. Each returned instance id is polled for progress and
 * then queried for per-node results. Both paths produce a map from node id to failure reason,
 * which drives failed-state handling, the operation log and the narrowing of the running state's
 * need-config list to the nodes that succeeded. The EnableTaskRunningStates object is shared and
 * rewritten along the way, so its need-config list changes between steps.
 */
package com.syberel.ifit.config.pool;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.sqm.southapi.forward.model.ForwardRequest;
import com.huawei.sqm.southapi.forward.service.RestForwardProxy;
import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;
import com.huawei.sqm.southapi.forward.utils.JudgeSceneUtil;
import com.huawei.sqm.southapi.forward.utils.NEOwnerIDUtil;
import com.huawei.sqm.srv.ipran.collector.util.NeIDUtil;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.cbb.common.util.MapUtils;
import com.syberel.ifit.config.dao.NodeStepCfgStateDao;
import com.syberel.ifit.config.persistence.model.EnableCfgStepType;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.ifit.config.pool.model.SubscribeCfgRequest;
import com.syberel.ifit.config.task.GlobalEnableTask;
import com.syberel.ifit.config.util.DeviceFeatureHelper;
import com.syberel.ifit.config.vo.DeployStepStateEnum;
import com.syberel.sqmipranservice.model.CollectStatusInfo;
import com.syberel.sqmipranservice.model.CollectionOperResult;
import com.syberel.sqmipranservice.model.DetailStatus;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Srv6SubscriptionEnableAtomicService extends EnableTaskService {
    /**
     * Step type key under which every state row update and step lookup in this class is stored.
     */
    private static final String MY_STEP_CFG_TYPE = EnableCfgStepType.SRV6_SUBSCRIPTION.getValue();

    private static final OssLog LOGGER = OssLogFactory.getLogger(Srv6SubscriptionEnableAtomicService.class);

    /**
     * Template for the unsupported-device reason; only the lowercase words deviceType and version
     * are replaced, so the capitalised labels stay as they are.
     */
    private final static String REASON_UNSUPPORT = "DeviceType:deviceType, Version:version," + "not support ifit";

    private static final String SUBSCRIBE_TASK_URL = "/rest/svc/sqm-network/v1/ifit/nodes/subscribe-task";

    private static final String SUBSCRIBE_PROGRESS_URL = "/rest/svc/sqm-network/v1/ifit/nodes/subscribe-task/{taskId}";

    private static final String SUBSCRIBE_RESULT_URL = "/rest/svc/sqm-network/v1/ifit/nodes/subscribe-task/{taskId}/result";

    /**
     * Placeholders nodeid and instanceId are filled either by String.replace locally or by the
     * forward proxy's parameter map in super scene.
     */
    private static final String DELETE_UNI_COLLECT_BY_NE_URL =
        "/rest/svc/sqm-network/v1/ifit/nodes/{nodeid}/unsubscribe?instanceId={instanceId}";

    /**
     * Upper bound checked only after polling ends; a status found later than this is still treated
     * as a timeout.
     */
    private static final long GET_PROGRESS_TIME_OUT = 15 * 60 * 1000L;

    /**
     * Polling loop limit; with the 500 ms pause below this allows at most about 360 progress
     * requests (180000 / 500).
     */
    private static final long THREE_PROGRESS_TIME_OUT = 3 * 60 * 1000L;

    private static final long GET_PROGRESS_SLEEP_TIME = 500L;

    /**
     * Both handlers come from CfgCoreBeans in the constructor rather than from field injection.
     */
    private final EnableCfgStepHandler enableCfgStepHandler;

    private final EnableCfgTaskHandler enableCfgTaskHandler;

    @Autowired
    private NodeStepCfgStateDao nodeStepCfgStateDao;

    @Autowired
    public Srv6SubscriptionEnableAtomicService(CfgCoreBeans cfgCoreBeans) {
        enableCfgStepHandler = cfgCoreBeans.getEnableCfgStepHandler();
        enableCfgTaskHandler = cfgCoreBeans.getEnableCfgTaskHandler();
    }

    @Override
    public void setFailedStateWhenException(List<String> lastSuccessIds) {
        // Passes the simple class name so the handler can tell which step's states to mark failed.
        enableCfgStepHandler.setStepFailedStateWhenException(lastSuccessIds, this.getClass().getSimpleName());
    }

    /**
     * 步骤下发SRV6_SUBSCRIPTION
     *
     * @param enableTask
     * @param lastFailedIds
     */
    @Override
    public void deploy(GlobalEnableTask enableTask, List<String> lastFailedIds) {
        // initNewReq decides which nodes this step must configure, based on the task and the ids
        // that failed in earlier steps.
        EnableTaskRunningStates currentStates = enableCfgStepHandler.initNewReq(
            enableTask, lastFailedIds, MY_STEP_CFG_TYPE);

        // Comma-separated indicator groups put into every subscribe request built by
        // NeIDUtil.structCfgRequest.
        String indicatorGrps = "flowLocatorStatistic,flowhopstatistic,flowStatistic";
        deploySubscription(enableTask, currentStates, MY_STEP_CFG_TYPE, indicatorGrps);
        // Runs after deploySubscription has removed failed nodes, so only the surviving
        // need-config nodes are marked successful.
        enableCfgStepHandler.updateSuccStepState(
                currentStates.getNeedCfgNodes(), enableTask.isEnable(), EnableCfgStepType.SRV6_SUBSCRIPTION.getValue());
        // Appends to the caller's list, so failures of this step add to the ids collected by
        // earlier steps.
        lastFailedIds.addAll(currentStates.getFailedIds());
    }

    /**
     * 部署多实例统一采集,带instanceId
     *
     * @param configTask
     * @param reqNodes
     * @param myStepCfgType
     * @param indicatorGrps
     */
    public void deploySubscription(
        GlobalEnableTask configTask, EnableTaskRunningStates reqNodes, String myStepCfgType, String indicatorGrps) {
        List<NodeStepCfgStateEntity> needReqNodeStates = reqNodes.getNeedCfgNodes();
        // With nothing to configure, the running state is left unchanged and no REST call or state
        // update happens.
        if (CollectionUtil.isEmpty(needReqNodeStates)) {
            LOGGER.info("deploySubscription DO/UNDO[{}]: needReqNodeStates are empty",
                configTask.isEnable());
            return;
        }
        // 部署失败的节点id和原因的映射
        Map<String, String> failedNodeIdToReason = new HashMap<>(needReqNodeStates.size());
        // 部署失败的服务节点id
        List<String> failedNodeIds = new ArrayList<>();

        if (configTask.isEnable()) {
            // 服务节点的id映射
            Map<String, String> reqNodeIdMap = getReqNodeIdMap(configTask, reqNodes, myStepCfgType);
            if (!reqNodeIdMap.isEmpty()) {
                // Each key is one subscribe response (one per owner in super scene); its value
                // holds the node ids that response covers, and a null key groups the nodes that
                // were never sent.
                Map<CollectionOperResult, List<String>> resultMap
                    = sendSubscribeTask(reqNodeIdMap, indicatorGrps, configTask.getDomainType());

                // 申请了instanceId的节点，轮询节点部署进度
                for (Map.Entry<CollectionOperResult, List<String>> result : resultMap.entrySet()) {
                    // A missing response or empty instance id means there is nothing to poll, so
                    // the whole group counts as failed without a reason entry.
                    if (result.getKey() == null || StringUtils.isEmpty(result.getKey().getInstanceId())) {
                        LOGGER.error("illegal responseContent: {}", JsonUtil.toJson(result.getKey()));
                        failedNodeIds.addAll(result.getValue());
                        continue;
                    }
                    String taskId = result.getKey().getInstanceId();
                    List<String> reqNodeIds = result.getValue();
                    // The instance id is stored on the step rows before polling, so a later
                    // disable can find it through getCollecorTaskId.
                    nodeStepCfgStateDao.updateConfigsubTaskIDByIds(
                        reqNodeIds, myStepCfgType, taskId, System.currentTimeMillis());
                    Map<String, String> neIdToRssUuidMap = new HashMap<>();
                    // Restricts the id map to this group so the progress and result queries
                    // resolve the owner from a node of the same group.
                    reqNodeIds.stream().forEach(neId -> neIdToRssUuidMap.put(neId, reqNodeIdMap.get(neId)));
                    failedNodeIdToReason.putAll(waitSubscribeFailResult(taskId, neIdToRssUuidMap));
                }
            }
        } else {
            // The disable path issues deletes only and never calls getReqNodeIdMap, so the
            // need-config list is not narrowed by feature support here.
            failedNodeIdToReason = waitDeleteFailResult(reqNodes);
        }

        // Uses the need-config list as getReqNodeIdMap may have replaced it, while
        // needReqNodeStates below still holds the list from before that replacement.
        List<NodeStepCfgStateEntity> failedNodes = updateSubscriptionFailedNodes(failedNodeIds,
            reqNodes.getNeedCfgNodes(), failedNodeIdToReason);
        enableCfgStepHandler.handleFailedResult(failedNodes, needReqNodeStates, configTask, myStepCfgType);
        logDeploySubscriptionFailed(failedNodes, failedNodeIdToReason, configTask);

        // Keeps only nodes without a failure, so the caller's updateSuccStepState touches just
        // those.
        reqNodes.setNeedCfgNodes(getSubscriptionSuccessNodes(failedNodes, reqNodes.getNeedCfgNodes()));
        // failedNodeIds now also holds every key of failedNodeIdToReason, because
        // updateSubscriptionFailedNodes added them.
        reqNodes.setFailedIds(failedNodeIds);
    }

    private Map<String, String> getReqNodeIdMap(
        GlobalEnableTask configTask, EnableTaskRunningStates reqNodes, String myStepCfgType) {
        Map<String, String> reqNodeIdMap = new HashMap<>();
        // Domain match ignores case, so "IP" and "Ip" also take the feature-filtered path.
        boolean isIpran = "ip".equalsIgnoreCase(configTask.getDomainType());
        LOGGER.warn("ifit subscription, get request node id map, isIparan [{}]", isIpran);
        if (isIpran) {
            // The true bucket holds nodes reported as supporting the feature and the false bucket
            // holds the rest; both buckets are read below.
            Map<Boolean, List<NodeStepCfgStateEntity>> nodeIfitFeatures = reqNodes.getNodeIfitFeatures(configTask);

            //获取ifit部署成功的节点
            List<NodeStepCfgStateEntity> subcriptionIfitNodes = nodeIfitFeatures.get(true)
                .stream().filter(node -> configTask.getIfitSuccessNodeIds().contains(node.getNodeId()))
                .collect(Collectors.toList());
            // Collects every need-config node missing from the ifit success ids, whether or not it
            // supports the feature, so all of them get reset to UNDEPLOYED.
            List<String> setIfitFailedNodeIds = new ArrayList<>();
            reqNodes.getNeedCfgNodes().forEach(node -> {
                if (!configTask.getIfitSuccessNodeIds().contains(node.getNodeId())) {
                    setIfitFailedNodeIds.add(node.getNodeId());
                }
            });
            // Replaces the shared need-config list, so later steps and deploySubscription see only
            // the supported nodes that passed ifit.
            reqNodes.setNeedCfgNodes(subcriptionIfitNodes);
            // Writes UNDEPLOYED into both state columns, so these nodes count neither as deployed
            // nor as failed for this step.
            nodeStepCfgStateDao.updateConfigStateByIds(setIfitFailedNodeIds, myStepCfgType,
                DeployStepStateEnum.UNDEPLOYED.getValue(), DeployStepStateEnum.UNDEPLOYED.getValue(),
                System.currentTimeMillis());

            //组装传给sqm网络服务的节点list
            for (NodeStepCfgStateEntity needReqNodeState : subcriptionIfitNodes) {
                // Map from node id to RSS UUID; the key set becomes the request ids and the values
                // are used for owner lookup in super scene.
                reqNodeIdMap.put(needReqNodeState.getNodeId(), needReqNodeState.getNodeRssUuid());
            }

            List<NodeStepCfgStateEntity> unSupportIfitNodes = nodeIfitFeatures.get(false);
            List<String> unSupportIfitNodeIds = unSupportIfitNodes.stream()
                .map(NodeStepCfgStateEntity::getNodeId).collect(Collectors.toList());
            // Unsupported nodes are only logged and reset; they are not added to the failure map
            // returned to deploySubscription.
            handleUnsupportNodes(configTask, myStepCfgType, unSupportIfitNodes, unSupportIfitNodeIds);

        } else {
            // 非IP域直接使用所有待配置节点
            for (NodeStepCfgStateEntity needReqNodeState : reqNodes.getNeedCfgNodes()) {
                reqNodeIdMap.put(needReqNodeState.getNodeId(), needReqNodeState.getNodeRssUuid());
            }
        }
        return reqNodeIdMap;
    }

    private void handleUnsupportNodes(GlobalEnableTask configTask, String myStepCfgType,
                                      List<NodeStepCfgStateEntity> unSupportIfitNodes, List<String> unSupportIfitNodeIds) {
        if (!CollectionUtil.isEmpty(unSupportIfitNodeIds)) {
            LOGGER.warn("UnSupportDevices ： {}", unSupportIfitNodeIds);
            nodeStepCfgStateDao.updateConfigStateByIds(unSupportIfitNodeIds, myStepCfgType,
                DeployStepStateEnum.UNDEPLOYED.getValue(), DeployStepStateEnum.UNDEPLOYED.getValue(),
                System.currentTimeMillis());
            Map<String, String> failedNodeIdToReason = new HashMap<>();
            // Index of the task's nodes by id, used to fetch the device subtype and version for
            // each reason text.
            Map<String, Node> nodeMap = configTask.getNodes().stream().collect(Collectors.toMap(Measurable::getId, node -> node));
            unSupportIfitNodeIds.forEach(neId -> {
                // Example: subtype X1 and version V8 give "DeviceType:X1, Version:V8,not support
                // ifit"; an empty version gives "Version:," instead.
                String reason = REASON_UNSUPPORT.replace("deviceType", nodeMap.get(neId).getDetailDeviceSubType())
                    .replace("version",
                        StringUtils.isEmpty(nodeMap.get(neId).getRealProductVersion()) ? ""
                            : nodeMap.get(neId).getRealProductVersion());
                failedNodeIdToReason.put(neId, reason);
            });
            // The unsupported nodes go through the same operation-log path as deploy failures, but
            // without any failed-state handling.
            logDeploySubscriptionFailed(unSupportIfitNodes, failedNodeIdToReason, configTask);
        }
    }

    /**
     * 部署成功的节点状态
     *
     * @return
     */
    private static List<NodeStepCfgStateEntity> getSubscriptionSuccessNodes(
            List<NodeStepCfgStateEntity> failedNodes, List<NodeStepCfgStateEntity> needReqNodeStates) {
        // Returns the same list instance in both branches; removeAll below changes that list in
        // place, removing entries equal to any failed state.
        if (CollectionUtil.isEmpty(failedNodes)) {
            return needReqNodeStates;
        }
        needReqNodeStates.removeAll(failedNodes);
        return needReqNodeStates;
    }

    private static List<NodeStepCfgStateEntity> updateSubscriptionFailedNodes(
            List<String> failedNodeIds, List<NodeStepCfgStateEntity> needReqNodeStates,
            Map<String, String> failedNodeIdToReason) {
        // Changes the caller's list: node ids with a reason are appended after the ids whose
        // response was missing, so an id can appear twice.
        failedNodeIds.addAll(failedNodeIdToReason.keySet());
        if (CollectionUtil.isEmpty(failedNodeIds)) {
            LOGGER.warn("No Subcription Failed Nodes");
            return new ArrayList<>();
        }
        LOGGER.error("[failedNodes] : {}", failedNodeIds);
        // Maps the failed ids back to their step state rows; ids with no matching row, such as
        // unsent super-scene ids, simply match nothing.
        return needReqNodeStates.stream()
            .filter(e -> failedNodeIds.contains(e.getNodeId())).collect(Collectors.toList());
    }

    /**
     * 发送请求
     *
     * @param reqNodeIdMap
     * @param indicatorGrps
     * @param domainType
     * @return
     */
    public Map<CollectionOperResult, List<String>> sendSubscribeTask(
        Map<String, String> reqNodeIdMap, String indicatorGrps, String domainType) {
        Map<CollectionOperResult, List<String>> resultMap = new HashMap<>();
        try {
            // In super scene, nodes are split by owner and forwarded; otherwise all ids go in one
            // local POST.
            if (JudgeSceneUtil.isSuper()) {
                processWhenSuper(reqNodeIdMap, indicatorGrps, domainType, resultMap);
            } else {
                List<String> reqNodeIds = new ArrayList<>(reqNodeIdMap.keySet());
                SubscribeCfgRequest cfgRequest = NeIDUtil.structCfgRequest(reqNodeIds, indicatorGrps, domainType);
                CollectionOperResult result = RestSender.postParamWithBody(
                    SUBSCRIBE_TASK_URL, cfgRequest, CollectionOperResult.class);
                // One response covers all requested ids, so the map has a single entry unless the
                // call throws.
                resultMap.put(result, reqNodeIds);
                LOGGER.info("send2UniCollector start Request is {} telemetry start result is {} ",
                    JsonUtil.toJson(cfgRequest),
                    JsonUtil.toJson(result));
            }
        } catch (ServiceException e) {
            LOGGER.error(">>>>send to UniCollector ServiceException:", e);
            List<String> unsentNodeIds = new ArrayList<>(reqNodeIdMap.keySet());
            // Drops every id already covered by a received response, so only nodes whose request
            // never completed remain.
            resultMap.values().forEach(unsentNodeIds::removeAll);
            if (!unsentNodeIds.isEmpty()) {
                // Merges with any ids already under the null key, then stores all unsent ids
                // there; deploySubscription treats that key as failed. Example: with ids A, B, C,
                // a super-scene response for A and an exception on the next owner, the map ends
                // with that response mapped to A and null mapped to B and C.
                unsentNodeIds.addAll(resultMap.getOrDefault(null, new ArrayList<>()));
                resultMap.put(null, unsentNodeIds);
            }
        }
        return resultMap;
    }

    private void processWhenSuper(Map<String, String> reqNodeIdMap, String indicatorGrps, String domainType,
            Map<CollectionOperResult, List<String>> resultMap) throws ServiceException {
        List<String> superRssUuidList = new ArrayList<>(reqNodeIdMap.values());
        // Groups the nodes' RSS UUIDs into per-owner lists of converted ids; each owner receives
        // its own request.
        Map<String, List<String>> ownerIdToIpLjIdMap = NeIDUtil.getOwnerIdToIpLjId(superRssUuidList);
        for (Map.Entry<String, List<String>> entry : ownerIdToIpLjIdMap.entrySet()) {
            SubscribeCfgRequest cfgRequest = NeIDUtil.structCfgRequest(entry.getValue(), indicatorGrps, domainType);
            CollectionOperResult result = RestForwardProxy.forwardRequest(entry.getKey(),
                ForwardRequest.newForwardRequest(RestForwardDefine.RestMethod.POST, SUBSCRIBE_TASK_URL,
                    cfgRequest, null), CollectionOperResult.class);
            // Stores the ids converted back by NeIDUtil as the value, so the rest of the flow keys
            // results by these ids rather than by the forwarded ones.
            List<String> superLongIdList = NeIDUtil.getSuperLongIdFromIpLjId(entry.getValue());
            resultMap.put(result, superLongIdList);
            LOGGER.info("send2UniCollector start Request is {} telemetry start result is {} ",
                JsonUtil.toJson(entry.getValue()), JsonUtil.toJson(result));
        }
    }

    /**
     * 等待部署失败的结果
     *
     * @param taskId
     * @param neIdToRssUuidMap
     * @return
     */
    private Map<String, String> waitSubscribeFailResult(String taskId, Map<String, String> neIdToRssUuidMap) {
        // Starts as "NOK", so the loop keeps polling until the server returns something other than
        // "NOK" or null.
        String instaceStatus = "NOK";
        long beginTime = System.currentTimeMillis();
        List<String> reqNodeIds = new ArrayList<>(neIdToRssUuidMap.keySet());
        while (System.currentTimeMillis() - beginTime < THREE_PROGRESS_TIME_OUT) {
            try {
                LOGGER.warn(">>>>send2UniCollector get progress Request collInstanceId is {} ", taskId);
                if (JudgeSceneUtil.isSuper()) {
                    // The owner id found for the first node's RSS UUID is used for the whole task,
                    // so the map must hold at least one entry.
                    String ownerId = NEOwnerIDUtil.getOwnerIdByUUId(
                        neIdToRssUuidMap.get(reqNodeIds.get(0)));
                    Map<String, String> param = new HashMap<>();
                    param.put("taskId", taskId);
                    instaceStatus = RestForwardProxy.forwardRequest(ownerId,
                        ForwardRequest.newForwardRequest(RestForwardDefine.RestMethod.GET,
                            SUBSCRIBE_PROGRESS_URL, null, param), String.class);
                } else {
                    String progressUrl = SUBSCRIBE_PROGRESS_URL.replace("{taskId}", taskId);
                    instaceStatus = RestSender.get(progressUrl, null, String.class);
                    LOGGER.warn("telemetry get progress result is {} ", JsonUtil.toJson(instaceStatus));
                }
            } catch (ServiceException e) {
                // The exception is only logged; the status keeps its previous value, so the loop
                // sleeps and tries again.
                LOGGER.error(">>>>send2UniCollector ServiceException:", e);
            }

            if (instaceStatus == null || "NOK".equals(instaceStatus)) {
                try {
                    TimeUnit.MILLISECONDS.sleep(GET_PROGRESS_SLEEP_TIME);
                } catch (InterruptedException e) {
                    LOGGER.error("InterruptedException", e);
                    // Restores the interrupt flag and stops polling; the status is then still null
                    // or "NOK", so all nodes are reported as timed out.
                    Thread.currentThread().interrupt();
                    break;
                }
            } else {
                break;
            }
        }

        long costTime = System.currentTimeMillis() - beginTime;
        Map<String, String> result = new HashMap<>();
        // Only a real status reached inside both limits leads to the per-node result query;
        // anything else marks every node in the group as "timeout".
        if (costTime < GET_PROGRESS_TIME_OUT && instaceStatus != null && !"NOK".equals(instaceStatus)) {
            return querySubsribeResult(taskId, neIdToRssUuidMap, result);
        } else {
            reqNodeIds.stream().forEach(id -> result.put(id, "timeout"));
        }
        return result;
    }

    private Map<String, String> querySubsribeResult(String taskId,
            Map<String, String> neIdToRssUuidMap, Map<String, String> result) {
        // Stays an empty string if the result request throws, and is then handed to the JSON
        // parser as is.
        String detailStatusResult = "";
        List<String> reqNodeIds = new ArrayList<>(neIdToRssUuidMap.keySet());
        try {
            if (JudgeSceneUtil.isSuper()) {
                String ownerId = NEOwnerIDUtil.getOwnerIdByUUId(
                    neIdToRssUuidMap.get(reqNodeIds.get(0)));
                Map<String, String> param = new HashMap<>();
                param.put("taskId", taskId);
                detailStatusResult = RestForwardProxy.forwardRequest(ownerId,
                    ForwardRequest.newForwardRequest(RestForwardDefine.RestMethod.GET, SUBSCRIBE_RESULT_URL,
                        null, param), String.class);
            } else {
                String url = SUBSCRIBE_RESULT_URL.replace("{taskId}", taskId);
                detailStatusResult = RestSender.get(url, null);
            }
            LOGGER.warn("telemetry get result is {} ", detailStatusResult);
        } catch (ServiceException e) {
            LOGGER.error(">>>>send2UniCollector ServiceException:", e);
        }

        Map<String, DetailStatus> detailStatusMap = JsonUtil.fromJson(
            detailStatusResult, "{0}<{1}, {2}> ", Map.class, String.class, DetailStatus.class);
        // With no parsed entries, no per-node information exists, so every node in the group fails
        // with a generic reason.
        if (MapUtils.isEmpty(detailStatusMap)) {
            for (String reqNodeId : reqNodeIds) {
                result.put(reqNodeId, "deploy subscribe failed");
            }
        } else {
            for (Map.Entry<String, DetailStatus> entry : detailStatusMap.entrySet()) {
                DetailStatus detailStatus = entry.getValue();
                // Only FAILED entries are recorded, keyed by the response's own keys; any other
                // status counts as success by being absent from the result.
                if (detailStatus.getStatus().equals(CollectStatusInfo.StatusEnum.FAILED)) {
                    result.put(entry.getKey(), detailStatus.getErrorMsg());
                }
            }
        }
        return result;
    }

    /**
     * 等待删除失败的结果
     *
     * @param reqNodes
     * @return
     */
    private Map<String, String> waitDeleteFailResult(EnableTaskRunningStates reqNodes) {
        Map<String, String> result = new HashMap<>();
        List<NodeStepCfgStateEntity> entities = reqNodes.getNeedCfgNodes();
        for (NodeStepCfgStateEntity entity : entities) {
            try {
                //跳过部署失败或没有采集任务的节点
                if ("FAILURE".equals(entity.getDeployState()) || Objects.isNull(entity.getCollecorTaskId())) {
                    continue;
                }

                CollectionOperResult collectionOperResult;
                if (JudgeSceneUtil.isSuper()) {
                    List<String> superRssUuidList = Arrays.asList(entity.getNodeRssUuid());
                    // Super scene needs the converted id as the nodeid parameter, looked up from
                    // the node's RSS UUID.
                    Map<String, String> superRssUuid2IpLjIdMap = NeIDUtil.getSuperRssUuid2IpLjIdMap(superRssUuidList);
                    String ownerId = NEOwnerIDUtil.getOwnerIdByUUId(entity.getNodeRssUuid());
                    Map<String, String> param = new HashMap<>();
                    param.put("instanceId", entity.getCollecorTaskId());
                    param.put("nodeid", superRssUuid2IpLjIdMap.get(entity.getNodeRssUuid()));
                    collectionOperResult = RestForwardProxy.forwardRequest(ownerId,
                        ForwardRequest.newForwardRequest(RestForwardDefine.RestMethod.DELETE,
                            DELETE_UNI_COLLECT_BY_NE_URL, null, param), CollectionOperResult.class);
                } else {
                    String deleteUrl = DELETE_UNI_COLLECT_BY_NE_URL
                        .replace("{instanceId}", entity.getCollecorTaskId())
                        .replace("{nodeid}", entity.getNodeId());
                    // Local deletes use the plain node id, while the forwarded branch uses the
                    // converted id.
                    collectionOperResult = RestSender.delete(deleteUrl, null, CollectionOperResult.class);
                }
                LOGGER.warn("telemetry delete result is {} ", JsonUtil.toJson(collectionOperResult));
                // A null response is only logged and not treated as a failure; only an explicit
                // false status records its error text.
                if (collectionOperResult != null && !collectionOperResult.getStatus()) {
                    result.put(entity.getNodeId(), collectionOperResult.getErrorMsg());
                }
            } catch (ServiceException e) {
                LOGGER.error(">>>>send2UniCollector ServiceException: ", e);
                // A failing call records a fixed reason for this node and moves on to the next
                // one.
                result.put(entity.getNodeId(), "delete subscribe error");
            }
        }
        return result;
    }

    private void logDeploySubscriptionFailed(
        List<NodeStepCfgStateEntity> failedStepCfgStates,
        Map<String, String> failedNodeIdToReason, GlobalEnableTask configTask) {
        // Converts step rows to node state rows to get device names, because the operation log
        // reports failures by device name.
        List<NodeCfgStateEntity> failedCfgStates =
            enableCfgTaskHandler.toNodeCfgStates(failedStepCfgStates, configTask.getTaskCfgType());
        Map<String, String> failedDeviceNameToReason = new HashMap<>(16);
        failedCfgStates.forEach(cfgState -> {
            String nodeId = cfgState.getNodeId();
            String deviceName = cfgState.getDeviceName();
            String reason = failedNodeIdToReason.get(nodeId);
            // Device names are keys, so two failed nodes with the same name keep only the later
            // reason, and a node without an entry in the map logs a null reason.
            failedDeviceNameToReason.put(deviceName, reason);
        });
        // Reports the failures under the IFIT feature through the task's own operation logger.
        configTask.getGlobalEnableOperLogger().logDeploySubscriptionFailed(
            failedDeviceNameToReason, DeviceFeatureHelper.EnumFeature.IFIT);
    }
}
