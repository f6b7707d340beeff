/*
 * Sends a metric subscription request, either enable or disable, for the nodes that a global
 * enable task still needs configured. It then polls a result endpoint until the server answers or
 * a time limit passes, and records each node's step as failed or succeeded. Subclasses supply the
 * step type and the public deploySubscription entry point. deploy builds the running states
 * through the step handler and hands them on, and the feature-specific deploySubscription builds
 * the request, whose metric list depends on the task's domain type and the feature. getNeVersion
 * chooses the version reported for each node, using a static per-domain cache of support rules
 * that is filled on first use. Failure reasons are re-keyed from node id to device name and passed
 * to the task's operation logger.
 */
package com.syberel.ifit.config.pool;

import com.alibaba.fastjson.JSON;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.AnlyObjectUtils;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.restful.HttpRestClient;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.type.NodeType;
import com.syberel.ifit.config.dao.NodeStepCfgStateDao;
import com.syberel.ifit.config.feature.IfitFeatureCapFactory;
import com.syberel.ifit.config.persistence.model.NodeCfgStateEntity;
import com.syberel.ifit.config.persistence.model.NodeStepCfgStateEntity;
import com.syberel.ifit.config.task.GlobalEnableTask;
import com.syberel.ifit.config.util.DeviceFeatureHelper;
import com.syberel.ifit.config.util.IfitNodeIdCaculate;
import com.syberel.sqmipranservice.model.MetricDto;
import com.syberel.sqmipranservice.model.MetricMonitorReq;
import com.syberel.sqmipranservice.model.MetricMonitorResp;
import com.syberel.sqmipranservice.model.MetricRespDto;
import com.syberel.sqmipranservice.model.MonitorInstanceDto;
import com.syberel.sqmipranservice.model.MonitorObjError;
import com.syberel.sqmipranservice.model.MonitorRespDto;
import com.syberel.sqmipranservice.model.ResourceDto;
import com.syberel.sqmipranservice.model.SpecificError;
import com.syberel.sqmipranservice.model.VersionInfo;
import com.utraffic.cbb.sdk.idgen.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 订阅开通的抽象服务类
 * <p>
 */
@Service
public abstract class SubscriptionEnableAtomicService extends EnableTaskService {

    /**
     * Used as the action-id query value when the task's enable flag is true.
     */
    private static final String PARAM_SUBSCRIPTION_ENABLE = "enable";

    /**
     * Used as the action-id query value when the task's enable flag is false.
     */
    private static final String PARAM_SUBSCRIPTION_DISABLE = "disable";

    private static final OssLog LOGGER = OssLogFactory.getLogger(SubscriptionEnableAtomicService.class);

    /**
     * Keyed by task domain type. Each String[] holds a device-type prefix at index 0 and a minimum
     * version at index 1, both read by getNeVersion. The map is static, so its entries are shared
     * by every instance and every task with the same domain type.
     */
    private static final Map<String, List<String[]>> IFIT_SPORT = new HashMap<>();

    /**
     * Metrics subscribed when the task's domain type is "ip" (any letter case) and the feature is
     * ESQM.
     */
    private static final List<String> IP_SUBSCRIBE_ESQM_METRICS = Arrays.asList(
        "SCTP_SRC_IP_ADDR", "SCTP_DST_IP_ADDR", "SCTP_SRC_PORT", "SCTP_DST_PORT", "SCTP_PROTOCOL", "SCTP_FLOW_TYPE",
        "SCTP_DIRECTION", "SCTP_PORT_IFINDEX", "SCTP_ROUTE_IFINDEX", "SCTP_INNER_LABEL", "SCTP_NEXT_HOP",
        "SCTP_VPNID", "SCTP_RESTRAN_RADIO", "SCTP_AGE_TYPE", "SCTP_CREATE_TIMESTAMP", "SCTP_CREATE_TIMESTAMP_NANO",
        "SCTP_PACKET_COUNT", "SCTP_RESTRAN_NUM", "SCTP_ADDRESS_FAMILY", "GTP_SRC_IP_ADDR", "GTP_DST_IP_ADDR",
        "GTP_SRC_PORT", "GTP_DST_PORT", "GTP_AGE_TYPE", "GTP_PROTOCOL", "GTP_FLOW_TYPE", "GTP_DIRECTION",
        "GTP_PORT_IFINDEX", "GTP_ROUTE_IFINDEX", "GTP_VPNID", "GTP_HEARTBEAT_TYPE", "GTP_HEARTBEAT_TIMESTAMP",
        "GTP_HEARTBEAT_TIMESTAMP_NANO", "GTP_INNE_LABEL", "GTP_NEXT_HOP", "GTP_PKTCOUNT", "GTP_PKTOCT", "GTP_ADDRESS_FAMILY",
        "GTP_LAST_IPID", "GTP_CURR_IPID"
    );

    /**
     * Metrics subscribed when the task's domain type is "ip" and the feature is anything other
     * than ESQM.
     */
    private static final List<String> IP_SUBSCRIBE_IFIT_METRICS = Arrays.asList(
        "IFIT_SRC_IP_ADDR",
        "IFIT_DST_IP_ADDR",
        "IFIT_SRC_IP_ADDRMASK",
        "IFIT_DST_IP_ADDRMASK",
        "IFIT_SRC_PORT",
        "IFIT_DST_PORT",
        "IFIT_PROTOCOL",
        "IFIT_DIRECTION",
        "IFIT_PORT_IFINDEX",
        "IFIT_ERROR_INFO",
        "IFIT_VPNID",
        "IFIT_PERIOD",
        "IFIT_PKTCOUNT",
        "IFIT_PKTOCT",
        "IFIT_TIMESTAMP",
        "IFIT_TIMESTAMP_MICROSECOND",
        "IFIT_ADDRESS_FAMILY",
        "IFIT_FLOWID",
        "IFIT_TTL",
        "IFIT_HOP_PKTOCT",
        "IFIT_HOP_PKTCOUNT",
        "IFIT_HOP_ERROR_INFO"
    );

    /**
     * Metrics subscribed for every domain type other than "ip", whatever the feature.
     */
    private static final List<String> PTN_SUBSCRIBE_METRICS = Arrays.asList(
        "IFIT_SRC_IP_ADDR", "IFIT_DST_IP_ADDR", "IFIT_SRC_IP_ADDRMASK", "IFIT_DST_IP_ADDRMASK", "IFIT_SRC_PORT",
        "IFIT_DST_PORT", "IFIT_PROTOCOL", "IFIT_DIRECTION", "IFIT_PORT_IFINDEX", "IFIT_ERROR_INFO", "IFIT_VPNID",
        "IFIT_PERIOD", "IFIT_PKTCOUNT", "IFIT_PKTOCT", "IFIT_TIMESTAMP", "IFIT_TIMESTAMP_MICROSECOND",
        "IFIT_ADDRESS_FAMILY", "IFIT_FLOWID", "IFIT_HOP_PKTOCT", "IFIT_HOP_PKTCOUNT", "IFIT_HOP_ERROR_INFO",
        "IFIT_CFGID", "IFIT_MAX_DELAY", "IFIT_MIN_DELAY", "IFIT_TOTAL_DELAY", "IFIT_TOTAL_COUNT", "IFIT_MEASURE_MODE"
    );

    /**
     * The %s is filled with "enable" or "disable" through getSubscriptionOpParam.
     */
    private static final String URL_SUBSCRIPTION = "/rest/anlymodelservice/v1/metrics/action?action-id=%s";

    /**
     * The %s is filled with the task id returned by the subscription POST.
     */
    private static final String URL_SUBSCRIPTION_RESULT = "/rest/anlymodelservice/v1/metrics/action/result?taskId=%s";

    /**
     * Pause between result polls when the server has no usable answer yet.
     */
    private static final int SUBSCRIBE_RESULT_WAIT_INTERVAL_MILLI = 3 * 1000;

    /**
     * Polling stops once 8 minutes have elapsed. With 3-second pauses that allows about 160 polls,
     * or fewer if each request takes noticeable time.
     */
    private static final int SUBSCRIBE_RESULT_WAIT_TOTAL_MILLI = 8 * 60 * 1000;

    /**
     * Reason recorded for every requested node when polling runs out of time.
     */
    private static final String WAIT_SUBSCRIPTION_RESULT_TIMEOUT = "Wait subscription result timeout.";

    /**
     * Reason recorded for every requested node when the POST, the response check or the polling
     * throws.
     */
    private static final String EXCEPTION_OCCURRED_DURING_DEPLOYING_SUBSCRIPTION =
        "Exception occurred during deploying subscription.";

    /**
     * Reason used when an error item carries no usable specific error.
     */
    private static final String SUBSCRIPTION_RESULT_RESPONSE_PARSED_FAILED =
        "Subscription result's response parsed failed.";

    @Autowired
    protected NodeStepCfgStateDao nodeStepCfgStateDao;

    /**
     * Supplies the initial running states and records per-node failure and success for this step.
     * It is protected so that subclasses can use the same handler.
     */
    protected EnableCfgStepHandler enableCfgStepHandler;

    private final EnableCfgTaskHandler enableCfgTaskHandler;

    /**
     * Both handlers come from CfgCoreBeans. The ifitNodeIdCaculate argument is only logged.
     */
    @Autowired
    public SubscriptionEnableAtomicService(CfgCoreBeans cfgCoreBeans, IfitNodeIdCaculate ifitNodeIdCaculate) {
        this.enableCfgStepHandler = cfgCoreBeans.getEnableCfgStepHandler();
        this.enableCfgTaskHandler = cfgCoreBeans.getEnableCfgTaskHandler();
        LOGGER.info("the ifitNodeIdCaculate is {}",JsonUtils.toJson(ifitNodeIdCaculate));
    }

    /**
     * 返回该步骤的任务类型
     *
     * @return
     */
    public abstract String getStepCfgType();

    /**
     * 下发订阅请求
     *
     * @param configTask  配置任务
     * @param reqNodes 需要配置的节点
     */
    public abstract void deploySubscription(GlobalEnableTask configTask, EnableTaskRunningStates reqNodes);

    /**
     * Does one subscribe round for the given feature. It POSTs a single request covering every
     * node that still needs configuring, then waits for the result, and finally splits the nodes
     * into failed and succeeded through the step handler. The result must be collected before
     * success is written, because the success set is whatever remains after the failures are
     * removed.
     */
    protected void deploySubscription(GlobalEnableTask configTask, EnableTaskRunningStates reqNodes, DeviceFeatureHelper.EnumFeature feature) {
        List<NodeStepCfgStateEntity> needReqNodeStates = reqNodes.getNeedCfgNodes();
        // With no nodes to configure, no request is sent and no step state changes.
        if (AnlyCollectionUtils.isEmpty(needReqNodeStates)) {
            return;
        }

        MetricMonitorReq subscriptionRequest = getSubscriptionRequest(reqNodes.getNeedCfgNodes(), configTask, feature);
        String rawData = JSON.toJSONString(subscriptionRequest);
        LOGGER.warn("rawData: {}", rawData);
        // The enable flag on the task decides whether this round subscribes or unsubscribes.
        String url = String.format(URL_SUBSCRIPTION, getSubscriptionOpParam(configTask.isEnable()));
        LOGGER.warn("url: {}", url);
        String stepCfgType = getStepCfgType();
        try {
            RestfulResponse response = HttpRestClient.post(url, subscriptionRequest);
            String responseContent = response.getResponseContent();
            LOGGER.warn("resp: {}", responseContent);
            // Validates the response before its content is parsed, so any ServiceException raised
            // here lands in the catch below.
            CommonUtil.checkResponse(url, response);
            MetricMonitorResp resp = JsonUtils.fromJson(responseContent, MetricMonitorResp.class);
            // Without a task id there is nothing to poll, so every requested node is marked failed
            // with the generic exception reason.
            if (resp == null || StringUtils.isEmpty(resp.getTaskId())) {
                LOGGER.error("illegal responseContent: {}", responseContent);
                List<NodeStepCfgStateEntity> failedNodes = new ArrayList<>(needReqNodeStates);
                this.enableCfgStepHandler.handleFailedResult(failedNodes, needReqNodeStates, configTask, stepCfgType);
                logDeploySubscriptionException(failedNodes, configTask, feature);
            } else {
                String taskId = resp.getTaskId();
                List<String> reqNodeIds = needReqNodeStates.stream()
                    .map(NodeStepCfgStateEntity::getNodeId)
                    .collect(Collectors.toList());
                // Blocks for up to 8 minutes. On timeout or exception, every requested node comes
                // back in the map. If the server's answer lists no errors, the map is empty and
                // every node counts as a success.
                Map<String, String> failedNodeIdToReason = getErrorNodesWhenWaitSubscribeResult(taskId, reqNodeIds);
                List<String> failedNodeIds = new ArrayList<>(failedNodeIdToReason.keySet());
                // Turns the failed node ids back into the matching state entities so that the
                // handler receives entities rather than ids.
                List<NodeStepCfgStateEntity> failedNodes = needReqNodeStates.stream()
                    .filter(needReqNodeState -> failedNodeIds.contains(needReqNodeState.getNodeId()))
                    .collect(Collectors.toList());
                this.enableCfgStepHandler.handleFailedResult(failedNodes, needReqNodeStates, configTask, stepCfgType);
                logDeploySubscriptionFailed(failedNodes, failedNodeIdToReason, configTask, feature);

                // Success is the complement of the failures. For example, if nodes A, B and C were
                // requested and B was reported, A and C get the success update.
                List<NodeStepCfgStateEntity> temAllCfgNodes = new ArrayList<>(reqNodes.getNeedCfgNodes());
                temAllCfgNodes.removeAll(failedNodes);
                this.enableCfgStepHandler.updateSuccStepState(temAllCfgNodes, configTask.isEnable(), stepCfgType);
            }
        } catch (ServiceException e) {
            // Reached when the POST or the response check throws. The whole batch is failed,
            // because no per-node outcome is known.
            LOGGER.error("subscription failed: {}", e);
            List<NodeStepCfgStateEntity> failedNodes = new ArrayList<>(needReqNodeStates);
            this.enableCfgStepHandler.handleFailedResult(failedNodes, needReqNodeStates, configTask, stepCfgType);
            logDeploySubscriptionException(failedNodes, configTask, feature);
        }
    }

    /**
     * Builds one ResourceDto of measurable type "Node" holding a single MonitorInstanceDto. All
     * node ids go into that instance, and each node also adds its own VersionInfo. Each chosen
     * metric is added with period MIN5 and BATCH persistence. An empty node list yields a bare
     * request with no app, resource or metrics.
     */
    private static MetricMonitorReq getSubscriptionRequest(List<NodeStepCfgStateEntity> reqNodes,
                                                           GlobalEnableTask task, DeviceFeatureHelper.EnumFeature feature) {
        MetricMonitorReq metricMonitorReq = new MetricMonitorReq();
        if (AnlyCollectionUtils.isEmpty(reqNodes)) {
            return metricMonitorReq;
        }
        metricMonitorReq.setApp("5GIDN");
        metricMonitorReq.setSolution("MobileCarrier");
        ResourceDto resourceDto = new ResourceDto();
        metricMonitorReq.setResItem(resourceDto);
        metricMonitorReq.setVersionItems(new ArrayList<>());
        resourceDto.setMeasurableType("Node");
        List<MonitorInstanceDto> monitorItems = new ArrayList<>(10);
        // A single instance is shared by all nodes, so every node in the request subscribes
        // exactly the same metric set.
        MonitorInstanceDto monitorInstanceDto = new MonitorInstanceDto();
        monitorItems.add(monitorInstanceDto);
        resourceDto.setMonitorItems(monitorItems);
        reqNodes.forEach(node -> {
            monitorInstanceDto.getIds().add(node.getNodeId());
            VersionInfo info = getNeVersion(node.getNodeId(),task);
            metricMonitorReq.getVersionItems().add(info);
        });
        List<String> metrics;
        // The domain comparison ignores case, and any value other than "ip", including null, falls
        // through to the PTN list.
        if ("ip".equalsIgnoreCase(task.getDomainType())) {
            if (feature == DeviceFeatureHelper.EnumFeature.ESQM) {
                metrics = IP_SUBSCRIBE_ESQM_METRICS;
            } else {
                metrics = IP_SUBSCRIBE_IFIT_METRICS;
            }
        } else {
            metrics = PTN_SUBSCRIBE_METRICS;
        }
        metrics.forEach(metric -> {
            MetricDto metricDto = new MetricDto();
            metricDto.setMetricId(metric);
            metricDto.setName(metric);
            metricDto.setPeriods(Collections.singletonList("MIN5"));
            metricDto.setPersistentType(MetricDto.PersistentTypeEnum.BATCH);
            monitorInstanceDto.getMetrics().add(metricDto);
        });
        return metricMonitorReq;
    }

    /**
     * Returns the version to send for one node. If the node's detail and real product versions are
     * equal, that version is used. Otherwise the detail version is used when the device type
     * starts with a supported prefix and the version is at least that rule's minimum; failing
     * that, the real version is used. The result is an empty VersionInfo if the cache fill throws
     * IOException, the node is not in the task, or its type is not a NodeType.
     */
    public static VersionInfo getNeVersion(String nodeId, GlobalEnableTask task) {
        VersionInfo versionInfo = new VersionInfo();
        try {
            //按域缓存支持能力
            if (null == IFIT_SPORT.get(task.getDomainType())) {
                // On a cache miss, a new factory is created and initialised for the lookup, and
                // its answer for this domain is stored for later calls.
                IfitFeatureCapFactory ifitFeatureCapFactory = new IfitFeatureCapFactory();
                ifitFeatureCapFactory.initIfitFeatureCap();
                IFIT_SPORT.put(task.getDomainType(), ifitFeatureCapFactory.getIfitSupport(task.getDomainType()));
            }
        } catch (IOException e) {
            LOGGER.error("getIfitFeatureSupportType failed");
            return versionInfo;
        }
        Node node = null;
        List<Node> nodes = task.getNodes();
        // The loop returns as soon as the two versions match. Otherwise it keeps scanning, so if
        // several task nodes share the id, the last one is the node kept.
        for (Node taskNode : nodes) {
            if (!taskNode.getId().equals(nodeId)) {
                continue;
            }
            if (taskNode.getDetailProductVersion().equals(taskNode.getRealProductVersion())) {
                versionInfo.setNeResInsId(nodeId);
                versionInfo.setVersion(taskNode.getDetailProductVersion());
                return versionInfo;
            }
            node = taskNode;
        }
        // A node with no NodeType gives no device type to match, so no version is filled in.
        if (node == null || !(node.getType() instanceof NodeType)) {
            return versionInfo;
        }
        NodeType type = (NodeType) node.getType();
        String deviceType = type.getDeviceType();
        String version = node.getDetailProductVersion();
        // The version check uses String.compareTo, which compares character by character. For
        // example, "V2" ranks above "V10" because '2' is greater than '1'.
        for (String[] supportType : IFIT_SPORT.get(task.getDomainType())) {
            if (deviceType.startsWith(supportType[0]) && version.compareTo(supportType[1]) >= 0) {
                versionInfo.setNeResInsId(nodeId);
                versionInfo.setVersion(version);
                return versionInfo;
            }
        }
        // No support rule matched, so the node's real product version is reported instead.
        versionInfo.setNeResInsId(nodeId);
        versionInfo.setVersion(node.getRealProductVersion());
        return versionInfo;
    }

    /**
     * Maps the task's enable flag to the action-id query value.
     */
    private static String getSubscriptionOpParam(boolean enable) {
        if (enable) {
            return PARAM_SUBSCRIPTION_ENABLE;
        }
        return PARAM_SUBSCRIPTION_DISABLE;
    }

    /**
     * 当遇到异常的时候，直接更改该类型对应的配置步骤的该节点状态
     *
     * @param idList id 列表
     */
    @Override
    public void setFailedStateWhenException(List<String> idList) {
        // The concrete subclass's simple class name, not getStepCfgType, identifies the step whose
        // states are marked failed.
        this.enableCfgStepHandler.setStepFailedStateWhenException(idList, this.getClass().getSimpleName());
    }

    @Override
    public void deploy(GlobalEnableTask task, List<String> lastFailedIds) {

        // For LEARNING tasks, the subclass whose simple name is SubscribeEsqmEnableAtomicService
        // does nothing at all.
        if ("LEARNING".equals(task.getTaskCfgType()) && "SubscribeEsqmEnableAtomicService".equals(getClass().getSimpleName())) {
            return;
        }
        // Builds the running states for this step type from the task, then sends the subscription
        // for the nodes those states mark as needing configuration.
        EnableTaskRunningStates currentStates = this.enableCfgStepHandler.initNewReq(
                task,Collections.emptyList(), getStepCfgType()
        );
        deploySubscription(task, currentStates);
    }

    /**
     * Gives every failed node the same generic exception reason, keyed by device name. If two
     * nodes share a device name, the later one overwrites the earlier.
     */
    private void logDeploySubscriptionException(List<NodeStepCfgStateEntity> failedNodes,
                                                GlobalEnableTask configTask,
                                                DeviceFeatureHelper.EnumFeature feature) {
        List<NodeCfgStateEntity> failedCfgStates = this.enableCfgTaskHandler.toNodeCfgStates(
            failedNodes, configTask.getTaskCfgType()
        );
        Map<String, String> failedDeviceNameToReason = new HashMap<>(16);
        failedCfgStates.forEach(cfgState -> {
            String deviceName = cfgState.getDeviceName();
            failedDeviceNameToReason.put(deviceName, EXCEPTION_OCCURRED_DURING_DEPLOYING_SUBSCRIPTION);
        });
        configTask.getGlobalEnableOperLogger().logDeploySubscriptionFailed(
            failedDeviceNameToReason, feature
        );
    }

    /**
     * Looks up each failed node's own reason by node id and re-keys it by device name. A node with
     * no entry in the reason map is logged with a null reason.
     */
    private void logDeploySubscriptionFailed(List<NodeStepCfgStateEntity> failedStepCfgStates,
                                             Map<String, String> failedNodeIdToReason,
                                             GlobalEnableTask configTask,
                                             DeviceFeatureHelper.EnumFeature feature) {
        List<NodeCfgStateEntity> failedCfgStates = this.enableCfgTaskHandler.toNodeCfgStates(
            failedStepCfgStates, configTask.getTaskCfgType()
        );
        Map<String, String> failedDeviceNameToReason = new HashMap<>(16);
        failedCfgStates.forEach(cfgState -> {
            String nodeId = cfgState.getNodeId();
            String deviceName = cfgState.getDeviceName();
            String reason = failedNodeIdToReason.get(nodeId);
            failedDeviceNameToReason.put(deviceName, reason);
        });
        configTask.getGlobalEnableOperLogger().logDeploySubscriptionFailed(
            failedDeviceNameToReason, feature
        );
    }

    /**
     * 等待订阅结果
     *
     * @param taskId 任务id
     * @param reqNodeIds 请求的节点id列表
     * @return 错误节点id与失败原因
     */
    private Map<String, String> getErrorNodesWhenWaitSubscribeResult(String taskId, List<String> reqNodeIds) {
        // The result URL is tied to the task id from the subscription response. Elapsed time is
        // measured from this method's start.
        String url = String.format(URL_SUBSCRIPTION_RESULT, taskId);
        final long startMili = System.currentTimeMillis();
        long currentMili = startMili;
        // A null response, null content or an unparseable body each cause a 3-second pause and
        // another try. The first response that parses ends the loop, whatever it contains.
        while (currentMili - startMili < SUBSCRIBE_RESULT_WAIT_TOTAL_MILLI) {
            try {
                RestfulResponse response = HttpRestClient.get(url);
                if (null == response) {
                    Thread.sleep(SUBSCRIBE_RESULT_WAIT_INTERVAL_MILLI);
                    currentMili = System.currentTimeMillis();
                    continue;
                }
                CommonUtil.checkResponse(url, response);
                String responseContent = response.getResponseContent();
                LOGGER.warn(
                    "waitSubscribeResult responseContent: {}, taskId: {}, startMili: {}, currentMili: {}",
                    responseContent, taskId, startMili, currentMili
                );
                if (null == responseContent) {
                    Thread.sleep(SUBSCRIBE_RESULT_WAIT_INTERVAL_MILLI);
                    currentMili = System.currentTimeMillis();
                    continue;
                }
                MonitorRespDto resp = JsonUtils.fromJson(
                    responseContent, MonitorRespDto.class
                );
                if (null == resp) {
                    Thread.sleep(SUBSCRIBE_RESULT_WAIT_INTERVAL_MILLI);
                    currentMili = System.currentTimeMillis();
                    continue;
                }
                List<MetricRespDto> metricRespDtos = resp.getMetricResList();
                // A metric entry counts as an error only if its monitor type is METRIC and it
                // carries a non-empty list of error items. Entries of any other monitor type are
                // ignored.
                List<MetricRespDto> errorMetrics = metricRespDtos.stream()
                    .filter(metricRespDto ->
                        AnlyObjectUtils.equals(
                            metricRespDto.getMonitorType(), MetricRespDto.MonitorTypeEnum.METRIC
                        ) && null != metricRespDto.getMetricResError()
                            && !CollectionUtil.isEmpty(metricRespDto.getMetricResError().getErrorItems()))
                    .collect(Collectors.toList());
                Map<String, String> errorNodeIdToReason = filterErrorMetrics(errorMetrics);
                List<String> errorNodeIds = new ArrayList<>(errorNodeIdToReason.keySet());
                LOGGER.warn("errorNodeIds: {}", errorNodeIds);
                return errorNodeIdToReason;
            } catch (ServiceException | InterruptedException e) {
                LOGGER.error("error when wait subscription result", e);
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                return errorWhenWaitSubscriptionResult(reqNodeIds, EXCEPTION_OCCURRED_DURING_DEPLOYING_SUBSCRIPTION);
            }
        }
        // Reached only after the 8-minute budget runs out without a parseable response, so every
        // requested node is reported as timed out.
        return errorWhenWaitSubscriptionResult(reqNodeIds, WAIT_SUBSCRIPTION_RESULT_TIMEOUT);
    }

    /**
     * Flattens the error items of all error metrics into a map from node id to reason. If a node
     * appears in several items, the last reason seen is kept.
     */
    private Map<String, String> filterErrorMetrics(List<MetricRespDto> errorMetrics) {
        if (CollectionUtil.isEmpty(errorMetrics)) {
            return Collections.emptyMap();
        }
        Map<String, String> failedNodeIdToReason = new HashMap<>(16);
        for (MetricRespDto errorMetric : errorMetrics) {
            for (MonitorObjError errItem : errorMetric.getMetricResError().getErrorItems()) {
                String failedNodeId = errItem.getId();
                String reason = parseFailedReason(errItem);
                failedNodeIdToReason.put(failedNodeId, reason);
            }
        }
        return failedNodeIdToReason;
    }

    /**
     * Builds a map that assigns the same reason to every requested node id.
     */
    private Map<String, String> errorWhenWaitSubscriptionResult(List<String> reqNodeIds, String reason) {
        Map<String, String> failedNodeIdToReason = new HashMap<>(16);
        reqNodeIds.forEach(nodeId ->
            failedNodeIdToReason.put(nodeId, reason)
        );
        return failedNodeIdToReason;
    }

    /**
     * Only the first specific error is used, formatted as its code and reason joined by a single
     * space.
     */
    private String parseFailedReason(MonitorObjError errItem) {
        if (null == errItem || AnlyCollectionUtils.isEmpty(errItem.getErrorList())) {
            return SUBSCRIPTION_RESULT_RESPONSE_PARSED_FAILED;
        }
        SpecificError firstItem = errItem.getErrorList().get(0);
        if (null == firstItem) {
            return SUBSCRIPTION_RESULT_RESPONSE_PARSED_FAILED;
        }
        return firstItem.getErrCode() + " " + firstItem.getErrReason();
    }
}
